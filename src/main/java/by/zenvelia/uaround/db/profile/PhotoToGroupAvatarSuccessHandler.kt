/*
 * On success, removes the serverReady file, closes the progress dialog when one was passed in, and
 * then gives the UploadResponse to the callback as received.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.UploadResponse

import java.io.File

internal class PhotoToGroupAvatarSuccessHandler (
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
