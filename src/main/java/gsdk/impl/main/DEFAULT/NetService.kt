/*
 * Gives the SDK's modules a blocking HTTP client built on TTService's shared OkHttp client. It
 * also offers a client UUID kept in private shared preferences, and a helper that adds the common
 * query parameters. Every request goes through execute, which adds the headers, runs the call on
 * the calling thread and returns the body only for a 2xx response. Any failure is logged and
 * becomes null, so callers cannot tell an HTTP error from a network one.
 */
package gsdk.impl.main.DEFAULT

import android.content.Context
import android.util.Pair
import com.bytedance.ttgame.core.net.TTNetUtil
import com.bytedance.ttgame.core.net.TTService
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.main.internal.net.INetworkClient
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber
import java.util.UUID

/**
 * Plain HTTP for the SDK's own SDKs (event log, push), over TTService's client, and the client's
 * install id.
 */
class NetService(private val context: Context) : INetService {

    /**
     * The context argument is ignored, and every call returns the same stateless client object.
     */
    override fun newTTLogNetworkClient(context: Context?): INetworkClient = Client

    override fun getClientUUID(): String? =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_UUID, null)

    override fun setClientUUID(uuid: String?) {
        // apply writes to disk asynchronously, but getClientUUID sees the new value at once from
        // memory.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_UUID, uuid).apply()
    }

    /**
     * Only creates a value. Nothing is stored until setClientUUID is called.
     */
    override fun createNewUUID(): String = UUID.randomUUID().toString()

    override fun addCommonParams(url: String, isApi: Boolean, extra: Map<String, String>?): String {
        // The common parameters are added first and the extras are appended after them. A key
        // present in both therefore appears twice in the query instead of being replaced.
        val builder = android.net.Uri.parse(TTNetUtil.addCommonParams(url, isApi)).buildUpon()
        extra?.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }

    private object Client : INetworkClient {
        /**
         * url!! throws when the URL is null. The bytes are decoded with the platform default
         * charset, which is UTF-8 on Android.
         */
        override fun get(url: String?, headers: Map<String, String>?): String? =
            execute(Request.Builder().url(url!!).get(), headers)?.let { String(it) }

        override fun post(url: String?, params: List<Pair<String, String>>?, headers: Map<String, String>?): String? {
            val form = FormBody.Builder()
            // Pairs are added in list order, and a repeated name is sent twice.
            params?.forEach { form.add(it.first, it.second) }
            return execute(Request.Builder().url(url!!).post(form.build()), headers)?.let { String(it) }
        }

        override fun post(url: String?, body: ByteArray?, headers: Map<String, String>?): String? =
            execute(Request.Builder().url(url!!).post((body ?: ByteArray(0)).toRequestBody(OCTET)), headers)?.let { String(it) }

        override fun postDataStream(url: String?, body: ByteArray?, headers: Map<String, String>?, addCommonParams: Boolean): ByteArray? {
            // Unlike the other methods, this one returns raw bytes. It can first add the common
            // parameters to the URL, marked as an API call.
            val target = if (addCommonParams) TTNetUtil.addCommonParams(url!!, true) else url!!
            return execute(Request.Builder().url(target).post((body ?: ByteArray(0)).toRequestBody(OCTET)), headers)
        }

        private fun execute(builder: Request.Builder, headers: Map<String, String>?): ByteArray? {
            headers?.forEach { (k, v) -> builder.header(k, v) }
            return try {
                // execute() blocks, so none of these methods may run on the main thread. use
                // closes the response so its connection is released, even when reading the body
                // throws.
                TTService.client.newCall(builder.build()).execute().use { response ->
                    if (response.isSuccessful) response.body?.bytes() else null
                }
            } catch (e: Exception) {
                Timber.tag("gsdk_net").w(e, "request failed")
                null
            }
        }

        private val OCTET = "application/octet-stream".toMediaType()
    }

    private companion object {
        const val SP_NAME = "gsdk_net"
        const val KEY_UUID = "client_uuid"
    }
}
