/*
 * Stand-in game server and upload host: the video upload endpoints (upload parameters, the
 * uploaders' slice upload, review, play URLs, delete), keeping the uploaded files in memory.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object VideoUploadEndpoints : StubGameServer.Endpoints {
    /** Uploaded videos by vid: a map of [Video] under state["vod_videos"]. */
    const val VIDEOS = "vod_videos"

    /** Uploaded images by store uri: a map of byte arrays under state["vod_images"]. */
    const val IMAGES = "vod_images"

    /** Review status of a video whose review was asked for and not yet decided. */
    const val REVIEW_PENDING = 1

    const val CODE_BAD_REQUEST = 40000
    const val CODE_NO_AUTH = 40100
    const val CODE_NOT_OWNER = 40300
    const val CODE_NO_VIDEO = 40400
    const val CODE_BAD_OFFSET = 40900

    /** Who asked for upload parameters, by the auth token they were given. */
    private const val TOKENS = "vod_tokens"
    private const val UPLOADS = "vod_uploads"

    class Video(val vid: String, val bytes: ByteArray, val openId: String?) {
        @Volatile var reviewStatus = 0
        @Volatile var strategy = 0
        @Volatile var title: String? = null
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> map(server: StubGameServer, key: String): ConcurrentHashMap<String, T> =
        server.state.computeIfAbsent(key) { ConcurrentHashMap<String, T>() } as ConcurrentHashMap<String, T>

    fun videos(server: StubGameServer): ConcurrentHashMap<String, Video> = map(server, VIDEOS)

    private fun missing(vararg values: String?) = values.any { it.isNullOrEmpty() }

    override fun register(server: StubGameServer) {
        server.route("GET", "/gsdk/vod/vcloud/params") { call ->
            val q = call.query
            if (missing(q["access_token"], q["sdk_open_id"], q["role_id"])) {
                return@route StubGameServer.Reply.error(200, CODE_BAD_REQUEST, "access_token, sdk_open_id and role_id are needed")
            }
            val token = UUID.randomUUID().toString()
            map<JSONObject>(server, TOKENS)[token] = JSONObject()
                .put("sdk_open_id", q["sdk_open_id"]).put("role_id", q["role_id"]).put("server_id", q["server_id"])
            StubGameServer.Reply.ok(
                JSONObject()
                    .put("ak", "ak-" + q["sdk_open_id"])
                    .put("auth_token", token)
                    // The upload host is this server, as the client reached it.
                    .put("vcloud_host", call.header("Host"))
                    .put("region", "local")
                    .put("file_retry_count", 1)
                    .put("slice_retry_count", 2)
                    .put("slice_size", 512 * 1024)
                    .put("slice_timeout", 40)
                    .put("socket_num", 1)
                    .put("max_fail_times", 30)
                    .put("poster", 0)
            )
        }

        // The uploaders send a file in slices: upload_id names the file, offset must be the length
        // received so far, and final=1 on the last slice stores it.
        server.route("POST", "/vcloud/upload") { call ->
            val token = call.header("Authorization")
            if (token.isNullOrEmpty()) return@route StubGameServer.Reply.error(401, CODE_NO_AUTH, "no Authorization")
            val id = call.query["upload_id"]
            val offset = call.query["offset"]?.toLongOrNull()
            if (id.isNullOrEmpty() || offset == null) {
                return@route StubGameServer.Reply.error(400, CODE_BAD_REQUEST, "upload_id and offset are needed")
            }
            val uploads = map<ByteArrayOutputStream>(server, UPLOADS)
            val received = uploads.computeIfAbsent(id) { ByteArrayOutputStream() }
            synchronized(received) {
                if (offset != received.size().toLong()) {
                    return@route StubGameServer.Reply.error(409, CODE_BAD_OFFSET, "expected offset ${received.size()}")
                }
                received.write(call.body)
            }
            if (call.query["final"] != "1") return@route StubGameServer.Reply.ok(JSONObject().put("offset", received.size()))
            uploads.remove(id)
            val key = UUID.randomUUID().toString().replace("-", "")
            if (call.query["type"] == "image") {
                map<ByteArray>(server, IMAGES)["img-$key"] = received.toByteArray()
                StubGameServer.Reply.ok(JSONObject().put("store_uri", "img-$key"))
            } else {
                val owner = map<JSONObject>(server, TOKENS)[token]
                val vid = "v$key"
                videos(server)[vid] = Video(vid, received.toByteArray(), owner?.optString("sdk_open_id"))
                StubGameServer.Reply.ok(JSONObject().put("vid", vid))
            }
        }

        server.route("POST", "/gsdk/vod/review") { call ->
            val req = call.json
            val video = owned(server, req) ?: return@route notOwned(server, req)
            video.reviewStatus = REVIEW_PENDING
            video.strategy = req.optInt("strategy")
            video.title = req.optString("vod_title", null)
            StubGameServer.Reply.ok(JSONObject().put("review_status", video.reviewStatus).put("review_strategy", video.strategy))
        }

        server.route("POST", "/gsdk/vod/delete") { call ->
            val req = call.json
            val video = owned(server, req) ?: return@route notOwned(server, req)
            videos(server).remove(video.vid)
            StubGameServer.Reply.ok(video.vid)
        }

        // Play URLs of each known vid, one entry per definition asked for (0 asks for all).
        server.route("POST", "/gsdk/vod/batch") { call ->
            val req = call.json
            val vids = req.optJSONArray("vids")
            if (missing(req.optString("sdk_open_id"), req.optString("role_id")) || vids == null) {
                return@route StubGameServer.Reply.error(200, CODE_BAD_REQUEST, "sdk_open_id, role_id and vids are needed")
            }
            val definitions = when (req.optInt("definition")) {
                1 -> listOf(360)
                2 -> listOf(480)
                3 -> listOf(720)
                else -> listOf(360, 480, 720)
            }
            val format = if (req.optInt("format_type") == 9) "hls" else "mp4"
            val codec = if (req.optInt("codec") == 1) "h265" else "h264"
            val expire = System.currentTimeMillis() / 1000 + 3600
            fun info(video: Video, definition: String, height: Int) = JSONObject()
                .put("main_url", "http://${call.header("Host")}/vod/play/${video.vid}/$definition.$format")
                .put("backup_url", "http://${call.header("Host")}/vod/play/${video.vid}/$definition.$format?backup=1")
                .put("url_expire", expire)
                .put("video_meta", JSONObject().put("height", height).put("width", 0).put("format", format)
                    .put("duration", 0).put("size", video.bytes.size).put("bitrate", 0)
                    .put("definition", definition).put("codec_type", codec))
            val result = JSONArray()
            for (i in 0 until vids.length()) {
                val video = videos(server)[vids.optString(i)] ?: continue
                val play = JSONObject()
                    .put("vid", video.vid)
                    .put("status", video.reviewStatus)
                    .put("media_type", "video")
                    .put("vod_title", video.title ?: "")
                    .put("video_infos", JSONArray(definitions.map { info(video, "${it}p", it) }))
                if (req.optBoolean("get_original_vod")) play.put("original_video_info", info(video, "original", 0))
                result.put(play)
            }
            StubGameServer.Reply.ok(result)
        }
    }

    /** The request's video when the asking player uploaded it. */
    private fun owned(server: StubGameServer, req: JSONObject): Video? {
        val video = videos(server)[req.optString("vid")] ?: return null
        return if (video.openId == req.optString("sdk_open_id")) video else null
    }

    private fun notOwned(server: StubGameServer, req: JSONObject): StubGameServer.Reply =
        if (videos(server).containsKey(req.optString("vid"))) {
            StubGameServer.Reply.error(200, CODE_NOT_OWNER, "vid ${req.optString("vid")} belongs to another player")
        } else {
            StubGameServer.Reply.error(200, CODE_NO_VIDEO, "no video ${req.optString("vid")}")
        }
}
