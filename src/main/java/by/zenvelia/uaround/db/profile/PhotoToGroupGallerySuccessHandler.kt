/*
 * On success, deletes the serverReady file, closes the progress dialog if one was given, and then
 * sends the UploadResponse on to the callback.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.UploadResponse

import java.io.File

internal class PhotoToGroupGallerySuccessHandler (
    private val serverReady: File,
    private val progressDialog: ProgressDialog?,
    private val callback: Callback<UploadResponse>
) : (UploadResponse) -> Unit {

    override fun invoke(response: UploadResponse) {
        serverReady.delete()
        progressDialog?.dismiss()
        callback.onSuccess(response)
    }
}
