/*
 * Stand-in game server: cloud recording (gsdk/video_record/cloud_*). The server recorded the
 * battles itself; asked for a battle's highlight, it renders the battle's recording into a video
 * that takes a while, answers its progress, and then serves it as a download.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object CloudRecordEndpoints : StubGameServer.Endpoints {
    /** The battles the server recorded: battle id to the recording's bytes, under state["cloud_battles"]. */
    const val BATTLES = "cloud_battles"

    /** How long a render takes, in ms, under state["cloud_render_ms"] (1200 when unset). */
    const val RENDER_MILLIS = "cloud_render_ms"

    private const val TASKS = "cloud_tasks"
    private const val NEXT_ALIAS = "cloud_next_alias"

    const val CODE_BAD_PARAM = -1001
    const val CODE_NOT_LOGGED_IN = -1002

    class Task(
        val aliasId: String, val owner: String, val battleId: String, val videoName: String,
        val extra: String, val startMillis: Long
    )

    @Suppress("UNCHECKED_CAST")
    fun battles(server: StubGameServer): ConcurrentHashMap<String, ByteArray> =
        server.state.computeIfAbsent(BATTLES) { ConcurrentHashMap<String, ByteArray>() } as ConcurrentHashMap<String, ByteArray>

    @Suppress("UNCHECKED_CAST")
    private fun tasks(server: StubGameServer): ConcurrentHashMap<String, Task> =
        server.state.computeIfAbsent(TASKS) { ConcurrentHashMap<String, Task>() } as ConcurrentHashMap<String, Task>

    /** A role's videos belong to the player and role that asked for them. */
    private fun owner(form: Map<String, String>): String? =
        form["sdk_open_id"]?.takeIf { it.isNotEmpty() }?.let { "$it/${form["role_id"]}/${form["server_id"]}" }

    private fun notLoggedIn() = StubGameServer.Reply.error(200, CODE_NOT_LOGGED_IN, "sdk_open_id is needed")

    private fun aliasIds(form: Map<String, String>) = form["alias_ids"].orEmpty().split(',').filter { it.isNotEmpty() }

    override fun register(server: StubGameServer) {
        val renderMillis = { (server.state[RENDER_MILLIS] as? Number)?.toLong() ?: 1200L }
        // seconds until the slowest of the renders is done, at least 1
        val nextTime = { remaining: Long -> maxOf(1L, (remaining + 999) / 1000) }

        server.route("POST", "/gsdk/video_record/cloud_cut") { call ->
            val form = call.form
            owner(form) ?: return@route notLoggedIn()
            val battleId = form["battle_id"].orEmpty()
            if (!battles(server).containsKey(battleId)) {
                return@route StubGameServer.Reply.ok(JSONObject().put("is_match", 0))
            }
            // the game's highlight moments decide the cut; cloud_record hands them back
            StubGameServer.Reply.ok(
                JSONObject().put("is_match", 1)
                    .put("video_name", "${battleId}_${form["role_id"]}")
                    .put("record_extra", JSONObject().put("battle_id", battleId).put("cp_json", form["cp_json"].orEmpty()).toString())
            )
        }

        server.route("POST", "/gsdk/video_record/cloud_record") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            val battleId = form["battle_id"].orEmpty()
            val recordExtra = form["record_extra"].orEmpty()
            if (!battles(server).containsKey(battleId) || !recordExtra.startsWith("{")
                || JSONObject(recordExtra).optString("battle_id") != battleId
            ) {
                return@route StubGameServer.Reply.error(200, CODE_BAD_PARAM, "no recorded battle $battleId for this cut")
            }
            val counter = server.state.computeIfAbsent(NEXT_ALIAS) { AtomicInteger() } as AtomicInteger
            val aliasId = "cloud_${counter.incrementAndGet()}"
            tasks(server)[aliasId] = Task(aliasId, owner, battleId, "${battleId}_${form["role_id"]}",
                form["extra_info"].orEmpty(), System.currentTimeMillis())
            StubGameServer.Reply.ok(JSONObject().put("alias_id", aliasId).put("recommend_next_time", nextTime(renderMillis())))
        }

        server.route("POST", "/gsdk/video_record/cloud_status") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            val now = System.currentTimeMillis()
            val list = JSONArray()
            var pendingMillis = 0L
            for (aliasId in aliasIds(form)) {
                val task = tasks(server)[aliasId]?.takeIf { it.owner == owner } ?: continue
                val elapsed = now - task.startMillis
                val video = JSONObject().put("alias_id", aliasId).put("battle_id", task.battleId)
                    .put("video_name", task.videoName).put("extra", task.extra)
                if (elapsed < renderMillis()) {
                    pendingMillis = maxOf(pendingMillis, renderMillis() - elapsed)
                    list.put(video.put("status", 0).put("progress", elapsed * 100 / renderMillis()))
                    continue
                }
                val bytes = battles(server)[task.battleId] ?: ByteArray(0)
                val name = "$aliasId.mp4"
                server.state[DownloadEndpoints.FILE_PREFIX + name] = bytes
                val url = "${server.baseUrl}${DownloadEndpoints.FILES}/$name"
                list.put(
                    video.put("status", 1).put("progress", 100)
                        .put("aid", form["aid"]).put("vid", "v_$aliasId")
                        .put("play_url", java.util.Base64.getEncoder().encodeToString(url.toByteArray()))
                        .put("create_time", (task.startMillis / 1000).toString())
                        .put("size", bytes.size)
                        .put("md5", MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) })
                )
            }
            StubGameServer.Reply.ok(JSONObject().put("video_list", list).put("recommend_next_time", nextTime(pendingMillis)))
        }

        server.route("POST", "/gsdk/video_record/del_cloud_video") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            val ids = aliasIds(form)
            val unknown = ids.filter { tasks(server)[it]?.owner != owner }
            if (ids.isEmpty() || unknown.isNotEmpty()) {
                return@route StubGameServer.Reply.error(200, CODE_BAD_PARAM, "no cloud video $unknown")
            }
            ids.forEach {
                tasks(server).remove(it)
                server.state.remove("${DownloadEndpoints.FILE_PREFIX}$it.mp4")
            }
            StubGameServer.Reply.ok()
        }
    }
}
