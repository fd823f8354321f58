/*
 * On success, deletes the serverReady file and closes the progress dialog if it is not null, then
 * passes the UploadResponse to onSuccess.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.UploadResponse

import java.io.File

internal class PhotoToGroupSuccessHandler (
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
