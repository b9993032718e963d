/* Stand-in game server: the rating module's settings. */
package stubserver

import org.json.JSONObject

object RatingEndpoints : StubGameServer.Endpoints {
    /** The rating settings ({"title": ...}), a JSON object under state["rating"]. */
    const val RATING = "rating"

    override fun register(server: StubGameServer) {
        server.route("GET", "/gsdk/rating/config") {
            val config = server.state[RATING] as? JSONObject
            if (config == null) StubGameServer.Reply.error(404, -1004, "no rating settings")
            else StubGameServer.Reply.ok(config)
        }
    }
}
