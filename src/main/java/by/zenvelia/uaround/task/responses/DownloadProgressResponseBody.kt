/*
 * Response body that passes content type and length straight to the wrapped body while counting
 * the bytes read through its source. On first use, source() wraps the inner source in a counting
 * ForwardingSource and buffers it. Every read then reports the running total, a length and a done
 * flag to the listener.
 */
package by.zenvelia.uaround.task.responses

import java.io.IOException

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class DownloadProgressResponseBody(
        private val responseBody: ResponseBody,
        private val url: String,
        private val progressListener: DownloadProgressListener?
) :
        ResponseBody() {

    private lateinit var bufferedSource: BufferedSource

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        // Built lazily and only once, so repeated source() calls share one buffer and one byte
        // counter. Rebuilding it would restart the count at zero.
        if (!this::bufferedSource.isInitialized) {
            bufferedSource = Okio.buffer(source(responseBody.source()))
        }

        return bufferedSource
    }

    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // Lengths of -1 or 0 fall back to 1000000. For example, an unknown length with
                // 250000 bytes read reports 250000 of 1000000.
                val contentLength = if (responseBody.contentLength() > 0) responseBody.contentLength() else 1000000L
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                // Done is true only when a read returns -1. That read adds nothing, so the final
                // report repeats the last total.
                progressListener?.update(url, totalBytesRead, contentLength, bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
