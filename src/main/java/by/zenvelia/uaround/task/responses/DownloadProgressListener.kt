/*
 * Callback that receives running byte totals for a URL while a body is read.
 */
package by.zenvelia.uaround.task.responses

interface DownloadProgressListener {
    fun update(url: String, bytesRead: Long, contentLength: Long, done: Boolean)
}
