/*
 * Stand-in for the game's own backend (settings, location, logs, and each module's endpoints):
 * an HTTP server on 127.0.0.1 and a free port, keeping its state in memory and answering from the
 * request and that state. Each module adds its endpoints as an Endpoints group in this folder.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

class StubGameServer : AutoCloseable {

    /** One request as a handler sees it. */
    class Call(val exchange: HttpExchange, val body: ByteArray) {
        val method: String get() = exchange.requestMethod
        val path: String get() = exchange.requestURI.path
        val query: Map<String, String> = parse(exchange.requestURI.rawQuery)
        val form: Map<String, String> by lazy { parse(String(body)) }
        val json: JSONObject by lazy { JSONObject(String(body).ifEmpty { "{}" }) }
        val clientIp: String get() = exchange.remoteAddress.address.hostAddress ?: ""
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    }

    /** An answer: a status and a JSON body, or other bytes with their headers. */
    class Reply(val status: Int, val bytes: ByteArray, val headers: Map<String, String> = JSON_HEADERS) {
        constructor(status: Int, body: String) : this(status, body.toByteArray())

        val body: String get() = String(bytes)

        companion object {
            fun ok(data: Any? = null) = Reply(200, JSONObject().put("code", 0).put("message", "success").put("data", data ?: JSONObject.NULL).toString())
            fun error(status: Int, code: Int, message: String) = Reply(status, JSONObject().put("code", code).put("message", message).toString())
        }
    }

    fun interface Endpoints {
        fun register(server: StubGameServer)
    }

    /** The server's memory, shared by the endpoint groups. */
    val state = ConcurrentHashMap<String, Any>()

    /** Every request seen, as "METHOD path", oldest first. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    private val routes = ConcurrentHashMap<String, (Call) -> Reply>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** A path ending in "/" + "*" answers every name in that folder. */
    fun route(method: String, path: String, handler: (Call) -> Reply) {
        routes["$method $path"] = handler
    }

    fun start(): StubGameServer {
        groups.forEach { it.register(this) }
        server.createContext("/") { exchange ->
            val call = Call(exchange, exchange.requestBody.readBytes())
            requests.add("${call.method} ${call.path}")
            val reply = try {
                (routes["${call.method} ${call.path}"] ?: routes["${call.method} ${call.path.substringBeforeLast('/')}/*"])
                    ?.invoke(call) ?: Reply.error(404, -404, "no route ${call.path}")
            } catch (e: Exception) {
                Reply.error(500, -500, e.toString())
            }
            val bytes = reply.bytes
            reply.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return this
    }

    override fun close() {
        server.stop(0)
    }

    companion object {
        private val JSON_HEADERS = mapOf("Content-Type" to "application/json; charset=utf-8")

        /** The endpoint groups of the modules. */
        private val groups: List<Endpoints> = listOf(
            CoreEndpoints,
            UpgradeEndpoints,
            ComplianceEndpoints,
            DownloadEndpoints,
            VideoUploadEndpoints,
            ScreenRecordEndpoints,
            RatingEndpoints,
            AccountEndpoints,
            CloudEndpoints,
            PayEndpoints,
            ProtectEndpoints,
            CloudRecordEndpoints,
            ReplayShareEndpoints,
        )

        /** Starts a server and points the SDK's config at it (see SdkApplication.loadConfig). */
        @JvmStatic
        fun startForSdk(): StubGameServer = StubGameServer().start().also {
            System.setProperty("sdk.config.gsdk_server_url", it.baseUrl)
            System.setProperty("sdk.config.bsdk_server_url", it.baseUrl)
        }

        private fun parse(raw: String?): Map<String, String> =
            raw?.split('&')?.filter { it.isNotEmpty() }?.associate {
                val parts = it.split('=', limit = 2)
                URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
            } ?: emptyMap()
    }
}
