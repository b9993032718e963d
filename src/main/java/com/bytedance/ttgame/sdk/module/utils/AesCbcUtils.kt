package com.bytedance.ttgame.sdk.module.utils

import android.content.Context
import android.util.Base64
import com.bytedance.ttgame.library.module_manager.ModuleManager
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

    /** A random key made once per install and kept in the app's private preferences. */
    private val key: SecretKeySpec by lazy {
        val prefs = ModuleManager.getAppContext()!!.getSharedPreferences("gsdk_db_key", Context.MODE_PRIVATE)
        val bytes = prefs.getString("key", null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: ByteArray(16).also {
            SecureRandom().nextBytes(it)
            prefs.edit().putString("key", Base64.encodeToString(it, Base64.NO_WRAP)).commit()
        }
        SecretKeySpec(bytes, "AES")
    }

    @JvmStatic
    fun encrypt(plain: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(encrypted: String): String {
        val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }
}
