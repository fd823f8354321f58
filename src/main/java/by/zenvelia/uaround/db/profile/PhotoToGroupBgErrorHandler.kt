/*
 * On error, deletes the serverReady file, closes the optional progress dialog, and then reports
 * the wrapped exception; cleanup is finished before the callback is told.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

import java.io.File

internal class PhotoToGroupBgErrorHandler (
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
