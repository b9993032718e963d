/*
 * Stores every entity as its Gson JSON in a data column, with only the key as a real column for
 * lookups, plus the login time for users so rows can be sorted. One lazily opened SQLiteOpenHelper
 * serves all three DAOs, and the first DAO call opens it using the app context from ModuleManager.
 * The user and fusion DAOs are handed out behind dynamic proxies that route each call by its
 * return type; the request_cloud DAO is used as it is.
 */
package com.bytedance.ttgame.module.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.database.api.FusionUserInfoDao
import com.bytedance.ttgame.module.database.api.FusionUserInfoData
import com.bytedance.ttgame.module.database.api.RequestCloudDao
import com.bytedance.ttgame.module.database.api.RequestCloudData
import com.bytedance.ttgame.module.database.api.UserInfoDao
import com.bytedance.ttgame.module.database.api.UserInfoData
import com.google.gson.Gson
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

/**
 * The SDK's database: one SQLite file with the user_info, fusion_userinfo and request_cloud
 * tables, each row the JSON of its entity under the entity's key. The DAOs are wrapped so that the
 * fields marked NeedEncryption are encrypted on the way in and decrypted on the way out (GsdkDb).
 */
object GsdkDatabase {

    /**
     * One Gson instance both writes and reads the stored JSON, so the entity field names are the
     * JSON keys in saved rows.
     */
    private val gson = Gson()

    private val helper by lazy { Helper(ModuleManager.getAppContext()!!) }

    val userInfoDao: UserInfoDao by lazy { encrypting(UserInfoDao::class.java, UserInfoDbDao()) }

    val fusionUserInfoDao: FusionUserInfoDao by lazy { encrypting(FusionUserInfoDao::class.java, FusionUserInfoDbDao()) }

    /**
     * Not wrapped: RequestCloudData carries no NeedEncryption mark, so its calls reach this DAO
     * directly.
     */
    val requestCloudDao: RequestCloudDao by lazy { RequestCloudDbDao() }

    /** Writes (no result) go through operateEncryptMethod, reads through operateDecryptMethod. */
    private fun <T : Any> encrypting(api: Class<T>, dao: T): T = api.cast(
        Proxy.newProxyInstance(api.classLoader, arrayOf(api), InvocationHandler { _, method, args ->
            if (method.declaringClass == Any::class.java) {
                // Object methods such as toString and equals go straight to the real DAO; args is
                // null for a method without parameters, hence the empty array.
                method.invoke(dao, *(args ?: emptyArray()))
            } else if (method.returnType == Void.TYPE) {
                // Void.TYPE matches only methods declared void, here insertUserInfo and insert;
                // every other method, including deleteAccount with its Int result, takes the read
                // branch below.
                operateEncryptMethod(method, args, dao)
            } else {
                operateDecryptMethod(args, method, dao)
            }
        })
    )

    private class Helper(context: Context) : SQLiteOpenHelper(context, "gsdk_db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // login_time has its own column so that the history can be ordered in SQL without
            // parsing the JSON.
            db.execSQL("CREATE TABLE user_info (user_id INTEGER PRIMARY KEY, login_time INTEGER NOT NULL, data TEXT NOT NULL)")
            db.execSQL("CREATE TABLE fusion_userinfo (channel_user_id TEXT PRIMARY KEY, data TEXT NOT NULL)")
            db.execSQL("CREATE TABLE request_cloud (id INTEGER PRIMARY KEY, data TEXT)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Parses column 0 of each row as JSON of the given type; use closes the cursor even when
     * parsing throws. A query with no rows gives an empty list.
     */
    private fun <T> query(sql: String, args: Array<String>, type: Class<T>): MutableList<T> {
        helper.readableDatabase.rawQuery(sql, args).use { cursor ->
            val list = ArrayList<T>()
            while (cursor.moveToNext()) {
                list.add(gson.fromJson(cursor.getString(0), type))
            }
            return list
        }
    }

    private class UserInfoDbDao : UserInfoDao {
        override fun deleteAccount(userInfoData: UserInfoData?): Int {
            userInfoData ?: return 0
            // Matches on userId alone, so the rest of the passed object may differ from what is
            // stored; returns the number of rows removed, 0 or 1 because user_id is the key.
            return helper.writableDatabase.delete("user_info", "user_id = ?", arrayOf(userInfoData.userId.toString()))
        }

        override fun insertUserInfo(userInfo: UserInfoData?) {
            userInfo ?: return
            val values = ContentValues()
            values.put("user_id", userInfo.userId)
            values.put("login_time", userInfo.loginTime)
            values.put("data", gson.toJson(userInfo))
            // REPLACE makes a second login with the same userId overwrite its row with the new
            // login_time, which moves that account to the head of the history.
            helper.writableDatabase.insertWithOnConflict("user_info", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        /**
         * The LiveData holds one snapshot read on the calling thread; later inserts do not update
         * it.
         */
        override fun getHistoryAccount(): LiveData<List<UserInfoData>> = MutableLiveData(historyAccountByThread)

        override fun getHistoryAccountByThread(): MutableList<UserInfoData> =
            query("SELECT data FROM user_info ORDER BY login_time DESC", emptyArray(), UserInfoData::class.java)
    }

    private class FusionUserInfoDbDao : FusionUserInfoDao {
        /**
         * A null id is looked up as the empty string; channel_user_id is the key, so the list has
         * at most one entry.
         */
        override fun getFusionUserInfo(channelUserId: String?): MutableList<FusionUserInfoData> =
            query("SELECT data FROM fusion_userinfo WHERE channel_user_id = ?", arrayOf(channelUserId ?: ""), FusionUserInfoData::class.java)

        override fun insert(fusionUserInfoData: FusionUserInfoData?) {
            fusionUserInfoData ?: return
            val values = ContentValues()
            values.put("channel_user_id", fusionUserInfoData.channelUserId)
            values.put("data", gson.toJson(fusionUserInfoData))
            helper.writableDatabase.insertWithOnConflict("fusion_userinfo", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }

        override fun getAllFusionUserInfo(): MutableList<FusionUserInfoData> =
            query("SELECT data FROM fusion_userinfo", emptyArray(), FusionUserInfoData::class.java)
    }

    private class RequestCloudDbDao : RequestCloudDao {
        /**
         * Like getHistoryAccount, this is a one-time value read on the calling thread; the value
         * is null when the table is empty.
         */
        override fun getLast(): LiveData<RequestCloudData?> = MutableLiveData(getLastWithThread())

        /**
         * The highest id wins; with the default id taken from the clock, that is the answer stored
         * last.
         */
        override fun getLastWithThread(): RequestCloudData? =
            query("SELECT data FROM request_cloud ORDER BY id DESC LIMIT 1", emptyArray(), RequestCloudData::class.java).firstOrNull()

        override fun insert(data: RequestCloudData?) {
            data ?: return
            val values = ContentValues()
            values.put("id", data.id)
            values.put("data", gson.toJson(data))
            helper.writableDatabase.insertWithOnConflict("request_cloud", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }
}
