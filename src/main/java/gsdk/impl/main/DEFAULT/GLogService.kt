/*
 * Every line goes to logcat when its priority reaches the level that init set. If init enabled
 * alog, the line is also appended to a daily file in filesDir/gsdk_log. cloudCollect uploads every
 * file in that directory through the event-log network client. Before init runs, the level is INFO
 * and no file is written.
 */
package gsdk.impl.main.DEFAULT

import android.content.Context
import android.util.Log
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The SDK's log: logcat at or above the level, and with alog also a daily file in the log dir,
 * which cloudCollect posts to the game server.
 */
class GLogService : IGLogService {

    @Volatile private var level = Log.INFO
    @Volatile private var logDir: File? = null

    override fun init(context: Context, isDebug: Boolean, enableAlog: Boolean, level: Int) {
        this.level = level
        // Without alog, logDir stays null. This turns off file writes and makes cloudCollect
        // return at once, and getLogDirPath then returns an empty string.
        logDir = if (enableAlog) File(context.filesDir, "gsdk_log").apply { mkdirs() } else null
    }

    override fun v(tag: String, msg: String) = write(Log.VERBOSE, tag, msg)

    override fun d(tag: String, msg: String) = write(Log.DEBUG, tag, msg)

    override fun i(tag: String, msg: String) = write(Log.INFO, tag, msg)

    override fun w(tag: String, msg: String) = write(Log.WARN, tag, msg)

    override fun e(tag: String, msg: String) = write(Log.ERROR, tag, msg)

    private fun write(priority: Int, tag: String, msg: String) {
        // Android priorities rise from VERBOSE to ERROR. With level INFO (4), a DEBUG (3) line is
        // dropped and a WARN (5) line is kept.
        if (priority < level) return
        Log.println(priority, tag, msg)
        val dir = logDir ?: return
        val now = Date()
        // Serialized on this instance so that lines from several threads don't interleave in the
        // file. The date is read once before the lock, so the file name and the timestamp come
        // from the same moment.
        synchronized(this) {
            File(dir, SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log").appendText(
                "${SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)} $priority/$tag: $msg\n"
            )
        }
    }

    override fun getLogDirPath(): String = logDir?.absolutePath ?: ""

    override fun cloudCollect() {
        val dir = logDir ?: return
        val client = ModuleManager.getService(INetService::class.java)?.newTTLogNetworkClient(null) ?: return
        // The file names are yyyyMMdd, so sorting by name uploads the oldest day first. Each file
        // is sent whole, the post's result is ignored, and no file is deleted afterwards.
        dir.listFiles()?.sortedBy { it.name }?.forEach { file ->
            client.post("${ChannelConstants.GSDK_SERVER_URL}/gsdk/log/upload?file=${file.name}", file.readBytes(), null)
        }
    }
}
