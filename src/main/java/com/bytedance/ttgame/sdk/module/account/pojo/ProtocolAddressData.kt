package com.bytedance.ttgame.sdk.module.account.pojo

/** The addresses of the privacy policy and the user agreement, from the cloud config. */
data class ProtocolAddressData(
    var privacyPolicy: String? = null,
    var userAgreementUrl: String? = null
)
