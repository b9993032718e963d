/* Stand-in game server: the core's endpoints (remote settings, location by IP, log upload). */
package stubserver

import org.json.JSONObject

object CoreEndpoints : StubGameServer.Endpoints {
    /** Remote settings answered to every device: a JSON object under state["settings"]. */
    const val SETTINGS = "settings"

    /** Locations by client IP: a map under state["locations"]. */
    const val LOCATIONS = "locations"

    override fun register(server: StubGameServer) {
        server.route("GET", "/gsdk/settings") { call ->
            if (call.query["device_id"].isNullOrEmpty()) {
                StubGameServer.Reply.error(400, -1001, "device_id is missing")
            } else {
                StubGameServer.Reply.ok(server.state[SETTINGS] ?: JSONObject())
            }
        }
        server.route("GET", "/gsdk/location") { call ->
            @Suppress("UNCHECKED_CAST")
            val location = (server.state[LOCATIONS] as? Map<String, JSONObject>)?.get(call.clientIp)
            if (location == null) StubGameServer.Reply.error(404, -1002, "no location for ${call.clientIp}")
            else StubGameServer.Reply.ok(location)
        }
        server.route("POST", "/gsdk/log/upload") { call ->
            val file = call.query["file"] ?: return@route StubGameServer.Reply.error(400, -1001, "file is missing")
            server.state["log:$file"] = String(call.body)
            StubGameServer.Reply.ok()
        }
    }
}
