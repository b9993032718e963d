/*
 * Turns download failures into error values for the game. checkSavePathValid rejects a bad target
 * before a download starts. parseException maps any thrown failure to a DownloadVideoException
 * with its TTDownloadErrorCode, and convertGSDKErrorCode wraps that exception as a GSDKError for
 * the caller.
 */
package com.bytedance.ttgame.module.screenrecord.download

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.InnerVideoFileInfo
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import java.io.EOFException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InterruptedIOException
import java.net.MalformedURLException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

/**
 * The own downloader's errors: the save path check, a failure turned into its
 * [TTDownloadErrorCode], and that code handed to the game as the download error (-121004) whose
 * extra code it is.
 */
object DownloadErrorUtils {

    @Throws(DownloadVideoException::class)
    fun checkSavePathValid(info: InnerVideoFileInfo) {
        // The checks run in order, so an info with both an empty path and an empty name reports
        // the empty path.
        if (info.parentPath.isNullOrEmpty()) {
            throw DownloadVideoException(TTDownloadErrorCode.ERROR_SAVE_PATH_EMPTY, "save path is empty, info: $info")
        }
        if (info.fileName.isNullOrEmpty()) {
            throw DownloadVideoException(TTDownloadErrorCode.ERROR_FILE_NAME_EMPTY, "file name is empty, info: $info")
        }
        // The path is known to be non-null here, because the first check throws for a null path.
        val dir = File(info.parentPath!!)
        // A directory that does not exist yet passes; only an existing non-directory at that path
        // is rejected.
        if (dir.exists() && !dir.isDirectory) {
            throw DownloadVideoException(TTDownloadErrorCode.ERROR_SAVE_PATH_NOT_DIRECTORY, "save path is not a directory: ${dir.absolutePath}")
        }
    }

    /** The most specific code for a failure; the exception's own text is kept as the message. */
    fun parseException(e: Throwable): DownloadVideoException {
        // A when takes the first branch that matches, so subclasses must come before their
        // parents: NoRouteToHost and PortUnreachable before SocketException, and every IOException
        // subclass before IOException. A NoRouteToHostException therefore gets
        // ERROR_NO_ROUTE_TO_HOST, not ERROR_SOCKET.
        val code = when (e) {
            is UnknownHostException -> TTDownloadErrorCode.ERROR_UNKNOWN_HOST
            is NoRouteToHostException -> TTDownloadErrorCode.ERROR_NO_ROUTE_TO_HOST
            is PortUnreachableException -> TTDownloadErrorCode.ERROR_PORT_UNREACHABLE
            is SocketTimeoutException -> TTDownloadErrorCode.ERROR_TIME_OUT
            is SocketException -> TTDownloadErrorCode.ERROR_SOCKET
            is ProtocolException -> TTDownloadErrorCode.ERROR_PROTOCOL
            is MalformedURLException -> TTDownloadErrorCode.ERROR_MALFORMED_URL
            is UnknownServiceException -> TTDownloadErrorCode.ERROR_UNKNOWN_SERVICE
            is FileNotFoundException -> TTDownloadErrorCode.ERROR_FILE_NOT_FOUND
            is InterruptedIOException -> TTDownloadErrorCode.ERROR_INTERRUPTED_IO
            is EOFException -> TTDownloadErrorCode.ERROR_EOF
            is IOException -> TTDownloadErrorCode.ERROR_IO
            else -> TTDownloadErrorCode.ERROR_UNKNOWN
        }
        // With no message, the text ends in "null", as in "EOFException: null".
        return DownloadVideoException(code, "${e.javaClass.simpleName}: ${e.message}")
    }

    fun convertGSDKErrorCode(exp: DownloadVideoException): GSDKError {
        // -121004 is the value of CODE_DOWNLOAD_ERROR, and the specific cause travels as the extra
        // code.
        return WrapperGSDKError(-121004, extraErrorCode = exp.code, additionalInfo = exp.msg)
    }
}
