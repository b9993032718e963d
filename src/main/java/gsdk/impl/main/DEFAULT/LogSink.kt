/*
 * Four level methods, each taking a tag and the line's text.
 */
package gsdk.impl.main.DEFAULT

/**
 * Where ReleaseTree forwards the lines it keeps.
 */
interface LogSink {
    fun warn(tag: String, content: String)
    fun error(tag: String, content: String)
    fun debug(tag: String, content: String)
    fun info(tag: String, content: String)
}
