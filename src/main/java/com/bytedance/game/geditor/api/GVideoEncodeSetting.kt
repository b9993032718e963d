/*
 * Mutable encode parameters for the output video, defaulting to 30 fps and CBR.
 */
package com.bytedance.game.geditor.api

class GVideoEncodeSetting
constructor(
    var width:Int,
    var height:Int,
    var bitrate : Int,
    var fps : Int = 30,
    var iFrameInterval:Int = 5) {
    // Not a constructor parameter, so set it after construction to switch to VBR.
    var bitrateMode =  GBitrateMode.CBR
}
