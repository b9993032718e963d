/*
 * ContentProvider used only as a call endpoint between processes; its data operations all return
 * null or 0.
 */
package com.bytedance.ttgame.library.luffy.core

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

/**
 * Answers a sub process's "request": whether the main process has fetched the remote settings.
 */
class LuffyProvider : ContentProvider() {
    /**
     * There is nothing to set up, so loading always succeeds.
     */
    override fun onCreate(): Boolean = true

    /**
     * Reached through ContentResolver.call. It reads the flag of the process hosting the provider
     * at call time, so it is false until a fetch there has succeeded. Other methods get null.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? =
        if (method == "request") Bundle().apply { putBoolean("result", MainProcessSettings.requestSucceeded) } else null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
