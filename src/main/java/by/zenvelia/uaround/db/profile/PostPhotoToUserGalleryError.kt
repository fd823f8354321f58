/*
 * Error handler for a photo upload that cleans up before passing the ExceptionWrapper to the
 * callback.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import java.io.File

internal class PostPhotoToUserGalleryError(
        private val serverReady: File,
        private val progressDialog: ProgressDialog?,
        private val callback: Callback<*>
) : (ExceptionWrapper) -> Unit {

    override fun invoke(it: ExceptionWrapper) {
        // The file is deleted and the dialog dismissed first, so both are gone when onError runs;
        // a null dialog is skipped.
        serverReady.delete()
        progressDialog?.dismiss()
        callback.onError(it)
    }

}
