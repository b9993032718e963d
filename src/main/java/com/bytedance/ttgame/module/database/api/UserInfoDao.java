/*
 * Removes an account by its userId, saves or replaces one, and lists all of them, either as
 * LiveData or read directly on the calling thread.
 */
package com.bytedance.ttgame.module.database.api;

import androidx.lifecycle.LiveData;

import java.util.List;

/** The accounts that logged in on this device, the latest login first. */
public interface UserInfoDao {
    int deleteAccount(UserInfoData userInfoData);

    void insertUserInfo(UserInfoData userInfo);

    LiveData<List<UserInfoData>> getHistoryAccount();

    List<UserInfoData> getHistoryAccountByThread();
}
