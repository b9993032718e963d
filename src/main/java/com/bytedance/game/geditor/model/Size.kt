/*
 * Mutable width and height pair; both values start at zero.
 */
package com.bytedance.game.geditor.model

data class Size(
    var width: Int = 0,
    var height: Int = 0
)
