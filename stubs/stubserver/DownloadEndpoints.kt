/* Stand-in game server: the files the download module fetches, held in memory, with Range support. */
package stubserver

import java.util.Collections

object DownloadEndpoints : StubGameServer.Endpoints {
    /** GET FILES/<name> answers the bytes under state[FILE_PREFIX + name]. */
    const val FILES = "/download"

    const val FILE_PREFIX = "download:"

    /** The Range header of each request for a file (empty for none), by name. */
    const val RANGES_PREFIX = "download-ranges:"

    override fun register(server: StubGameServer) {
        server.route("GET", "$FILES/*") { call ->
            val name = call.path.substringAfterLast('/')
            val bytes = server.state[FILE_PREFIX + name] as? ByteArray
                ?: return@route StubGameServer.Reply.error(404, -1002, "no file $name")
            val range = call.header("Range") ?: ""
            @Suppress("UNCHECKED_CAST")
            (server.state.getOrPut(RANGES_PREFIX + name) { Collections.synchronizedList(ArrayList<String>()) }
                as MutableList<String>).add(range)
            val octets = mapOf("Content-Type" to "application/octet-stream", "Accept-Ranges" to "bytes")
            val match = Regex("bytes=(\\d+)-(\\d*)").matchEntire(range)
                ?: return@route StubGameServer.Reply(200, bytes, octets)
            val from = match.groupValues[1].toLong()
            val to = match.groupValues[2].toLongOrNull()?.coerceAtMost(bytes.size - 1L) ?: (bytes.size - 1L)
            if (from > to) {
                StubGameServer.Reply(416, ByteArray(0), mapOf("Content-Range" to "bytes */${bytes.size}"))
            } else {
                StubGameServer.Reply(
                    206, bytes.copyOfRange(from.toInt(), to.toInt() + 1),
                    octets + ("Content-Range" to "bytes $from-$to/${bytes.size}")
                )
            }
        }
    }
}
