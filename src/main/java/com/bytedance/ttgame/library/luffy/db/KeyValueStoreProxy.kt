/*
 * Forwards every KeyValueStore call to one process-wide implementation installed by set. set must
 * run before any DAO call, because each forwarder dereferences the implementation with !! and
 * throws while it is unset.
 */
package com.bytedance.ttgame.library.luffy.db

object KeyValueStoreProxy: KeyValueStore {

    private var implementation: KeyValueStore? = null

    override fun putBytes(repo: String, key: String, value: ByteArray) {
        implementation!!.putBytes(repo, key, value)
    }

    override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray {
        return implementation!!.getBytes(repo, key, defValue)
    }

    override fun contains(repo: String, key: String): Boolean {
        return implementation!!.contains(repo, key)
    }

    override fun remove(repo: String, key: String) {
        implementation!!.remove(repo, key)
    }

    override fun getAll(repo: String): Map<String, Any?> {
        return implementation!!.getAll(repo)
    }

    /**
     * A later call replaces the store for every DAO.
     */
    fun set(impl: KeyValueStore) {
        implementation = impl
    }
}
