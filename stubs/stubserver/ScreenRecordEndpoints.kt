/*
 * Stand-in game server: the highlight processing of screen recordings (gsdk/video_record/...).
 * The game's cp_json names the key moments of a recording; the server cuts the recording there,
 * names the upload host (this server, VideoUploadEndpoints' /vcloud/upload), makes the highlight
 * video from the uploaded clips (or pictures, or the activity's data), one step further at each
 * status poll, and keeps the players' videos for the lists, share info and delete. The video editor
 * licence (ve_token) is never handed out; its material (local/resource) is the newest zip held.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object ScreenRecordEndpoints : StubGameServer.Endpoints {
    /** While state[HOLD] is true, status polls leave every job in progress. */
    const val HOLD = "sr_hold"

    /** A job is done at this status poll. */
    const val POLLS_TO_DONE = 2

    const val CODE_BAD_PARAM = -1001
    const val CODE_NOT_LOGGED_IN = -1002
    const val CODE_NOT_CONFIGURED = -5002

    private const val PATH = "/gsdk/video_record"
    private const val CUTS = "sr_cuts"
    private const val JOBS = "sr_jobs"
    private const val VIDEOS = "sr_videos"
    private const val NEXT = "sr_next"
    private const val MATERIALS = "sr_materials"

    /** A recording cut at its key moments (or its picked pictures): alias id, owner, round. */
    class Cut(val aliasId: String, val owner: String, val roundId: String, val shareId: String, val extra: String)

    /** A highlight being made from uploaded material, polled by upload id. */
    class Job(val uploadId: String, val cut: Cut, val type: Int, val bytes: ByteArray) {
        @Volatile var polls = 0
    }

    /** A player's cloud video. */
    class Video(val cut: Cut, val vid: String, val type: Int, val url: String, val md5: String, val createTime: Long) {
        @Volatile var saved = false
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> map(server: StubGameServer, key: String): ConcurrentHashMap<String, T> =
        server.state.computeIfAbsent(key) { ConcurrentHashMap<String, T>() } as ConcurrentHashMap<String, T>

    /** The players' cloud videos by alias id. */
    fun videos(server: StubGameServer): ConcurrentHashMap<String, Video> = map(server, VIDEOS)

    /** The video editor's material zips by their time stamp; local/resource names the newest. */
    @Suppress("UNCHECKED_CAST")
    fun materials(server: StubGameServer): ConcurrentHashMap<Long, ByteArray> =
        server.state.computeIfAbsent(MATERIALS) { ConcurrentHashMap<Long, ByteArray>() } as ConcurrentHashMap<Long, ByteArray>

    private fun next(server: StubGameServer): Int =
        (server.state.computeIfAbsent(NEXT) { AtomicInteger() } as AtomicInteger).incrementAndGet()

    private fun reply(code: Int, message: String, data: Any? = null) = StubGameServer.Reply(
        200, JSONObject().put("code", code).put("message", message)
            .put("log_id", "log_${System.nanoTime()}").put("data", data ?: JSONObject()).toString()
    )

    private fun ok(data: Any? = null) = reply(0, "success", data)

    private fun owner(params: Map<String, String>): String? =
        params["sdk_open_id"]?.takeIf { it.isNotEmpty() }?.let { "$it/${params["role_id"]}/${params["server_id"]}" }

    /** The video is the asking player's, of the role and server the request names (if it does). */
    private fun mine(video: Video, params: Map<String, String>): Boolean {
        val (id, role, zone) = video.cut.owner.split('/')
        return id == params["sdk_open_id"] && (params["role_id"] ?: role) == role && (params["server_id"] ?: zone) == zone
    }

    private fun notLoggedIn() = reply(CODE_NOT_LOGGED_IN, "sdk_open_id is needed")

    private fun json(text: String?): JSONObject? =
        text?.takeIf { it.trim().startsWith("{") }?.let { runCatching { JSONObject(it) }.getOrNull() }

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    /** The upload settings of the uploaders: this server is the upload host. */
    private fun uploadSign(call: StubGameServer.Call, token: String) = JSONObject()
        .put("authorization", token)
        .put("host_name", call.header("Host"))
        .put("user_key", "uk_$token")
        .put("slice_size", 64 * 1024)
        .put("slice_retry_count", 2)
        .put("slice_timeout", 40)
        .put("file_retry_count", 1)
        .put("socket_number", 1)
        .put("max_fail_time", 30)
        .put("enable_https", 0)
        .put("sts_auth", JSONObject().put("host_name", call.header("Host"))
            .put("access_key_id", "ak_$token").put("secret_access_key", "sk_$token")
            .put("session_token", token).put("service_id", "images").put("space_name", "replays"))

    /** A highlight range: the key moment's name and seconds, kept within the recording. */
    private fun range(moment: JSONObject, aliasId: String, durationSec: Double?): JSONObject? {
        val name = moment.optString("name")
        val start = maxOf(0.0, moment.optDouble("start", 0.0))
        val end = moment.optDouble("end", 0.0).let { if (durationSec != null) minOf(it, durationSec) else it }
        if (name.isEmpty() || end <= start) return null
        return JSONObject().put("unique_name", name).put("st_time", start).put("ed_time", end)
            .put("highlight_name", name).put("alias_id", aliasId)
    }

    private fun videoEntry(video: Video) = JSONObject()
        .put("aid", video.cut.aliasId).put("vid", video.vid).put("share_id", video.cut.shareId)
        .put("url", Base64.getEncoder().encodeToString(video.url.toByteArray()))
        .put("round_id", video.cut.roundId).put("video_type", video.type).put("cover", "")
        .put("template_extra", video.cut.extra).put("video_md5", video.md5)

    override fun register(server: StubGameServer) {
        server.route("POST", "$PATH/upload_sign") { call ->
            owner(call.form) ?: return@route notLoggedIn()
            ok(uploadSign(call, "tk_${next(server)}"))
        }
        server.route("POST", "$PATH/pic_upload_sign") { call ->
            owner(call.form) ?: return@route notLoggedIn()
            ok(uploadSign(call, "tk_${next(server)}"))
        }

        // the VE licence is the game's purchase: this server has none to give
        server.route("GET", "$PATH/ve_token") { call ->
            owner(call.query) ?: return@route notLoggedIn()
            reply(CODE_NOT_CONFIGURED, "no video editor licence configured")
        }

        // the video editor's material: the newest zip, served as a download
        server.route("GET", "$PATH/local/resource") { call ->
            owner(call.query) ?: return@route notLoggedIn()
            val stamp = materials(server).keys.maxOrNull() ?: return@route reply(CODE_NOT_CONFIGURED, "no editor material")
            val zip = materials(server).getValue(stamp)
            val name = "ve_res_$stamp.zip"
            server.state[DownloadEndpoints.FILE_PREFIX + name] = zip
            ok(JSONObject().put("url", "${server.baseUrl}${DownloadEndpoints.FILES}/$name").put("timestamp", stamp).put("size", zip.size))
        }

        val cut = { call: StubGameServer.Call ->
            val form = call.form
            val owner = owner(form)
            val cp = json(form["cp_json"])
            if (owner == null) {
                notLoggedIn()
            } else if (cp == null) {
                reply(CODE_BAD_PARAM, "cp_json is no JSON object")
            } else {
                val n = next(server)
                val aliasId = "sr_$n"
                val extra = form["extra_info"].orEmpty()
                map<Cut>(server, CUTS)[aliasId] = Cut(aliasId, owner, form["round_id"].orEmpty(), "share_$n", extra)
                val durationSec = form["video_duration"]?.toDoubleOrNull()?.div(1000)
                val moments = cp.optJSONArray("key_moments") ?: JSONArray()
                val ranges = JSONArray()
                for (i in 0 until moments.length()) {
                    moments.optJSONObject(i)?.let { range(it, aliasId, durationSec) }?.let { ranges.put(it) }
                }
                val data = JSONObject().put("alias_id", aliasId).put("share_id", "share_$n").put("extra", extra)
                when (form["ailab_process_type"]) {
                    "0" -> data.put("cut_info_list", ranges)
                    // a collection's parts are also the clips to upload
                    "3" -> data.put("cut_info_list", ranges).put("upload_remote_info_list", ranges)
                    "1" -> data.put("patterns", ranges).put(
                        "templates", JSONArray().put(
                            JSONObject().put("width", form["video_width"]?.toIntOrNull() ?: 0)
                                .put("height", form["video_height"]?.toIntOrNull() ?: 0).put("extra", extra)
                                .put("template", JSONObject().put("sdk_version", 1).toString())
                        )
                    )
                }
                ok(data)
            }
        }
        server.route("POST", "$PATH/cut", cut)
        server.route("POST", "$PATH/local/cut_info", cut)

        // the pictures the game offers in cp_json: up to three are picked
        server.route("POST", "$PATH/pic_cut") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            val offered = json(form["cp_json"])?.optJSONArray("pictures")
                ?: return@route reply(CODE_BAD_PARAM, "cp_json names no pictures")
            val n = next(server)
            val aliasId = "sr_$n"
            map<Cut>(server, CUTS)[aliasId] = Cut(aliasId, owner, form["round_id"].orEmpty(), "share_$n", form["extra_info"].orEmpty())
            val picked = JSONArray()
            for (i in 0 until minOf(3, offered.length())) picked.put(JSONObject().put("pic_name", offered.optString(i)))
            ok(
                JSONObject().put("choose_pics", picked).put("alias_id", aliasId).put("match_success", picked.length() > 0)
                    .put("match_info", JSONObject().put("alias_id", aliasId).put("pics", picked.length()).toString())
            )
        }

        val newJob = { cut: Cut, type: Int, bytes: ByteArray ->
            val job = Job("up_${next(server)}", cut, type, bytes)
            map<Job>(server, JOBS)[job.uploadId] = job
            ok(JSONObject().put("ret_code", 1).put("upload_id", job.uploadId))
        }

        // the clips uploaded for a cut: the highlight is made of them, in the order given
        server.route("POST", "$PATH/fragments") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            val cut = map<Cut>(server, CUTS)[form["alias_id"]]?.takeIf { it.owner == owner }
                ?: return@route reply(CODE_BAD_PARAM, "no cut ${form["alias_id"]}")
            val infos = runCatching { JSONArray(form["video_infos"]) }.getOrNull()
                ?: return@route reply(CODE_BAD_PARAM, "video_infos is no JSON array")
            val clips = (0 until infos.length()).map { VideoUploadEndpoints.videos(server)[infos.optJSONObject(it)?.optString("vid")] }
            if (clips.isEmpty() || clips.any { it == null }) return@route reply(CODE_BAD_PARAM, "a clip was not uploaded")
            newJob(cut, 0, clips.fold(ByteArray(0)) { all, clip -> all + clip!!.bytes })
        }

        // the picked pictures, uploaded: the highlight is made of them
        server.route("POST", "$PATH/pic_fragments") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            val cut = map<Cut>(server, CUTS)[json(form["match_info"])?.optString("alias_id")]?.takeIf { it.owner == owner }
                ?: return@route reply(CODE_BAD_PARAM, "match_info names no picture cut")
            val pics = runCatching { JSONArray(form["pic_info"]) }.getOrNull()
                ?: return@route reply(CODE_BAD_PARAM, "pic_info is no JSON array")
            val images = map<ByteArray>(server, VideoUploadEndpoints.IMAGES)
            val bytes = (0 until pics.length()).map { images[pics.optJSONObject(it)?.optString("image_id")] }
            if (bytes.isEmpty() || bytes.any { it == null }) return@route reply(CODE_BAD_PARAM, "a picture was not uploaded")
            newJob(cut, 1, bytes.fold(ByteArray(0)) { all, image -> all + image!! })
        }

        // an activity's video is made from the activity data the game sends
        server.route("POST", "$PATH/activity_fragments") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            val info = form["extra_info"].orEmpty()
            val n = next(server)
            val cut = Cut("sr_$n", owner, form["round_id"].orEmpty(), "share_$n", info)
            map<Cut>(server, CUTS)[cut.aliasId] = cut
            newJob(cut, 2, info.toByteArray())
        }

        // by upload_id (polled) or alias_ids (asked once): each poll takes a job a step further
        server.route("POST", "$PATH/status") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            if (form["upload_id"].isNullOrEmpty() && form["alias_ids"].isNullOrEmpty()) {
                return@route reply(CODE_BAD_PARAM, "upload_id or alias_ids is needed")
            }
            // asked by the player's id alone: the job's round may be another process's
            val jobs = map<Job>(server, JOBS).values.filter { it.cut.owner.substringBefore('/') == owner.substringBefore('/') }
            val asked = form["upload_id"]?.takeIf { it.isNotEmpty() }?.let { id -> jobs.filter { it.uploadId == id } }
                ?: form["alias_ids"].orEmpty().split(',').let { ids -> jobs.filter { it.cut.aliasId in ids } }
            val result = JSONArray()
            for (job in asked) {
                if (server.state[HOLD] != true) job.polls++
                val video = if (job.polls < POLLS_TO_DONE) null else videos(server).computeIfAbsent(job.cut.aliasId) {
                    val name = "${job.cut.aliasId}.mp4"
                    server.state[DownloadEndpoints.FILE_PREFIX + name] = job.bytes
                    Video(job.cut, "hl_${job.cut.aliasId}", job.type, "${server.baseUrl}${DownloadEndpoints.FILES}/$name",
                        md5(job.bytes), System.currentTimeMillis())
                }
                result.put(
                    if (video == null) JSONObject().put("ret_code", 0).put("aid", job.cut.aliasId).put("vid", "")
                        .put("share_id", "").put("url", "").put("round_id", job.cut.roundId).put("video_type", job.type)
                        .put("cover", "").put("template_extra", "").put("video_md5", "")
                        .put("progress", job.polls.toDouble() / POLLS_TO_DONE)
                    else videoEntry(video).put("ret_code", 100).put("progress", 1.0)
                )
            }
            ok(JSONObject().put("trans_ret", result))
        }

        // a player keeps a video on the cloud: the alias's video, or one made of the uploaded file
        server.route("POST", "$PATH/async/status") { call ->
            val form = call.form
            val owner = owner(form) ?: return@route notLoggedIn()
            val cut = map<Cut>(server, CUTS)[form["alias_id"]]?.takeIf { it.owner == owner }
                ?: return@route reply(CODE_BAD_PARAM, "no cut ${form["alias_id"]}")
            val upload = VideoUploadEndpoints.videos(server)[form["vid"]]
                ?: return@route reply(CODE_BAD_PARAM, "vid ${form["vid"]} was not uploaded")
            videos(server).computeIfAbsent(cut.aliasId) {
                val name = "${cut.aliasId}.mp4"
                server.state[DownloadEndpoints.FILE_PREFIX + name] = upload.bytes
                Video(cut, upload.vid, 0, "${server.baseUrl}${DownloadEndpoints.FILES}/$name", md5(upload.bytes), System.currentTimeMillis())
            }.saved = true
            ok()
        }

        server.route("GET", "$PATH/share_info") { call ->
            val q = call.query
            owner(q) ?: return@route notLoggedIn()
            val video = videos(server)[q["alias_id"]]?.takeIf { mine(it, q) }
                ?: return@route reply(CODE_BAD_PARAM, "no video ${q["alias_id"]}")
            val info = JSONObject().put("alias_id", video.cut.aliasId).put("play_url", video.url)
                .put("extra", json(q["extra"]) ?: JSONObject())
            ok(JSONObject().put("info", info.toString()).put("share_id", video.cut.shareId))
        }

        // the player's own videos, newest first, page by page (page from 1, page_size)
        server.route("GET", "$PATH/list") { call ->
            val q = call.query
            owner(q) ?: return@route notLoggedIn()
            val mine = videos(server).values.filter { mine(it, q) }.sortedByDescending { it.createTime }
            val size = q["page_size"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
            val page = q["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
            val list = JSONArray()
            mine.drop((page - 1) * size).take(size).forEach {
                list.put(
                    JSONObject().put("aid", it.cut.aliasId).put("vid", it.vid).put("share_id", it.cut.shareId)
                        .put("play_url", Base64.getEncoder().encodeToString(it.url.toByteArray()))
                        .put("video_type", it.type).put("cover_url", "").put("is_shared", false)
                        .put("create_time", it.createTime).put("round_id", it.cut.roundId).put("status", 100)
                        .put("template_extra", it.cut.extra).put("md5", it.md5)
                )
            }
            ok(
                JSONObject().put("balance", 0).put("video_list", list).put("current_page", page)
                    .put("total_page_count", (mine.size + size - 1) / size).put("total_video_count", mine.size)
                    .put("has_more", page * size < mine.size)
            )
        }

        server.route("POST", "$PATH/del") { call ->
            val form = call.form
            owner(form) ?: return@route notLoggedIn()
            val ids = form["alias_ids"].orEmpty().split(',').filter { it.isNotEmpty() }
            val unknown = ids.filter { id -> videos(server)[id]?.let { mine(it, form) } != true }
            if (ids.isEmpty() || unknown.isNotEmpty()) return@route reply(CODE_BAD_PARAM, "no video $unknown")
            ids.forEach {
                videos(server).remove(it)
                server.state.remove("${DownloadEndpoints.FILE_PREFIX}$it.mp4")
            }
            ok()
        }

        // another role's videos, newest first; page_token is where the next page starts
        server.route("GET", "$PATH/role_video_list") { call ->
            val q = call.query
            owner(q) ?: return@route notLoggedIn()
            val target = "/${q["target_role_id"]}/${q["target_server_id"]}"
            val theirs = videos(server).values.filter { it.cut.owner.endsWith(target) }.sortedByDescending { it.createTime }
            val from = q["page_token"]?.toIntOrNull() ?: 0
            val count = q["count"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
            val page = theirs.drop(from).take(count)
            ok(
                JSONObject().put("videos", JSONArray(page.map { videoEntry(it) }))
                    .put("has_more", from + page.size < theirs.size).put("page_token", (from + page.size).toString())
            )
        }

        server.route("GET", "$PATH/video_info") { call ->
            val q = call.query
            owner(q) ?: return@route notLoggedIn()
            val ids = q["alias_ids"].orEmpty().split(',')
            ok(JSONObject().put("videos", JSONArray(ids.mapNotNull { videos(server)[it] }.map { videoEntry(it) })))
        }
    }
}
