package com.bytedance.ttgame.sdk.module.location.model

/**
 * Where the device is, by names in the local language and in ASCII.
 */
data class Location(
    var country: String? = null,
    var province: String? = null,
    var city: String? = null,
    var countryCode: String? = null,
    var provinceAsci: String? = null,
    var cityAsci: String? = null
)
