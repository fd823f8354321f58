/*
 * On error, deletes the serverReady file, closes the progress dialog if there is one, and only
 * then reports the wrapped exception to the callback.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

import java.io.File

internal class PhotoAvatarErrorHandler (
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
