/*
 * Stores byte arrays grouped by repo name and then by key; getAll returns every key's value within
 * one repo.
 */
package com.bytedance.ttgame.library.luffy.db

interface KeyValueStore {
    fun putBytes(repo: String, key: String, value: ByteArray)
    fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray
    fun contains(repo: String, key: String): Boolean
    fun remove(repo: String, key: String)
    fun getAll(repo: String): Map<String, Any?>
}
