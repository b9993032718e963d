/* Stand-in server of the game-protect SDK: it takes the SDK's reports and answers those it holds. */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.Base64

object ProtectEndpoints : StubGameServer.Endpoints {
    /** The reports taken, per device id: a map (did → list of bodies) under state["protect_reports"]. */
    const val REPORTS = "protect_reports"

    override fun register(server: StubGameServer) {
        server.route("POST", "/gameprotect/report") { call ->
            val did = call.query["did"]
            if (did.isNullOrEmpty()) return@route StubGameServer.Reply.error(400, -1001, "did is missing")
            if (call.body.isEmpty()) return@route StubGameServer.Reply.error(400, -1001, "empty report")
            val count = synchronized(server.state) {
                reports(server).getOrPut(did) { mutableListOf() }.run { add(call.body); size }
            }
            StubGameServer.Reply.ok(JSONObject().put("count", count))
        }
        server.route("GET", "/gameprotect/reports") { call ->
            val did = call.query["did"]
            if (did.isNullOrEmpty()) return@route StubGameServer.Reply.error(400, -1001, "did is missing")
            val bodies = synchronized(server.state) { reports(server)[did]?.toList() ?: emptyList() }
            val list = JSONArray()
            bodies.forEach { list.put(Base64.getEncoder().encodeToString(it)) }
            StubGameServer.Reply.ok(JSONObject().put("count", bodies.size).put("reports", list))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun reports(server: StubGameServer): MutableMap<String, MutableList<ByteArray>> =
        server.state.getOrPut(REPORTS) { mutableMapOf<String, MutableList<ByteArray>>() } as MutableMap<String, MutableList<ByteArray>>
}
