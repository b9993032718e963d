/*
 * Adapts an INetworkClient to the k base class, so each request override forwards straight to the
 * wrapped client and returns its result unchanged.
 */
package gsdk.impl.push.DEFAULT

import android.util.Pair
import com.bytedance.common.utility.k
import com.bytedance.ttgame.main.internal.net.INetworkClient

internal class NetworkClientAdapter(private val client: INetworkClient) : k() {

    override fun get(url: String?, params: MutableMap<String, String>?, model: k.a_2?): String? {
        // The model argument is ignored here and in both post overloads.
        return client.get(url, params)
    }

    override fun post(
        url: String?,
        list: MutableList<Pair<String, String>>?,
        params: MutableMap<String, String>?,
        model: k.a_2?
    ): String? {
        return client.post(url, list, params)
    }

    override fun post(
        url: String?,
        bytes: ByteArray?,
        params: MutableMap<String, String>?,
        model: k.a_2?
    ): String? {
        return client.post(url, bytes, params)
    }

    override fun postDataStream(
        url: String?,
        bytes: ByteArray?,
        params: MutableMap<String, String>?,
        model: k.a_2?
    ): ByteArray? {
        // Only this call reads the model, and a null model sends false for addCommonParams.
        return client.postDataStream(url, bytes, params, model?.addCommonParams ?: false)
    }

}
