/*
 * Unpacks gzip assets into a files folder and loads them as native libraries, working on the
 * executor from the config. init must run before doSoLoad, which needs the config's executor and
 * preferences. isSoDecoded tells whether the last run finished without an exception, and the
 * monitor receives its success flag and duration.
 */
package gsdk.impl.compress.DEFAULT

import android.app.Application
import com.bytedance.ttgame.module.compress.api.CompressConfig
import com.bytedance.ttgame.module.compress.api.ICompressService
import org.json.JSONObject
import timber.log.Timber
import java.io.File
import java.util.zip.GZIPInputStream

/**
 * Native libraries shipped gzip-compressed in the assets folder "zoin" (name.so.gz) are unpacked
 * into the app's files and loaded. An app version already unpacked is not unpacked again.
 */
class CompressService : ICompressService {

    private lateinit var app: Application
    private lateinit var config: CompressConfig
    /**
     * Written by the background run and read from any thread, so it is volatile. It stays false
     * until a run succeeds.
     */
    @Volatile private var decoded = false

    override fun init(app: Application, config: CompressConfig) {
        this.app = app
        this.config = config
    }

    override fun doSoLoad() {
        config.executor!!.execute {
            val start = System.currentTimeMillis()
            // Any exception from unpacking or loading is caught here and logged, so a failure ends
            // as decoded = false.
            val result = runCatching { unpackAndLoad() }
            decoded = result.isSuccess
            result.exceptionOrNull()?.let { Timber.tag(TAG).w(it, "so decompress failed") }
            config.monitor?.monitorEvent(
                "zoin_so_decompress",
                JSONObject().put("success", if (decoded) 1 else 0),
                JSONObject().put("duration", System.currentTimeMillis() - start),
                null
            )
        }
    }

    private fun unpackAndLoad() {
        // The package's last update time serves as the version key, so an app update or reinstall
        // unpacks the files again.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).lastUpdateTime.toString()
        val prefs = config.preferences!!
        val libs = app.assets.list(ASSET_DIR).orEmpty().filter { it.endsWith(".so.gz") }
        val dir = getSoDecompressDir()
        // The version is saved only after every file is written. A failure partway through leaves
        // the old key, so the next run unpacks everything again.
        if (prefs.getString(KEY_VERSION, null) != version) {
            dir.mkdirs()
            for (name in libs) {
                GZIPInputStream(app.assets.open("$ASSET_DIR/$name")).use { input ->
                    File(dir, name.removeSuffix(".gz")).outputStream().use { input.copyTo(it) }
                }
            }
            prefs.edit().putString(KEY_VERSION, version).apply()
        }
        for (name in libs) {
            // Loading runs on every call, whether or not files were just unpacked, in the order
            // the asset list returned them.
            System.load(File(dir, name.removeSuffix(".gz")).absolutePath)
        }
    }

    override fun getSoDecompressDir(): File = File(app.filesDir, "zoin_libs")

    override fun isSoDecoded(): Boolean = decoded

    private companion object {
        const val TAG = "gsdk_compress"
        const val ASSET_DIR = "zoin"
        const val KEY_VERSION = "decoded_version"
    }
}
