/*
 * Encrypts strings for storage and reads them back with the same built-in key; each call makes its
 * own Cipher, so the object shares only the key between threads.
 */
package com.bytedance.ttgame.sdk.module.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC with PKCS5 padding for the database's marked fields: a fresh IV is put before the cipher
 * text, and the whole is Base64 text.
 */
object AesCbcUtils {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /**
     * First 16 bytes of a SHA-256 digest of fixed text, so AES-128, built once on first use.
     */
    private val key: SecretKeySpec by lazy {
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("gsdk_db".toByteArray()).copyOf(16), "AES")
    }

    @JvmStatic
    fun encrypt(plain: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        // Example: a 5-byte string pads to 16 bytes, and the 16-byte IV before it makes 32 bytes,
        // or 44 Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(encrypted: String): String {
        val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // Input that is not Base64, is shorter than 16 bytes or has bad padding makes these calls
        // throw.
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }
}
