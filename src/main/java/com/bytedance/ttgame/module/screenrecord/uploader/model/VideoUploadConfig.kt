/*
 * Holds the settings for one video upload as a single immutable-keyed value object with mutable
 * tuning fields.
 */
package com.bytedance.ttgame.module.screenrecord.uploader.model

/**
 * Only auth is fixed after construction; every other field can be reassigned. Region and userKey
 * are the only defaulted parameters, so each nullable field must still be passed, even as null.
 */
data class VideoUploadConfig(
  val auth: String,
  var hostName: String?,
  var sliceSize: Int?,
  var enableMutitask: Int?,
  var aliveMaxFailTime: Int?,
  var enableQuic: Int?,
  var enableExternNet: Int?,
  var sliceRetryCount: Int?,
  var sliceTimeout: Int?,
  var enablePostMethod: Int?,
  var enableExternDNS: Int?,
  var socketNumber: Int?,
  var openTimeOut: Int?,
  var fileTryHttpsEnable: Int?,
  var maxFailTime: Int?,
  var enableHttps: Int?,
  var fileRetryCount: Int?,
  var region: String = "",
  var userKey: String = "",
  var hostNameV2: String?,
  var accessKeyIdV2: String?,
  var secretAccessKeyV2: String?,
  var sessionTokenV2: String?,
  var spaceNameV2: String?
)
