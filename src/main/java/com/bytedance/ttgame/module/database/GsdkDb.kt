/*
 * Encrypts and decrypts annotated fields of objects passed to and returned from DAO methods
 * invoked by reflection. operateEncryptMethod checks each argument whose class carries
 * NeedEncryption. If its EncryptionMark field is not true, it encrypts the non-null NeedEncryption
 * fields and sets the mark to true, then invokes the DAO method. operateDecryptMethod invokes the
 * DAO method first, then decrypts each element of a List result, or of each list a LiveData emits,
 * and resets the mark to false. Strings go through AesCbcUtils and Longs are XORed with one fixed
 * key.
 */
@file:JvmName("GsdkDb")

package com.bytedance.ttgame.module.database

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.bytedance.ttgame.module.database.api.EncryptionMark
import com.bytedance.ttgame.module.database.api.NeedEncryption
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils
import timber.log.Timber
import java.lang.reflect.Method

const val TAG = "GsdkDb"

/**
 * Computed once from a string hash. XOR is its own inverse, so v xor k xor k == v, and the same
 * key both encrypts and decrypts Long fields.
 */
private val ENCRYPT_KEY: Long by lazy { "gsdk".hashCode().toLong() }

/**
 * 提供解密功能，并返回原始类
 */
internal fun operateDecryptMethod(args: Array<out Any>?, method: Method, loadUserInfoDao: Any): Any? {
    // A null args array means a no-argument call; otherwise the elements are spread as varargs.
    val originObj: Any? = if (args != null){
        method.invoke(loadUserInfoDao, *args)
    } else {
        method.invoke(loadUserInfoDao)
    }
    when (originObj) {
        is List<*> -> {
            // Elements are decrypted in place, so the list returned below is the same instance
            // with its fields restored.
            decryptList(originObj)
        }
        is LiveData<*> -> {
            val mutableLiveData: MutableLiveData<Any> = MutableLiveData()
            // The lambda runs on every emission of the source. Each list is decrypted and pushed
            // into the one MutableLiveData created above, which is what observers receive.
            // Non-list emissions push nothing, but the lambda still returns that MutableLiveData.
            return (originObj as LiveData<Any>).switchMap { list ->
                if(list is List<*>) {
                    Timber.tag(TAG).d("operateDecryptMethod: encrypt class:${list}")
                    decryptList(list)
                    Timber.tag(TAG).d("operateDecryptMethod: origin class:${list}")
                    // 主线程直接 setValue，其他线程 postValue
                    val mainLooper = Looper.getMainLooper()
                    // setValue may only be called on the main thread; on other threads postValue
                    // hands the update to the main thread.
                    if (mainLooper.thread == Thread.currentThread()) {
                        mutableLiveData.value = list
                    } else {
                        mutableLiveData.postValue(list)
                    }
                }
                return@switchMap mutableLiveData
            }
        }
    }
    // Reached for List results and any type other than LiveData; those results are returned as the
    // DAO produced them.
    Timber.tag(TAG).d("operateDecryptMethod: origin class:${originObj}")
    return originObj
}

/**
 * Makes two passes over each element. The first looks for an EncryptionMark field equal to true.
 * The second decrypts every NeedEncryption field and sets the mark back to false, so decrypting
 * the same object again does nothing. Null elements are skipped through the safe calls.
 */
private fun decryptList(originObj: List<*>) {
    originObj.forEach { obj ->
        var need = false
        obj?.javaClass?.declaredFields?.forEach {
            it.annotations.forEach { annotation ->
                if (annotation is EncryptionMark) {
                    it.isAccessible = true
                    // Comparing with == true means a null or non-Boolean mark counts as not
                    // encrypted.
                    if (it.get(obj) == true) {
                        need = true
                    }
                }
            }
        }
        if (need) {
            obj?.javaClass?.declaredFields?.forEach {
                it.isAccessible = true
                it.annotations.forEach { annotation ->
                    if (annotation is NeedEncryption) {
                        // dbDecrypt accepts null and returns it unchanged, so null fields stay
                        // null.
                        it.set(obj, dbDecrypt(it.get(obj)))
                    }
                    if (annotation is EncryptionMark) {
                        it.set(obj, false)
                    }
                }
            }
        }
    }
}

/**
 * 根据NeedEncryption注解判断是否需要加密
 * 只加密类里面的成员变量且使用NeedEncryption、EncryptionMark注解修饰的元素
 */
internal fun operateEncryptMethod(method: Method, args: Array<out Any>?, loadUserInfoDao: Any) {
    // Arguments are changed in place before the DAO call, so the caller's objects hold the
    // encrypted values afterwards. Arguments whose class lacks NeedEncryption pass through
    // untouched.
    args?.forEach {
        Timber.tag(TAG).d("operateEncryptMethod: origin class:${it}")
        it.javaClass.annotations.forEach { annotation ->
            if (annotation is NeedEncryption) {
                var needEncrypt = true
                it.javaClass.declaredFields?.forEach { field ->
                    field.annotations.forEach { annotation ->
                        if (annotation is EncryptionMark) {
                            field.isAccessible = true
                            // An object already marked true is not encrypted again, so saving it a
                            // second time does not encrypt it twice.
                            needEncrypt = !(field.get(it) as Boolean)
                        }
                    }
                }
                Timber.tag(TAG).d("operateEncryptMethod:${needEncrypt}")
                if (needEncrypt) {
                    it.javaClass.declaredFields?.forEach { field ->
                        field.annotations.forEach { annotation ->
                            if (annotation is NeedEncryption) {
                                field.isAccessible = true
                                val value = field.get(it)
                                // dbEncrypt takes only non-null values, so null fields are left
                                // null.
                                if (value != null) {
                                    field.set(it, dbEncrypt(value))
                                }
                            } else if (annotation is EncryptionMark) {
                                field.isAccessible = true
                                // Setting the mark to true makes later encrypt calls skip this
                                // object and tells decryptList to reverse it.
                                field.set(it, true)
                            }
                        }
                    }
                }
            }
        }
        Timber.tag(TAG).d("operateEncryptMethod: encrypt class:${it}")
    }
    // The DAO method receives the encrypted arguments, and its return value is discarded.
    if (args != null){
        method.invoke(loadUserInfoDao, *args)
    } else {
        method.invoke(loadUserInfoDao)
    }
}

/**
 * Only String and Long values change; other types are returned as they are. Blank strings such as
 * "" or " " are kept unchanged in both directions.
 */
private fun dbEncrypt(value: Any): Any {
    return when (value) {
        is String -> {
            if (value.isNotBlank()) {
                AesCbcUtils.encrypt(value)
            } else{
                value
            }
        }
        is Long -> {
            value xor ENCRYPT_KEY
        }
        else -> {
            value
        }
    }
}

/**
 * Mirrors dbEncrypt. A null value falls to the else branch and is returned as null.
 */
private fun dbDecrypt(value: Any?): Any? {
    return when (value) {
        is String -> {
            if (value.isNotBlank()) {
                AesCbcUtils.decrypt(value)
            }else{
                value
            }
        }
        is Long -> {
            value xor ENCRYPT_KEY
        }
        else -> {
            value
        }
    }
}
