/*
 * Stand-in for the store's billing service (Google Play billing, or a channel's own store) that the
 * pay module buys through. There is no store here: its catalogue is what a test lists
 * (addProduct), a purchase flow ends unpaid (UNPAID) unless a test's own call has said that the
 * user pays (payNext), and a purchase made outside a flow (a pending payment that went through
 * later, a reward) is owned only when a test adds it (addPurchase). Owned purchases stay until
 * consumed; verify is the store's server-side check of a purchase token, which the game server
 * asks.
 */
package billing

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object BillingStore {
    const val OK = 0
    const val UNPAID = 1
    const val SERVICE_UNAVAILABLE = 2
    const val ITEM_UNAVAILABLE = 4
    const val ITEM_NOT_OWNED = 8

    class Product(val productId: String, val price: String, val priceAmountMicros: Long, val currency: String)

    /** orderId: the order the purchase was made for; null for one made outside the game's orders. */
    class Purchase(val productId: String, val orderId: String?, val purchaseToken: String)

    class Answer<T>(val code: Int, val message: String, val result: T?)

    private val catalogue = ConcurrentHashMap<String, Product>()
    private val paying: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val owned = CopyOnWriteArrayList<Purchase>()
    private val issued = ConcurrentHashMap<String, Purchase>()

    @Volatile
    var connected = false
        private set

    /** The store's console: a product on sale. */
    @JvmStatic
    fun addProduct(productId: String, price: String, priceAmountMicros: Long, currency: String) {
        catalogue[productId] = Product(productId, price, priceAmountMicros, currency)
    }

    /** The user pays in the next purchase flow of this product. */
    @JvmStatic
    fun payNext(productId: String) {
        paying.add(productId)
    }

    /** A purchase the user owns without a flow here: an order's payment that completed later, or a reward. */
    @JvmStatic
    fun addPurchase(productId: String, orderId: String?): Purchase = issue(productId, orderId)

    fun connect(context: Context) {
        connected = true
    }

    fun queryProducts(productIds: List<String>): Answer<List<Product>> =
        if (!connected) unavailable() else Answer(OK, "ok", productIds.mapNotNull { catalogue[it] })

    /** The purchase screen for a product, bought for the game's order orderId. */
    fun launchPurchase(context: Context, productId: String, orderId: String): Answer<Purchase> = when {
        !connected -> unavailable()
        !catalogue.containsKey(productId) -> Answer(ITEM_UNAVAILABLE, "item unavailable", null)
        !paying.remove(productId) -> Answer(UNPAID, "the purchase was not paid", null)
        else -> Answer(OK, "ok", issue(productId, orderId))
    }

    fun ownedPurchases(): Answer<List<Purchase>> = if (!connected) unavailable() else Answer(OK, "ok", ArrayList(owned))

    fun consume(purchaseToken: String): Int =
        if (owned.removeIf { it.purchaseToken == purchaseToken }) OK else ITEM_NOT_OWNED

    /** The store server's check: the purchase this token was issued for, or null. */
    @JvmStatic
    fun verify(purchaseToken: String?): Purchase? = purchaseToken?.let { issued[it] }

    private fun issue(productId: String, orderId: String?): Purchase {
        val purchase = Purchase(productId, orderId, UUID.randomUUID().toString())
        issued[purchase.purchaseToken] = purchase
        owned.add(purchase)
        return purchase
    }

    private fun <T> unavailable() = Answer<T>(SERVICE_UNAVAILABLE, "the store is not connected", null)
}
