/*
 * Handles a successful file upload. It filters the files in the response and wraps the ones it
 * keeps in BodyFiles with the upload's MIME type. Each kept entry is then checked against a new
 * FileCache that points at the local file's absolute path. Finally it closes the progress dialog
 * and hands the original response to the callback.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog

import by.zenvelia.uaround.entity.FilesFactory
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.message.BodyFiles
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.UploadFileResponse
import by.zenvelia.uaround.utils.video_cache.FileCache

import java.io.File

internal class FileUploadSuccessHandler (
    private val type: FilesFactory.MIME_TYPE,
    private val file: File,
    private val progressDialog: ProgressDialog?,
    private val callback: Callback<UploadFileResponse>
) : (UploadFileResponse) -> Unit {

    override fun invoke(response: UploadFileResponse) {
        // Keep files without a code or with one of the accepted result codes
        response.files?.filter {
            it.code == null || it.code in setOf(100, 101, 200, 2000)
        }?.let { BodyFiles(it, type) }?.let { bodyFiles ->
            for (i in 0 until bodyFiles.length()) {
                BodyFile.checkBodyType(bodyFiles.get(i), FileUploadBodyType(
                    FileCache().also { it.path = file.absolutePath }))
            }
        }
        progressDialog?.dismiss()
        callback.onSuccess(response)
    }
}
