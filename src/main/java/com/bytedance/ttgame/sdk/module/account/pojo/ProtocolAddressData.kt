package com.bytedance.ttgame.sdk.module.account.pojo

/**
 * The protocol addresses as the cloud service hands them over (ICloudServiceCallback results):
 * the privacy policy and the user agreement.
 */
data class ProtocolAddressData(
    var privacyPolicy: String? = null,
    var userAgreementUrl: String? = null
)
