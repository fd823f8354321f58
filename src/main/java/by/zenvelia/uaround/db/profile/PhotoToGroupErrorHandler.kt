/*
 * On error, deletes the serverReady file and closes the progress dialog if it is not null, then
 * sends the wrapped exception to onError.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

import java.io.File

internal class PhotoToGroupErrorHandler (
    private val serverReady: File,
    private val progressDialog: ProgressDialog?,
    private val callback: Callback<*>
) : (ExceptionWrapper) -> Unit {

    override fun invoke(wrapper: ExceptionWrapper) {
        serverReady.delete()
        progressDialog?.dismiss()
        callback.onError(wrapper)
    }

}
