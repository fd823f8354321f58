/*
 * Handles a failed file upload by closing the progress dialog, if one was given, and then passing
 * the wrapped exception on to the callback.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

internal class FileUploadErrorHandler (
    private val progressDialog: ProgressDialog?,
    private val callback: Callback<*>
) : (ExceptionWrapper) -> Unit {

    override fun invoke(wrapper: ExceptionWrapper) {
        progressDialog?.dismiss()
        callback.onError(wrapper)
    }
}
