/* Stand-in game server: the upgrade checks (force update V1, update platform V2). */
package stubserver

import org.json.JSONObject

object UpgradeEndpoints : StubGameServer.Endpoints {
    /**
     * The latest app version and its upgrade, a JSON object under state["upgrade_latest"]:
     * version_code, version_name, url, backup_url, text, force_update, and optionally
     * force_update_type, url_type, min_version, max_version, is_preload, package_name. With none
     * set the server has no upgrade info and answers code -10.
     */
    const val LATEST = "upgrade_latest"

    override fun register(server: StubGameServer) {
        server.route("GET", "/gsdk/forceupdate/valid") { call ->
            val latest = server.state[LATEST] as? JSONObject ?: return@route noInfo()
            val version = call.query["versionId"] ?: return@route StubGameServer.Reply.error(400, -1001, "versionId is missing")
            if (compareNames(version, latest.getString("version_name")) >= 0) {
                StubGameServer.Reply.ok()
            } else {
                StubGameServer.Reply.ok(JSONObject()
                    .put("channel_id", call.query["channelId"])
                    .put("url", latest.optString("url"))
                    .put("bak_url", latest.optString("backup_url"))
                    .put("url_type", latest.optInt("url_type"))
                    .put("text", latest.optString("text"))
                    .put("force_update", latest.optInt("force_update"))
                    .put("force_update_type", latest.optInt("force_update_type"))
                    .put("version", latest.getString("version_name"))
                    .put("min_version", latest.optString("min_version", "0"))
                    .put("max_version", latest.optString("max_version", version))
                    .put("anti_hijacking", 0))
            }
        }
        server.route("POST", "/gsdk/update_platform/valid") { call ->
            val latest = server.state[LATEST] as? JSONObject ?: return@route noInfo()
            if (call.json.getInt("version_code") >= latest.getInt("version_code")) {
                StubGameServer.Reply(200, JSONObject().put("code", 1).put("message", "no update").toString())
            } else {
                StubGameServer.Reply.ok(JSONObject()
                    .put("url", latest.optString("url"))
                    .put("backup_url", latest.optString("backup_url"))
                    .put("force_update", latest.optInt("force_update"))
                    .put("url_type", latest.optInt("url_type"))
                    .put("update_tips", latest.optString("text"))
                    .put("min_version", latest.optString("min_version", "0"))
                    .put("max_version", latest.optString("max_version", call.json.optString("version_name")))
                    .put("is_preload", latest.optBoolean("is_preload"))
                    .put("package", JSONObject()
                        .put("package_name", latest.optString("package_name"))
                        .put("target_package_version_code", latest.getInt("version_code"))
                        .put("target_package_version", latest.getString("version_name"))))
            }
        }
    }

    private fun noInfo() = StubGameServer.Reply.error(200, -10, "no upgrade info")

    /** Compares dotted version names by their numbers, e.g. "1.10" is after "1.9". */
    private fun compareNames(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }
}
