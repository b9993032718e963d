/*
 * Stand-in game server: the pay endpoints. The goods on sale per game server (state["pay_goods"], a
 * JSONObject: server id -> JSONArray of product_list items), the orders (state["pay_orders"]) and
 * each user's minors' pay limits (state["pay_minor_limits"]). An order is delivered only when the
 * store's own check (BillingStore.verify) knows the purchase token, for that order and product; a
 * token is delivered once. Order parameters come encrypted, and the pay info goes back encrypted,
 * with the key both sides make from the user's access token.
 */
package stubserver

import billing.BillingStore
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object PayEndpoints : StubGameServer.Endpoints {
    const val GOODS = "pay_goods"
    const val ORDERS = "pay_orders"
    const val MINOR_LIMITS = "pay_minor_limits"

    const val PARAMS_MISSING = -1001
    const val TOKEN_INVALID = -1003
    const val NO_SUCH_PRODUCT = -5001
    const val NO_SUCH_ORDER = -5002
    const val NOT_VERIFIED = -5003

    class Order(val orderId: String, val userId: String, val productId: String, val roleId: String?, val serverId: String?) {
        /** The purchase token it was delivered for; null while unpaid. */
        @Volatile var deliveredToken: String? = null
        @Volatile var extraInfo: String? = null
    }

    private val orderIds = AtomicLong(1)

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun orders(server: StubGameServer) =
        server.state.computeIfAbsent(ORDERS) { ConcurrentHashMap<String, Order>() } as MutableMap<String, Order>

    override fun register(server: StubGameServer) {
        server.route("GET", "/gsdk/pay/goods") { call ->
            userOf(server, call.query["access_token"]) ?: return@route tokenInvalid()
            val goods = (server.state[GOODS] as? JSONObject)?.optJSONArray(call.query["server_id"] ?: "") ?: JSONArray()
            reply(0, "success", JSONObject().put("product_list", goods))
        }
        server.route("POST", "/gsdk/pay/order/create") { call ->
            val token = call.form["access_token"]
            val user = userOf(server, token) ?: return@route tokenInvalid()
            val params = JSONObject(String(crypt(Cipher.DECRYPT_MODE, token!!, Base64.getDecoder().decode(call.form["data"] ?: ""))))
            val productId = params.optString("product_id")
            val serverId = params.optString("server_id")
            val goods = (server.state[GOODS] as? JSONObject)?.optJSONArray(serverId)
            val item = (0 until (goods?.length() ?: 0)).map { goods!!.getJSONObject(it) }.firstOrNull { it.optString("product_id") == productId }
                ?: return@route reply(NO_SUCH_PRODUCT, "no product $productId on server $serverId")
            val order = Order("order-${orderIds.getAndIncrement()}", user, productId, params.optString("role_id"), serverId)
            order.extraInfo = params.optString("extra_info")
            orders(server)[order.orderId] = order
            val payInfo = JSONObject().put("order_id", order.orderId).put("product_id", productId)
                .put("price", item.optLong("price")).put("currency", item.optString("currency"))
            reply(0, "success", JSONObject().put("pay_info",
                Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, token, payInfo.toString().toByteArray()))))
        }
        server.route("POST", "/gsdk/pay/notify") { call ->
            val user = userOf(server, call.form["access_token"]) ?: return@route tokenInvalid()
            val order = orders(server)[call.form["order_id"]]?.takeIf { it.userId == user && it.productId == call.form["product_id"] }
                ?: return@route reply(NO_SUCH_ORDER, "no such order")
            val token = call.form["purchase_token"]
            val purchase = BillingStore.verify(token)
            if (purchase == null || purchase.orderId != order.orderId || purchase.productId != order.productId ||
                order.deliveredToken.let { it != null && it != token }) {
                return@route reply(NOT_VERIFIED, "the purchase is not verified")
            }
            order.deliveredToken = token
            call.form["extra_info"]?.let { order.extraInfo = it }
            reply(0, "success", JSONObject().put("order_id", order.orderId).put("product_id", order.productId))
        }
        server.route("POST", "/gsdk/pay/rewards/receive") { call ->
            val user = userOf(server, call.form["access_token"]) ?: return@route tokenInvalid()
            val token = call.form["purchase_token"]
            val purchase = BillingStore.verify(token)
            if (purchase == null || purchase.orderId != null || purchase.productId != call.form["product_id"] ||
                orders(server).values.any { it.deliveredToken == token }) {
                return@route reply(NOT_VERIFIED, "the reward is not verified")
            }
            val order = Order("order-${orderIds.getAndIncrement()}", user, purchase.productId, call.form["role_id"], call.form["server_id"])
            order.deliveredToken = token
            orders(server)[order.orderId] = order
            reply(0, "success", JSONObject().put("order_id", order.orderId).put("product_id", order.productId))
        }
        server.route("POST", "/gsdk/pay/minors/limit/set") { call ->
            val user = userOf(server, call.form["access_token"]) ?: return@route tokenInvalid()
            val type = call.form["type"] ?: return@route reply(PARAMS_MISSING, "type is missing")
            val value = call.form["value"] ?: return@route reply(PARAMS_MISSING, "value is missing")
            minorLimits(server, user)[type] = value
            reply(0, "success", JSONObject().put("type", type).put("value", value))
        }
        server.route("GET", "/gsdk/pay/minors/limit/get") { call ->
            val user = userOf(server, call.query["access_token"]) ?: return@route tokenInvalid()
            val type = call.query["type"] ?: return@route reply(PARAMS_MISSING, "type is missing")
            reply(0, "success", JSONObject().put("type", type).put("value", minorLimits(server, user)[type] ?: ""))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun userOf(server: StubGameServer, token: String?): String? =
        token?.let { (server.state[AccountEndpoints.ACCESS_TOKENS] as? Map<String, String>)?.get(it) }

    @Suppress("UNCHECKED_CAST")
    private fun minorLimits(server: StubGameServer, user: String): MutableMap<String, String> {
        val all = server.state.computeIfAbsent(MINOR_LIMITS) { ConcurrentHashMap<String, MutableMap<String, String>>() }
            as MutableMap<String, MutableMap<String, String>>
        return all.computeIfAbsent(user) { ConcurrentHashMap() }
    }

    /** AES/CBC with the key made from the access token; the IV goes before the cipher text. */
    private fun crypt(mode: Int, accessToken: String, bytes: ByteArray): ByteArray {
        val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(accessToken.toByteArray()).copyOf(16), "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        if (mode == Cipher.DECRYPT_MODE) {
            cipher.init(mode, key, IvParameterSpec(bytes, 0, 16))
            return cipher.doFinal(bytes, 16, bytes.size - 16)
        }
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        cipher.init(mode, key, IvParameterSpec(iv))
        return iv + cipher.doFinal(bytes)
    }

    private fun tokenInvalid() = reply(TOKEN_INVALID, "access_token is invalid")

    private fun reply(code: Int, message: String, data: JSONObject? = null) = StubGameServer.Reply(200,
        JSONObject().put("code", code).put("message", message).put("data", data ?: JSONObject.NULL).toString())
}
