/*
 * Copies the file into the request sink in reads of up to 8192 bytes. After each read it pushes
 * the share written so far, as a percentage, to progressSubject. Being a BehaviorSubject, it
 * replays the latest value to a subscriber that joins late.
 */
package by.zenvelia.uaround.task.requests

import io.reactivex.subjects.BehaviorSubject

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.Okio

/**
 * A file upload body that reports through progressSubject how much of the file is written, 0-100.
 */
class ProgressRequestBody(private val contentType: MediaType?, private val file: File) : RequestBody() {

    val progressSubject: BehaviorSubject<Float> = BehaviorSubject.create()

    override fun contentType() = contentType

    override fun contentLength() = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        var written = 0L
        Okio.source(file).use { source ->
            val buffer = Buffer()
            while (true) {
                val read = source.read(buffer, 8192)
                if (read == -1L) break
                sink.write(buffer, read)
                written += read
                // With full reads, a 20000-byte file emits 40.96, 81.92 and then 100. An empty
                // file gets -1 on its first read and emits nothing.
                progressSubject.onNext(if (total > 0) 100f * written / total else 100f)
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(contentType: MediaType?, file: File) = ProgressRequestBody(contentType, file)
    }
}
