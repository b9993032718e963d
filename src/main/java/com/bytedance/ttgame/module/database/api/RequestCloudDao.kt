/*
 * Returns the newest stored answer, either through LiveData or on the calling thread, and adds new
 * answers.
 */
package com.bytedance.ttgame.module.database.api

import androidx.lifecycle.LiveData

/**
 * The stored answers of the cloud config request; the last one is the config in force.
 */
interface RequestCloudDao {
    fun getLast(): LiveData<RequestCloudData?>

    fun getLastWithThread(): RequestCloudData?

    fun insert(data: RequestCloudData?)
}
