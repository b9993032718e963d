package com.bytedance.ttgame.channel.account

import com.bytedance.ttgame.module.database.api.FusionUserInfoData
import com.bytedance.ttgame.module.database.api.UserInfoData
import com.bytedance.ttgame.rocketapi.account.LatestUserInfo

class AccountLoader {

    companion object {
        /** The latest account from its stored rows; null without a user row. */
        @JvmStatic
        fun initLatestUserInfo(fusionUserInfoData: FusionUserInfoData?, userInfoData: UserInfoData?): LatestUserInfo? {
            userInfoData ?: return null
            return LatestUserInfo().apply {
                userId = userInfoData.userId
                userType = userInfoData.userType
                nickname = userInfoData.nickname
                avatarUrl = userInfoData.avatarUrl
                loginTime = userInfoData.loginTime
                if (fusionUserInfoData?.channelUserId == userInfoData.userId.toString()) {
                    sdkOpenId = fusionUserInfoData.sdkOpenId
                }
            }
        }
    }
}
