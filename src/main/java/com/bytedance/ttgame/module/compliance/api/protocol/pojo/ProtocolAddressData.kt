package com.bytedance.ttgame.module.compliance.api.protocol.pojo

/**
 * The addresses of the privacy policy and of the user agreement.
 */
data class ProtocolAddressData @JvmOverloads constructor(
    var privacyPolicy: String? = null,
    var userAgreementUrl: String? = null
)
