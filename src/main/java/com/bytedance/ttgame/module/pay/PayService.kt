/*
 * Joins the game's pay calls to the game server and to a channel pay adapter, and also serves that
 * adapter's store-side calls. Game calls first require a logged-in user, then send its access
 * token to the server. Order parameters travel AES-encrypted under a key taken from the SHA-256 of
 * that token. Every store purchase ends in a server notify that checks its purchase token, whether
 * it came from the purchase flow, a later compensation or a reward, and it is consumed only after
 * code 0. All server answers pass through the answer extension, which turns network and parse
 * failures into ERROR_NETWORK.
 */
package com.bytedance.ttgame.module.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Base64
import billing.BillingStore
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channelapi.IChannelPay
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.pay.api.IPayService
import com.bytedance.ttgame.module.pay.api.PayConfig
import com.bytedance.ttgame.module.pay.api.PayInfo
import com.bytedance.ttgame.module.pay.api.PayResult
import com.bytedance.ttgame.module.pay.api.ProductInfo
import com.bytedance.ttgame.module.pay.api.ProductList
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback
import com.bytedance.ttgame.rocketapi.pay.Goods
import com.bytedance.ttgame.rocketapi.pay.GoodsBean
import com.bytedance.ttgame.rocketapi.pay.GoodsList
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.IQueryProductsCallback
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams
import com.bytedance.ttgame.rocketapi.pay.RocketGoods
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult
import com.bytedance.ttgame.rocketapi.pay.RocketProductInfo
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.google.gson.Gson
import org.json.JSONObject
import timber.log.Timber
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The pay module. The game's calls go to the game server's pay endpoints and to the channel's pay
 * adapter (loaded by name), which reaches the store side of this service (init, pay,
 * queryProductDetails, setCompensateCallback) back through IPayService. A purchase counts only when
 * the game server has confirmed it with the store; the purchase is consumed after that.
 */
class PayService : IPayService {

    /**
     * Created by reflection when PayService is constructed, through the adapter's public
     * no-argument constructor, so a missing adapter class makes constructing PayService itself
     * throw.
     */
    val channelPay: IChannelPay =
        Class.forName("com.bytedance.ttgame.channel.adapter.ChannelAdapterPay").getConstructor().newInstance() as IChannelPay

    /**
     * Set by registerGeneralCallback. generalAction answers on it, and while it is null the
     * refusal goes nowhere.
     */
    private var generalCallback: ICallback<JSONObject>? = null
    /**
     * Set by setCompensateCallback and handed to deliver by compensate. Every use is a safe call,
     * so while it is null compensation results are dropped.
     */
    private var compensateCallback: ICallback<PayResult>? = null

    /**
     * Built on first use, so the Retrofit service only has to be registered by the first request;
     * if it is missing then, the !! throws.
     */
    private val api: PayApi by lazy {
        ModuleManager.getService(IRetrofitService::class.java)!!
            .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL).create(PayApi::class.java)
    }

    /** extra: the channel config as JSON; null takes the game config's channel_config. */
    override fun init(context: Context, extra: String?) {
        // An explicit extra wins. Otherwise the main service's channel config is wrapped in a
        // JSONObject and turned back into a string.
        val config = extra
            ?: JSONObject(ModuleManager.getService(IMainInternalService::class.java)!!.channelConfig).toString()
        try {
            // The channel's init answer is only logged: nothing waits for it, and a failure code
            // changes nothing.
            channelPay.init(context, config) { code, _ -> Timber.tag(TAG).d("channel pay init: %d", code) }
        } catch (e: Exception) {
            // A throwing channel init is logged with its config and swallowed, so init returns
            // normally and later calls still reach channelPay.
            Timber.tag(TAG).e(e, "the channel pay cannot start with %s", config)
        }
    }

    override fun initOnHomeActivity(context: Context) {
        Timber.tag(TAG).d("home activity: nothing of pay waits for it")
    }

    /**
     * Reverses encodeAndEncryptParameters. The Base64 text holds a 16-byte IV followed by the
     * ciphertext, and it is decrypted with the same token-derived key.
     */
    override fun decodeAndDecrypt(data: String): ByteArray {
        val bytes = Base64.decode(data, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is taken from the first 16 bytes, so input that decodes to fewer bytes throws
        // before any decryption.
        cipher.init(Cipher.DECRYPT_MODE, sessionKey(), IvParameterSpec(bytes, 0, 16))
        // Only the bytes after the IV are decrypted, and the transformation strips the PKCS5
        // padding.
        return cipher.doFinal(bytes, 16, bytes.size - 16)
    }

    override fun encodeAndEncryptParameters(params: JSONObject): String {
        // A fresh random IV on each call means the same parameters encrypt to different text every
        // time.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, sessionKey(), IvParameterSpec(iv))
        // Example: a 30-byte JSON pads to 32 bytes of ciphertext, the IV brings it to 48 bytes,
        // and Base64 without line wrapping gives 64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(params.toString().toByteArray()), Base64.NO_WRAP)
    }

    /** The key of the pay parameters, which the game server makes the same way. */
    private fun sessionKey() = SecretKeySpec(
        MessageDigest.getInstance("SHA-256").digest((accessToken() ?: "").toByteArray()).copyOf(16), "AES"
    )

    /**
     * Nothing is taken from activity results; pay gets the store's answer as the return value of
     * BillingStore.launchPurchase.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.tag(TAG).d("activity result %d/%d: the store answers its purchase flows itself", requestCode, resultCode)
    }

    override fun registerGeneralCallback(callback: ICallback<JSONObject>?) {
        generalCallback = callback
    }

    /** The pay side knows no general action: each is refused on the general callback. */
    override fun generalAction(params: JSONObject?) {
        // Example: {"action":"x"} fails with {"action":"x","message":"pay has no action x"}. With
        // null params the null action is left out by org.json, and the message ends in null.
        generalCallback?.onFailed(JSONObject().put("action", params?.optString("action"))
            .put("message", "pay has no action ${params?.optString("action")}"))
    }

    override fun registerExtraPayCallback(callback: IPayCallback<RocketPayResult>) {
        // Each extra pay result from the channel becomes a RocketPayResult. The map's data is used
        // when it is one; otherwise a channel error is built from the code and the map's message.
        channelPay.registerExtraPayCallback { code, result ->
            val payResult = result?.get("data") as? RocketPayResult
                ?: RocketPayResult.newChannelErrorPayResult(code, result?.get("message") as? String)
            // Only code 0 counts as success, even when the result had to be built as a channel
            // error.
            if (code == 0) callback.onSuccess(payResult) else callback.onFailed(payResult)
        }
    }

    override fun queryProducts(productIds: List<String>, callback: IQueryProductsCallback) {
        channelPay.queryProductDetails(productIds) { code, result ->
            @Suppress("UNCHECKED_CAST")
            if (code == 0) callback.onSuccess(result["data"] as List<RocketProductInfo>)
            else callback.onFailed(GSDKError(result?.get("code") as? Int ?: code, result?.get("message") as? String))
        }
    }

    /** The goods on sale on the game server, with the store's currency and prices put in. */
    override fun queryGoods(context: Context, params: QueryGoodsParams, callback: IPayCallback<RocketGoods>) {
        // Without a logged-in user the call fails at once with ERROR_NOT_LOGIN, and no request is
        // made.
        val token = accessToken() ?: return callback.onFailed(RocketGoods().apply { gsdkError = notLogin() })
        // A null server id is sent as an empty string rather than left out.
        api.queryGoods(true, mapOf("access_token" to token, "server_id" to (params.serverId ?: ""))).answer { code, message, data ->
            if (code != 0) {
                callback.onFailed(RocketGoods().apply { gsdkError = GSDKError(code, message) })
                return@answer
            }
            // Gson reads the data object into GoodsList, and only its product list is used.
            val list: List<GoodsBean>? = Gson().fromJson(data.toString(), GoodsList::class.java).productList
            val rocketGoods = RocketGoods().apply {
                gsdkError = GSDKError(0, "success")
                rocketGoods = RocketGoods.GoodsData().apply {
                    // A null list yields no goods. A missing type, price or coin count becomes 0,
                    // so a bean without a price shows 0.
                    goods = list.orEmpty().map { bean ->
                        Goods().apply {
                            productId = bean.productId
                            productName = bean.productName
                            goodsType = bean.productType ?: 0
                            price = bean.price?.toLong() ?: 0
                            currencyType = bean.currency
                            coins = bean.coins ?: 0
                            extra = bean.extra
                        }
                    }.toMutableList()
                }
            }
            // The channel fills in the store's currency and prices. Its answer code is ignored,
            // and the adapted goods always go to onSuccess.
            channelPay.adaptGoodsForCurrency(rocketGoods) { _, adapted -> callback.onSuccess(adapted) }
        }
    }

    /**
     * Creates the order on the game server, then pays it through the channel. A pay info that
     * cannot be read leaves the order id null, which the channel answers with -200.
     */
    override fun pay(activity: Activity, payInfo: RocketPayInfo, callback: IPayCallback<RocketPayResult>) {
        // Without a logged-in user the order is never created, and the callback gets
        // ERROR_NOT_LOGIN.
        val token = accessToken() ?: return callback.onFailed(notLoginResult())
        // These fields are not sent as plain form fields; the whole JSON travels encrypted as
        // data.
        val params = JSONObject().put("product_id", payInfo.productId).put("role_id", payInfo.roleId)
            .put("server_id", payInfo.serverId).put("extra_info", payInfo.extraInfo)
        api.createOrder(true, mapOf("access_token" to token, "data" to encodeAndEncryptParameters(params))).answer { code, message, data ->
            if (code != 0) {
                callback.onFailed(RocketPayResult.newChannelErrorPayResult(code, message))
                return@answer
            }
            val orderId = try {
                // The server's data holds pay_info, encrypted the same way, and its decrypted JSON
                // holds the order id.
                JSONObject(String(decodeAndDecrypt(data!!.getString("pay_info")))).getString("order_id")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "the order's pay info cannot be read")
                // Any failure here, from missing data to a bad decrypt, is logged, and the pay
                // still goes to the channel with a null order id.
                null
            }
            channelPay.payOnSuccess(activity, orderId, payInfo) { resultCode, result ->
                when (resultCode) {
                    0 -> callback.onSuccess(result.rocketPayResult)
                    // Codes 102 and 103 are only logged and call neither onSuccess nor onFailed.
                    102, 103 -> Timber.tag(TAG).d("pay progress %d: %s", resultCode, result.rocketPayResult)
                    else -> callback.onFailed(result?.rocketPayResult ?: RocketPayResult.newChannelErrorPayResult(resultCode, result?.message))
                }
            }
        }
    }

    /** Receives a reward the store holds for the player (owned without an order) for a role. */
    override fun receiveRewards(context: Context, payInfo: RocketPayInfo, callback: IPayCallback<RocketPayResult>) {
        val token = accessToken() ?: return callback.onFailed(notLoginResult())
        // The store's owned purchases are read synchronously. The answer has a code and a list
        // that may be null.
        val owned = BillingStore.ownedPurchases()
        // A reward is an owned purchase with no order id for the requested product, and the first
        // such purchase is taken.
        val reward = owned.result?.firstOrNull { it.orderId == null && it.productId == payInfo.productId }
        if (reward == null) {
            // Uses the store's own code when the query failed, and ITEM_NOT_OWNED when the query
            // succeeded but nothing matched.
            val code = if (owned.code != BillingStore.OK) owned.code else BillingStore.ITEM_NOT_OWNED
            callback.onFailed(RocketPayResult.newChannelErrorPayResult(code, "no reward of ${payInfo.productId}")
                .apply { gameProductId = payInfo.productId })
            return
        }
        // The server checks the reward's purchase token. Null role and server ids are sent as
        // empty strings.
        api.receiveRewards(true, mapOf("access_token" to token, "product_id" to reward.productId, "role_id" to (payInfo.roleId ?: ""),
            "server_id" to (payInfo.serverId ?: ""), "purchase_token" to reward.purchaseToken)).answer { code, message, data ->
            if (code != 0) {
                callback.onFailed(RocketPayResult.newChannelErrorPayResult(code, message).apply { gameProductId = reward.productId })
                return@answer
            }
            // Consumed only after the server accepted it, so a refused reward stays owned and the
            // next call finds it again.
            BillingStore.consume(reward.purchaseToken)
            callback.onSuccess(RocketPayResult.newSuccessPayResult().apply {
                // The order id is null when data is absent, and an empty string when data lacks
                // the key.
                gameOrderId = data?.optString("order_id")
                gameProductId = reward.productId
            })
        }
    }

    /**
     * Delivers an order whose payment reached the store outside its pay call (a payment that went
     * through later). The result goes to the extra pay callback.
     */
    override fun compensate(orderId: String?, productId: String?, extraInfo: String?) {
        val owned = BillingStore.ownedPurchases()
        // A purchase must match both the order id and the product id.
        val purchase = owned.result?.firstOrNull { it.orderId == orderId && it.productId == productId }
        // The null checks also stop a null orderId from matching a reward, whose order id is null
        // as well.
        if (orderId == null || productId == null || purchase == null) {
            // Chosen the same way as in receiveRewards.
            val code = if (owned.code != BillingStore.OK) owned.code else BillingStore.ITEM_NOT_OWNED
            // Both code and detailCode carry that one code.
            compensateCallback?.onFailed(PayResult(code, code, "no purchase for order $orderId", orderId, productId))
            return
        }
        deliver(orderId, productId, purchase.purchaseToken, extraInfo, compensateCallback)
    }

    override fun isBsdkPay(): Boolean = channelPay.isBsdkPay

    override fun setV2MinorLimit(type: String, value: String, callback: IMinorsCallback) {
        // Like the other server calls, minor limits need a logged-in user; without one the call
        // fails with ERROR_NOT_LOGIN.
        val token = accessToken() ?: return callback.onFailed(notLogin())
        api.setMinorLimit(true, mapOf("access_token" to token, "type" to type, "value" to value)).answer(minorAnswer(callback))
    }

    override fun getV2MinorLimit(type: String, callback: IMinorsCallback) {
        val token = accessToken() ?: return callback.onFailed(notLogin())
        api.getMinorLimit(true, mapOf("access_token" to token, "type" to type)).answer(minorAnswer(callback))
    }

    /**
     * Shared answer of both minor-limit calls. On success it passes data.value, which is null when
     * data is absent and an empty string when only the key is missing.
     */
    private fun minorAnswer(callback: IMinorsCallback): (Int, String?, JSONObject?) -> Unit = { code, message, data ->
        if (code == 0) callback.onSuccess(data?.optString("value")) else callback.onFailed(GSDKError(code, message))
    }

    /* The store side. */

    override fun init(context: Context, config: PayConfig) {
        // Only connects the store; the config is not read.
        BillingStore.connect(context)
    }

    /** The store's purchase flow for the order; a paid purchase is then delivered by the game server. */
    override fun pay(context: Context, payInfo: PayInfo, callback: ICallback<PayResult>) {
        // The store's purchase flow answers synchronously with a code, a message and the purchase,
        // if one was made.
        val answer = BillingStore.launchPurchase(context, payInfo.productId, payInfo.orderId)
        // The figure is the time since startPay, so it means something only when startPay was
        // taken from SystemClock.uptimeMillis().
        Timber.tag(TAG).d("purchase flow of %s: %d after %d ms", payInfo.orderId, answer.code, SystemClock.uptimeMillis() - payInfo.startPay)
        val purchase = answer.result
        // With no purchase, the store's code fills both code and detailCode, and nothing is sent
        // to the server.
        if (purchase == null) {
            callback.onFailed(PayResult(answer.code, answer.code, answer.message, payInfo.orderId, payInfo.productId))
            return
        }
        // Nothing is consumed here; deliver consumes the purchase only after the server's check.
        deliver(payInfo.orderId, payInfo.productId, purchase.purchaseToken, null, callback)
    }

    override fun queryProductDetails(skuList: List<String>?, callback: ICallback<ProductList>) {
        // A null id list queries the store with no ids.
        val answer = BillingStore.queryProducts(skuList.orEmpty())
        // A failed query answers with the store's code and message and a null product list.
        val products = answer.result ?: return callback.onFailed(ProductList(answer.code, answer.message, null))
        callback.onSuccess(ProductList(0, "success", products.map {
            ProductInfo(it.productId, it.price, it.currency, it.priceAmountMicros)
        }))
    }

    override fun setCompensateCallback(callback: ICallback<PayResult>?) {
        compensateCallback = callback
    }

    /** Has the game server confirm the purchase with the store and deliver the order, then consumes it. */
    private fun deliver(orderId: String, productId: String, purchaseToken: String, extraInfo: String?, callback: ICallback<PayResult>?) {
        // Delivery does not stop for a missing login; the token field is then empty.
        val params = mutableMapOf<String, Any>("access_token" to (accessToken() ?: ""), "order_id" to orderId,
            "product_id" to productId, "purchase_token" to purchaseToken)
        // extra_info is sent only when given. compensate may pass one, but the store-side pay
        // always passes null.
        extraInfo?.let { params["extra_info"] = it }
        api.notify(true, params).answer { code, message, _ ->
            if (code != 0) {
                // detailCode is BillingStore.OK because the store's part succeeded and only the
                // server refused.
                callback?.onFailed(PayResult(code, BillingStore.OK, message, orderId, productId))
                return@answer
            }
            // Consuming waits for the server's code 0, so a purchase the server refused stays
            // owned and compensate can find it again.
            BillingStore.consume(purchaseToken)
            callback?.onSuccess(PayResult(0, BillingStore.OK, "success", orderId, productId))
        }
    }

    /** The logged-in user's access token, or null when no one is logged in. */
    private fun accessToken(): String? {
        // Without a config service, no one counts as logged in.
        val config = ModuleManager.getService(IGameSdkConfigService::class.java) ?: return null
        // Needs both a non-empty token and a non-empty uniqueId, so a token with a null uniqueId
        // still answers null.
        return config.accessToken?.takeIf { it.isNotEmpty() && !config.uniqueId.isNullOrEmpty() }
    }

    private fun notLogin() = GSDKError(ERROR_NOT_LOGIN, "please login")

    private fun notLoginResult() = RocketPayResult.newChannelErrorPayResult(ERROR_NOT_LOGIN, "please login")

    /** Answers code, message and data of the server's JSON; a failed request answers ERROR_NETWORK. */
    private fun Call<String>.answer(onAnswer: (Int, String?, JSONObject?) -> Unit) = enqueue(object : Callback<String> {
        override fun onResponse(call: Call<String>, response: SsResponse<String>) {
            val json = try {
                // A null body becomes an empty string, which org.json rejects, so it lands in the
                // catch.
                JSONObject(response.body() ?: "")
            } catch (e: Exception) {
                // A body that is not a JSON object answers ERROR_NETWORK with the HTTP status as
                // its message, for example "HTTP 502".
                return onAnswer(ERROR_NETWORK, "HTTP ${response.code()}", null)
            }
            // A JSON answer without a code also counts as ERROR_NETWORK. data is null unless it is
            // an object.
            onAnswer(json.optInt("code", ERROR_NETWORK), json.optString("message"), json.optJSONObject("data"))
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            // The transport failure's message is passed on, with no data.
            onAnswer(ERROR_NETWORK, t.message, null)
        }
    })

    companion object {
        private const val TAG = "PayService"
        // Both encryption and decryption use this transformation, so the other side must also use
        // CBC, PKCS5 padding and the 16-byte IV prefix.
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

        /** Not logged in, as the account module answers it. */
        const val ERROR_NOT_LOGIN = -109800

        /** The request did not reach the game server, or its answer was not JSON. */
        const val ERROR_NETWORK = -3000
    }
}
