/*
 * Stand-in for the maker's video editor module (the VE SDK behind IVEVideoEditorService), which
 * composes a local highlight from the cut clips. The editor checks its licence before it composes;
 * no licence can be checked here, so every compose is refused with the editor's auth error and
 * nothing is written. One compose runs at a time: acquireLock waits for the one before.
 */
package gsdk.impl.veeditor.DEFAULT

import android.content.Context
import android.util.Log

import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService
import com.bytedance.ttgame.module.screenrecord.process.IVECompileListener

import java.util.concurrent.Semaphore

class VEVideoEditorService : IVEVideoEditorService {
    private val lock = Semaphore(1)
    private var app: Context? = null
    private var progress: IProgressable? = null

    override fun init(app: Context) {
        this.app = app.applicationContext
    }

    override fun acquireLock() {
        lock.acquire()
    }

    override fun startVESDKProcess(
        debug: Boolean, veAppId: String?, veLicense: String?, cutInPathList: List<String>, editorInfo: String?,
        resultVideoPath: String, resultThumbPath: String
    ): Int {
        try {
            Log.i(TAG, "compose of ${cutInPathList.size} clips refused: the licence of app $veAppId is not checked here")
            return IVECompileListener.CODE_VESDK_AUTH_ERROR
        } finally {
            if (lock.availablePermits() == 0) lock.release()
        }
    }

    override fun stopVESDKProcess() {
        Log.i(TAG, "no compose running")
    }

    override fun setProgressCallback(callback: IProgressable?) {
        progress = callback
    }

    private companion object {
        const val TAG = "gsdk_ve_editor"
    }
}
