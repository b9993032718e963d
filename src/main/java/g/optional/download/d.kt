/*
 * On each connectivity broadcast, checks that a network is connected and asks the download service
 * to resume its multi tasks, saying whether the link is Wi-Fi.
 */
package g.optional.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.download.DownloadService
import com.bytedance.ttgame.module.download.api.IDownloadService

/** When the network is back, the multi tasks that resume on their own go on. */
class d : BroadcastReceiver() {

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val network = connectivity.activeNetworkInfo
        if (network == null || !network.isConnected) {
            return
        }
        // Only the concrete DownloadService is asked; any other implementation, or none, makes
        // this do nothing.
        val service = ModuleManager.getService(IDownloadService::class.java) as? DownloadService ?: return
        // Mobile, Ethernet and any other non-Wi-Fi link pass false.
        service.resumeDownloadMultiTask(network.type == ConnectivityManager.TYPE_WIFI)
    }
}
