/*
 * Stand-in game server: the account (sign-in) service and its identity check. Users, their tokens,
 * visitors, bound accounts, email, account and succession codes live in memory (state["accounts"]);
 * each login gives new tokens, and the access tokens of logged-in users are also kept under
 * state["access_tokens"] (token -> user id) for the other endpoint groups.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import thirdparty.SignInProviders
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object AccountEndpoints : StubGameServer.Endpoints {
    const val ACCOUNTS = "accounts"
    const val ACCESS_TOKENS = "access_tokens"

    const val GUEST = 1
    const val EMAIL = 17

    class User(val userId: Long, val userType: Int, val nickname: String) {
        var token: String? = null
        var accessToken: String? = null
        val sdkOpenId = "open-$userId"
        /** Ways to log in: (user type, provider user id); a guest's id is its client UUID. */
        val connects = mutableListOf<Pair<Int, String>>()
        var verified = false
        var activated = false
        var emailPassword: String? = null
        var accountCode: String? = null
        var accountPassword: String? = null
        var successionCode: String? = null
        var successionPassword: String? = null
    }

    class Accounts {
        val users = ConcurrentHashMap<Long, User>()
        /** The last code mailed to each address. */
        val emailCodes = ConcurrentHashMap<String, String>()
        /** Remote-device tickets that logged-in devices made: ticket -> user id. */
        val tickets = ConcurrentHashMap<String, Long>()
        /** Devices whose ticket was verified: device id -> user id. */
        val remoteLogins = ConcurrentHashMap<String, Long>()
        /** The activation codes the game handed out, each good once. */
        val activationCodes: MutableSet<String> = ConcurrentHashMap.newKeySet()
        private val nextId = AtomicLong(700001)

        fun byToken(token: String?) = token?.let { t -> users.values.firstOrNull { it.token == t } }

        fun byConnect(type: Int, puid: String) = users.values.firstOrNull { u -> u.connects.any { it == type to puid } }

        fun create(type: Int, puid: String): User {
            val id = nextId.getAndIncrement()
            return User(id, type, "user$id").also { it.connects.add(type to puid); users[id] = it }
        }
    }

    @JvmStatic
    fun accounts(server: StubGameServer) = server.state.computeIfAbsent(ACCOUNTS) { Accounts() } as Accounts

    @Suppress("UNCHECKED_CAST")
    private fun accessTokens(server: StubGameServer) =
        server.state.computeIfAbsent(ACCESS_TOKENS) { ConcurrentHashMap<String, String>() } as MutableMap<String, String>

    private fun reply(code: Int, message: String, data: JSONObject? = null) = StubGameServer.Reply(200,
        JSONObject().put("code", code).put("message", message).put("data", data ?: JSONObject.NULL).toString())

    private fun ok(data: JSONObject? = null) = reply(0, "success", data)

    private fun params(call: StubGameServer.Call) = if (call.method == "GET") call.query else call.form

    private fun userData(user: User) = JSONObject()
        .put("user_id", user.userId).put("user_type", user.userType).put("nickname", user.nickname)
        .put("token", user.token).put("access_token", user.accessToken).put("sdk_open_id", user.sdkOpenId)
        .put("is_verified", user.verified).put("has_password", user.accountPassword != null)
        .put("connect_infos", JSONArray(user.connects.map { JSONObject().put("user_type", it.first).put("puid", it.second) }))

    /** A login: new tokens for the user. */
    private fun login(server: StubGameServer, user: User): StubGameServer.Reply {
        user.accessToken?.let { accessTokens(server).remove(it) }
        user.token = "tk-${user.userId}-${System.nanoTime()}"
        user.accessToken = "at-${user.userId}-${System.nanoTime()}"
        accessTokens(server)[user.accessToken!!] = user.userId.toString()
        return ok(userData(user))
    }

    /** A third party's account, when its provider token is good. */
    private fun provider(p: Map<String, String>): Pair<Int, String>? {
        val type = p["login_type"]?.toIntOrNull() ?: return null
        val puid = p["puid"] ?: return null
        return if (p["access_token"] == SignInProviders.tokenFor(puid)) type to puid else null
    }

    private fun withUser(server: StubGameServer, call: StubGameServer.Call, block: (User, Map<String, String>) -> StubGameServer.Reply) =
        params(call).let { p -> accounts(server).byToken(p["token"])?.let { block(it, p) } ?: reply(-1003, "token is invalid") }

    override fun register(server: StubGameServer) {
        server.route("POST", "/sdk/account/login") { call ->
            val p = call.form
            val accounts = accounts(server)
            val user = when {
                p["token"] != null -> accounts.byToken(p["token"]) ?: return@route reply(-1003, "token is invalid")
                p["scene"] == "remote_device_login" -> accounts.remoteLogins.remove(call.query["device_id"] ?: "")?.let { accounts.users[it] }
                    ?: return@route reply(-1012, "no verified ticket for this device")
                p["login_type"] == GUEST.toString() -> {
                    val uuid = p["uuid"] ?: return@route reply(-1001, "uuid is missing")
                    accounts.byConnect(GUEST, uuid) ?: accounts.create(GUEST, uuid)
                }
                else -> {
                    val (type, puid) = provider(p) ?: return@route reply(-1001, "no valid sign-in")
                    accounts.byConnect(type, puid) ?: accounts.create(type, puid)
                }
            }
            login(server, user)
        }
        server.route("POST", "/sdk/account/logout") { call ->
            withUser(server, call) { user, _ ->
                user.accessToken?.let { accessTokens(server).remove(it) }
                user.token = null
                user.accessToken = null
                ok()
            }
        }
        server.route("POST", "/sdk/account/bind") { call ->
            withUser(server, call) { user, p ->
                val way = if (p["login_type"] == EMAIL.toString()) {
                    val email = p["email"] ?: return@withUser reply(-1001, "email is missing")
                    p["email_password"] ?: return@withUser reply(-1001, "email_password is missing")
                    EMAIL to email
                } else {
                    provider(p) ?: return@withUser reply(-1001, "no valid sign-in")
                }
                if (accounts(server).byConnect(way.first, way.second) != null || user.connects.any { it.first == way.first }) {
                    return@withUser reply(-1013, "already bound")
                }
                if (way.first == EMAIL) user.emailPassword = p["email_password"]
                user.connects.add(way)
                ok(userData(user))
            }
        }
        server.route("POST", "/sdk/account/unbind") { call ->
            withUser(server, call) { user, p ->
                val type = p["login_type"]?.toIntOrNull()
                when {
                    user.connects.none { it.first == type } -> reply(-1014, "not bound")
                    user.connects.size == 1 -> reply(-1016, "the last way to log in stays")
                    else -> {
                        user.connects.removeAll { it.first == type }
                        ok(userData(user))
                    }
                }
            }
        }
        server.route("POST", "/sdk/account/rebind") { call ->
            withUser(server, call) { user, p ->
                val origin = p["origin_login_type"]?.toIntOrNull()
                val way = provider(p) ?: return@withUser reply(-1001, "no valid sign-in")
                when {
                    user.connects.none { it.first == origin } -> reply(-1014, "not bound")
                    accounts(server).byConnect(way.first, way.second) != null -> reply(-1013, "already bound")
                    else -> {
                        user.connects.removeAll { it.first == origin }
                        user.connects.add(way)
                        ok(userData(user))
                    }
                }
            }
        }
        server.route("POST", "/sdk/account/guest/release") { call ->
            withUser(server, call) { user, _ ->
                if (user.userType != GUEST) return@withUser reply(-1017, "not a guest")
                accounts(server).users.remove(user.userId)
                user.accessToken?.let { accessTokens(server).remove(it) }
                ok()
            }
        }
        server.route("POST", "/sdk/account/email/send_code") { call ->
            val email = call.form["email"] ?: return@route reply(-1001, "email is missing")
            accounts(server).emailCodes[email] = (100000 + (Math.random() * 900000).toInt()).toString()
            ok()
        }
        server.route("POST", "/sdk/account/email/set_password") { call ->
            val p = call.form
            val email = p["email"] ?: return@route reply(-1001, "email is missing")
            val password = p["password"] ?: return@route reply(-1001, "password is missing")
            val accounts = accounts(server)
            if (p["code"] == null || accounts.emailCodes[email] != p["code"]) return@route reply(-1012, "wrong code")
            val user = accounts.byConnect(EMAIL, email)
            when (p["business_type"]) {
                "1" -> if (user != null) return@route reply(-1013, "already registered") else accounts.create(EMAIL, email).emailPassword = password
                "2" -> user?.let { it.emailPassword = password } ?: return@route reply(-1010, "no such account")
                else -> return@route reply(-1001, "business_type is wrong")
            }
            accounts.emailCodes.remove(email)
            ok()
        }
        server.route("POST", "/sdk/account/email/login") { call ->
            val user = accounts(server).byConnect(EMAIL, call.form["email"] ?: "") ?: return@route reply(-1010, "no such account")
            if (user.emailPassword != call.form["password"]) reply(-1011, "wrong password") else login(server, user)
        }
        server.route("POST", "/sdk/account/succession_code/save") { call ->
            withUser(server, call) { user, p ->
                val password = p["password"] ?: return@withUser reply(-1001, "password is missing")
                when (p["action"]) {
                    "create" -> if (user.successionCode != null) return@withUser reply(-1013, "already created")
                        else user.successionCode = "SC${user.userId}"
                    "change" -> if (user.successionCode == null) return@withUser reply(-1010, "no succession code")
                    else -> return@withUser reply(-1001, "action is wrong")
                }
                user.successionPassword = password
                ok(JSONObject().put("succession_code", user.successionCode).put("expire_time", System.currentTimeMillis() / 1000 + 30 * 86400))
            }
        }
        server.route("GET", "/sdk/account/succession_code/query") { call ->
            withUser(server, call) { user, _ ->
                user.successionCode?.let { ok(JSONObject().put("succession_code", it)) } ?: reply(-1010, "no succession code")
            }
        }
        server.route("POST", "/sdk/account/succession_code/login") { call ->
            val user = accounts(server).users.values.firstOrNull { it.successionCode != null && it.successionCode == call.form["succession_code"] }
                ?: return@route reply(-1010, "no such code")
            if (user.successionPassword != call.form["password"]) reply(-1011, "wrong password") else login(server, user)
        }
        server.route("POST", "/sdk/account/activation_code/verify") { call ->
            withUser(server, call) { user, p ->
                if (!accounts(server).activationCodes.remove(p["activation_code"])) return@withUser reply(-1012, "wrong activation code")
                user.activated = true
                ok(userData(user))
            }
        }
        server.route("POST", "/sdk/account/account_code/create") { call ->
            withUser(server, call) { user, p ->
                if (user.accountCode != null) return@withUser reply(-1013, "already created")
                user.accountCode = "AC${user.userId}"
                user.accountPassword = p["password"]
                ok(JSONObject().put("account_code", user.accountCode).put("has_password", user.accountPassword != null))
            }
        }
        server.route("GET", "/sdk/account/account_code/query") { call ->
            withUser(server, call) { user, _ ->
                user.accountCode?.let { ok(JSONObject().put("account_code", it).put("has_password", user.accountPassword != null)) }
                    ?: reply(-1010, "no account code")
            }
        }
        server.route("POST", "/sdk/account/account_code/password/change") { call ->
            withUser(server, call) { user, p ->
                when {
                    user.accountCode == null -> reply(-1010, "no account code")
                    user.accountPassword != null && user.accountPassword != p["origin_password"] -> reply(-1011, "wrong password")
                    else -> {
                        user.accountPassword = p["password"]
                        ok(JSONObject().put("account_code", user.accountCode).put("has_password", user.accountPassword != null))
                    }
                }
            }
        }
        server.route("POST", "/sdk/account/account_code/login") { call ->
            val user = accounts(server).users.values.firstOrNull { it.accountCode != null && it.accountCode == call.form["account_code"] }
                ?: return@route reply(-1010, "no such account code")
            if (user.accountPassword == null || user.accountPassword != call.form["password"]) reply(-1011, "wrong password") else login(server, user)
        }
        server.route("POST", "/sdk/account/remote_device/verify") { call ->
            val userId = accounts(server).tickets.remove(call.form["verify_ticket"] ?: "")
            val device = call.form["device_id"]
            if (userId == null || device.isNullOrEmpty()) {
                StubGameServer.Reply(200, JSONObject().put("message", "error")
                    .put("data", JSONObject().put("error_code", -1012).put("description", "the ticket is not valid")).toString())
            } else {
                accounts(server).remoteLogins[device] = userId
                StubGameServer.Reply(200, JSONObject().put("message", "success").put("data", JSONObject()).toString())
            }
        }
        server.route("GET", "/gsdk/account/sdk_open_id") { call ->
            if (accessTokens(server)[call.query["access_token"] ?: ""] == null) return@route reply(-1003, "access_token is invalid")
            val user = call.query["user_id"]?.toLongOrNull()?.let { accounts(server).users[it] } ?: return@route reply(-1010, "no such user")
            ok(JSONObject().put("sdk_open_id", user.sdkOpenId))
        }
        server.route("GET", "/sdk/account/identity/info") { call ->
            val token = call.query["token"] ?: return@route reply(-1001, "token is missing")
            val user = accounts(server).byToken(token) ?: return@route reply(-1003, "token is invalid")
            ok(JSONObject().put("is_verified", user.verified))
        }
    }
}
