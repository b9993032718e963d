/* Stand-in game server: the note a player's replay share leaves (POST /gsdk/video_record/share). */
package stubserver

import org.json.JSONObject
import java.util.Collections

object ReplayShareEndpoints : StubGameServer.Endpoints {
    /** Each share noted, as {sdk_open_id, role_id, server_id}, oldest first, under state["replay_shares"]. */
    const val SHARES = "replay_shares"

    @Suppress("UNCHECKED_CAST")
    fun shares(server: StubGameServer): MutableList<JSONObject> =
        server.state.computeIfAbsent(SHARES) { Collections.synchronizedList(ArrayList<JSONObject>()) } as MutableList<JSONObject>

    override fun register(server: StubGameServer) {
        server.route("POST", "/gsdk/video_record/share") { call ->
            val form = call.form
            if (form["sdk_open_id"].isNullOrEmpty()) {
                return@route StubGameServer.Reply.error(200, CloudRecordEndpoints.CODE_NOT_LOGGED_IN, "sdk_open_id is needed")
            }
            shares(server).add(JSONObject().put("sdk_open_id", form["sdk_open_id"])
                .put("role_id", form["role_id"].orEmpty()).put("server_id", form["server_id"].orEmpty()))
            StubGameServer.Reply.ok()
        }
    }
}
