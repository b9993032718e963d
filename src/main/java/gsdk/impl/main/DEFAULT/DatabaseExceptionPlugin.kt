/*
 * Decides whether an uncaught SQLite exception is consumed. Full-disk, can't-open and disk I/O
 * errors are claimed, while any other exception, or any error on the thread named main, returns
 * false. For a full-disk error it also passes the thread and exception to the optional callback on
 * a scheduler executor, so the callback runs off the failing thread.
 */
package gsdk.impl.main.DEFAULT

import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteFullException
import com.bytedance.platform.godzilla.plugin.e
import com.bytedance.ttgame.core.scheduler.SchedulerService

internal class DatabaseExceptionPlugin : e {

  private val callback: DatabaseExceptionCallback?

  constructor(callback: DatabaseExceptionCallback?) : super() {
    this.callback = callback
  }

  override fun getName(): String = "DatabaseExceptionPlugin"

  override fun shouldEnableOpt(): Boolean = true

  override fun consumeUncaughtException(thread: Thread, throwable: Throwable): Boolean {
    // 被 Error 包装的异常取其 cause
    val exception = (throwable as? Error)?.cause ?: throwable

    // 只处理 SQLiteException
    if (exception !is SQLiteException) {
      return false
    }

    // 主线程的 SQLiteException 不拦截
    if ("main" == thread.name) {
      return false
    }

    val isCloudSyncException = exception is SQLiteFullException
        || exception is SQLiteCantOpenDatabaseException
        || exception is SQLiteDiskIOException
    val callback = callback
    if (isCloudSyncException && exception is SQLiteFullException && null != callback) {
      SchedulerService.getInstance().getExecutor(3).execute{ callback.onDatabaseException(thread, exception) }
    }
    // True marks the exception as consumed for these three types; other SQLite subclasses return
    // false.
    return isCloudSyncException
  }

  interface DatabaseExceptionCallback {
    fun onDatabaseException(thread: Thread?, throwable: Throwable?)
  }
}
