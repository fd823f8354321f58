/*
 * On success, deletes the serverReady file and then gives the UploadResponse to a
 * ProgressCallback; the result of delete() is not checked.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.ProgressCallback
import by.zenvelia.uaround.task.responses.UploadResponse

import java.io.File

internal class PhotoContactSuccessHandler (
    private val serverReady: File,
    private val callback: ProgressCallback<UploadResponse>
) : (UploadResponse) -> Unit {

    override fun invoke(response: UploadResponse) {
        serverReady.delete()
        callback.onSuccess(response)
    }
}
