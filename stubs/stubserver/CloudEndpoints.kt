/* Stand-in game server: the cloud config, the JSON object under state["cloud_config"] (empty when unset). */
package stubserver

import org.json.JSONObject

object CloudEndpoints : StubGameServer.Endpoints {
    const val CLOUD_CONFIG = "cloud_config"

    override fun register(server: StubGameServer) {
        server.route("GET", "/gsdk/cloud/config") { _ ->
            StubGameServer.Reply.ok(server.state[CLOUD_CONFIG] ?: JSONObject())
        }
    }
}
