/*
 * After an upload, adds each accepted returned file to the video cache, tied to the local file's
 * path, then reports the whole response to the callback.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.entity.FilesFactory
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.message.BodyFiles
import by.zenvelia.uaround.task.ProgressCallback
import by.zenvelia.uaround.task.responses.UploadFileResponse
import by.zenvelia.uaround.utils.video_cache.FileCache
import java.io.File

internal class UploadFileSuccess(
    private val type: FilesFactory.MIME_TYPE,
    private val file: File,
    private val callback: ProgressCallback<UploadFileResponse>
) : Function1<UploadFileResponse, Unit> {
    companion object {
        private val FILE_CODES = listOf(100, 101, 200, 2000)
    }
    override fun invoke(it: UploadFileResponse) {
        // files without a code count as uploaded
        val okFiles = it.files?.filter { item ->
            item.code == null || item.code in FILE_CODES
        }?.let { files ->
            BodyFiles(files, type)
        }
        // With no files list okFiles is null and nothing is cached, yet onSuccess below still
        // runs.
        okFiles?.apply {
            for (i in 0 until length()) {
                // Each entry gets its own new FileCache holding the same local absolute path.
                BodyFile.checkBodyType(get(i), FileCacheBodyType(FileCache().apply {
                    path = file.absolutePath
                }))
            }
        }
        // Rejected files are only left out of caching; the callback still receives the unfiltered
        // response.
        callback.onSuccess(it)
    }
}
