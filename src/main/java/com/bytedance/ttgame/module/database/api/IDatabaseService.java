/*
 * Each getter picks the store anew from the settings in force at call time. The hasCreate methods
 * then report whether a database DAO was ever returned.
 */
package com.bytedance.ttgame.module.database.api;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/**
 * The stores of account data the SDK uses now: the luffy ones when the data storage settings say
 * "no DB", else the database. hasCreate* tell whether the database one was handed out.
 */
public interface IDatabaseService extends IModuleApi {
    UserInfoDao getUserInfoDao();

    FusionUserInfoDao getFusionUserInfoDao();

    boolean hasCreateUserDao();

    boolean hasCreateFusionUserDao();
}
