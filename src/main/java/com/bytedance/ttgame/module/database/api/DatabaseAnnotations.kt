package com.bytedance.ttgame.module.database.api

/**
 * On a class: its objects have fields to encrypt before they are stored. On a field: a field to
 * encrypt.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class NeedEncryption

/**
 * The Boolean field that says whether the object's marked fields are encrypted now.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class EncryptionMark
