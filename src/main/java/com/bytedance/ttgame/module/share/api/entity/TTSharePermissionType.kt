package com.bytedance.ttgame.module.share.api.entity

/**
 * A permission that a share asked the player for. The share SDK here asks for none, so it names
 * none.
 */
enum class TTSharePermissionType
