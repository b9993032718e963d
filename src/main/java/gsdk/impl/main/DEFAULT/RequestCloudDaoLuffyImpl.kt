/*
 * Stores cloud request records in a local entity DAO. Unless a cached flag says to write only
 * locally, each insert is also copied into the cloud service's DAO. Reads use only the local DAO
 * and take the first row of an id-ordered query. Queries run on the caller's thread, and only the
 * copy is moved to an executor when called from the main thread.
 */
package gsdk.impl.main.DEFAULT

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.ttgame.library.luffy.db.EntityDaoImpl
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.cloud.api.ICloudService
import com.bytedance.ttgame.module.database.api.RequestCloudDao
import com.bytedance.ttgame.module.database.api.RequestCloudData

class RequestCloudDaoLuffyImpl : RequestCloudDao {
    private val dao: EntityDaoImpl<RequestCloudData> = EntityDaoImpl(RequestCloudData::class.java)

    override fun getLast(): LiveData<RequestCloudData?> {
        DebugLogger.debug("gsdk_request_cloud", "start RequestCloudDaoLuffyImpl getLast")
        // An empty or null result gives null rather than an exception.
        val last = dao.selectAll().orderBy("id", true).limit(0, 1).values()?.getOrElse(0) { null }
        val liveData = MutableLiveData<RequestCloudData?>()
        // LiveData only allows setValue on the main thread, so other threads post, and the
        // returned LiveData may not hold the value yet.
        if (isMainThread()) {
            liveData.value = last
        } else {
            liveData.postValue(last)
        }
        DebugLogger.debug("gsdk_request_cloud", "end RequestCloudDaoLuffyImpl getLast")
        return liveData
    }

    override fun getLastWithThread(): RequestCloudData? {
        DebugLogger.debug("gsdk_request_cloud", "start RequestCloudDaoLuffyImpl getLastWithThread")
        val last = dao.selectAll().orderBy("id", true).limit(0, 1).values()?.getOrElse(0) { null }
        DebugLogger.debug("gsdk_request_cloud", "end RequestCloudDaoLuffyImpl getLastWithThread")
        return last
    }

    override fun insert(data: RequestCloudData?) {
        DebugLogger.debug("gsdk_request_cloud", "start RequestCloudDaoLuffyImpl insert")
        // The flag defaults to false, including when the cache service is missing, so the copy is
        // made by default.
        val writeOnlyLuffy = ModuleManager.getService(ICacheService::class.java)?.getBoolean("gsdk_cache_repo", "gsdk_request_cloud_write_only_luffy_local", false) ?: false
        DebugLogger.debug("gsdk_request_cloud", "writeOnlyLuffy value:$writeOnlyLuffy")
        if (data != null) {
            // The local write always happens first for non-null data; null data is ignored
            // entirely.
            dao.insert(data)
            if (!writeOnlyLuffy) {
                DebugLogger.debug("gsdk_request_cloud", "RequestCloudDaoLuffyImpl insert and save to db")
                // Off the main thread the copy is written inline; on the main thread it is queued
                // as a task, so the database write leaves the main thread.
                if (!isMainThread()) {
                    ModuleManager.getService(ICloudService::class.java)?.getDBDaoImpl()?.insert(data)
                    return
                }
                val requestCloudInsertTask =
                    RequestCloudInsertTask(data)
                ModuleManager.getService(ICoreInternalService::class.java)?.getExecutor(1)
                    ?.execute(requestCloudInsertTask)
            }
        }
    }

    private fun isMainThread(): Boolean = Looper.getMainLooper() == Looper.myLooper()

    private class RequestCloudInsertTask(private val data: RequestCloudData) : Runnable {
        override fun run() {
            ModuleManager.getService(ICloudService::class.java)?.getDBDaoImpl()?.insert(data)
        }
    }
}
