/*
 * Runs one blocking GET for the downloader, on a per-call client derived from TTService.client
 * with that call's timeouts.
 */
package g.optional.download

import com.bytedance.ttgame.core.net.TTService
import com.ss.android.socialbase.downloader.depend.IDownloadHttpService
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

/** The downloader's HTTP client: the SDK's own, with the downloader's timeouts and no cache. */
class a_2 : IDownloadHttpService {

    override fun get(url: String, headers: Map<String, String>, connectTimeoutMs: Long, ioTimeoutMs: Long): Response {
        // newBuilder leaves the shared client unchanged; the cache is switched off so downloaded
        // bytes skip any HTTP cache.
        val client = TTService.client.newBuilder()
            .cache(null)
            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(ioTimeoutMs, TimeUnit.MILLISECONDS)
            .build()
        val request = Request.Builder().url(url).apply {
            headers.forEach { (name, value) -> header(name, value) }
        }.build()
        // execute blocks the calling thread; whoever gets the Response must close it.
        return client.newCall(request).execute()
    }
}
