/*
 * Serves reads from one RandomAccessFile that is opened on first use and reused across calls.
 * After close drops it, a later read or size request opens it again.
 */
package gsdk.impl.mediaupload.video

import android.media.MediaDataSource
import java.io.RandomAccessFile

/**
 * The source the VOD uploader reads the video's bytes through: the file at path, read at any
 * position, so a paused upload resumes where it stopped.
 */
class MediaDataReader(private val path: String) : MediaDataSource() {

    private var file: RandomAccessFile? = null

    private fun open(): RandomAccessFile = file ?: RandomAccessFile(path, "r").also { file = it }

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        val f = open()
        // At or past the end it returns -1, the end-of-data answer MediaDataSource expects, rather
        // than seeking beyond the file.
        if (position >= f.length()) return -1
        f.seek(position)
        return f.read(buffer, offset, size)
    }

    override fun getSize(): Long = open().length()

    override fun close() {
        file?.close()
        file = null
    }
}
