/*
 * Stand-in game server: the compliance endpoints (each user's parameters, such as the cookie
 * consent switch, and the server clock that the age gate measures ages against).
 */
package stubserver

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object ComplianceEndpoints : StubGameServer.Endpoints {
    /** Signed-in users by access token: a map token -> user id under state["access_tokens"]. */
    const val ACCESS_TOKENS = "access_tokens"

    /** Each user's parameters: user id -> (parameter name -> value) under state["user_parameters"]. */
    const val USER_PARAMETERS = "user_parameters"

    /** The server's answer to an access token it does not know. */
    const val TOKEN_INVALID = -1003

    private val logIds = AtomicLong()

    override fun register(server: StubGameServer) {
        server.route("GET", "/gsdk/misc/get_user_parameter") { call ->
            val user = userOf(server, call.query["access_token"]) ?: return@route tokenInvalid()
            val name = call.query["param_name"] ?: return@route reply(-1001, "param_name is missing", null)
            reply(0, "success", JSONObject().put(name, parameters(server, user)[name] ?: 0))
        }
        server.route("POST", "/gsdk/misc/update_user_parameter") { call ->
            val user = userOf(server, call.form["access_token"]) ?: return@route tokenInvalid()
            val name = call.form["param_name"] ?: return@route reply(-1001, "param_name is missing", null)
            val value = call.form[name]?.toIntOrNull() ?: return@route reply(-1001, "$name is missing", null)
            parameters(server, user)[name] = value
            reply(0, "success", JSONObject().put(name, value))
        }
        server.route("GET", "/gsdk/misc/server_time") { call ->
            val ip = call.clientIp
            reply(0, "success", JSONObject()
                .put("ipv4", if (ip.contains(':')) "" else ip)
                .put("ipv6", if (ip.contains(':')) ip else "")
                .put("timestamp", System.currentTimeMillis() / 1000))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun userOf(server: StubGameServer, token: String?): String? =
        token?.let { (server.state[ACCESS_TOKENS] as? Map<String, String>)?.get(it) }

    @Suppress("UNCHECKED_CAST")
    private fun parameters(server: StubGameServer, user: String): MutableMap<String, Int> {
        val all = server.state.computeIfAbsent(USER_PARAMETERS) { ConcurrentHashMap<String, MutableMap<String, Int>>() }
            as MutableMap<String, MutableMap<String, Int>>
        return all.computeIfAbsent(user) { ConcurrentHashMap() }
    }

    private fun tokenInvalid() = reply(TOKEN_INVALID, "access_token is invalid", null)

    private fun reply(code: Int, message: String, data: JSONObject?) = StubGameServer.Reply(
        200,
        JSONObject().put("code", code).put("message", message).put("log_id", "log-${logIds.incrementAndGet()}")
            .put("data", data ?: JSONObject.NULL).toString()
    )
}
