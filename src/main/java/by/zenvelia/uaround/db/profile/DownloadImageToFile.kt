package by.zenvelia.uaround.db.profile

import android.os.Environment
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import okhttp3.ResponseBody

object DownloadImageToFile : Function<ResponseBody, Observable<File>> {
    // Saves the body to a file in external storage and emits it, or fails if the file couldn't be written
    override fun apply(body: ResponseBody): Observable<File> {
        var isWrittenToDisk = false
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        // Each download gets its own new file, so one image never overwrites another.
        val file = File.createTempFile("some_random_file", ".jpeg", Environment.getExternalStorageDirectory())

        try {
            var isCopied = false
            try {
                val fileReader = ByteArray(4096)
                body.contentLength()
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream.read(fileReader)
                    // A read of -1 means the stream has ended. Only `read` bytes are written,
                    // because the last chunk may be short: 10000 bytes go out as 4096, 4096 and
                    // 1808.
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                }
                outputStream.flush()
                // This is set only after the flush, so a failure partway through never counts as
                // written.
                isCopied = true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
            // If a close fails, the outer catch skips this line and the result stays false.
            isWrittenToDisk = isCopied
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (isWrittenToDisk) Observable.just(file) else throw RuntimeException()
    }
}
