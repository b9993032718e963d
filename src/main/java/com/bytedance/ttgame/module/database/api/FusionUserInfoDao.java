/*
 * Records of channel users' open ids, fetched by one channel user id or all at once.
 */
package com.bytedance.ttgame.module.database.api;

import java.util.List;

public interface FusionUserInfoDao {
    List<FusionUserInfoData> getFusionUserInfo(String channelUserId);

    void insert(FusionUserInfoData fusionUserInfoData);

    List<FusionUserInfoData> getAllFusionUserInfo();
}
