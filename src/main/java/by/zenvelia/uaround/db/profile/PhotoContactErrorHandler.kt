/*
 * On error, deletes the serverReady file and reports the wrapped exception to a ProgressCallback;
 * the result of delete() is ignored.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.ProgressCallback

import java.io.File

internal class PhotoContactErrorHandler (
    private val serverReady: File,
    private val callback: ProgressCallback<*>
) : (ExceptionWrapper) -> Unit {

    override fun invoke(wrapper: ExceptionWrapper) {
        serverReady.delete()
        callback.onError(wrapper)
    }
}
