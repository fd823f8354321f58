/*
 * Wraps a progress callback as a function that forwards each ExceptionWrapper to its onError.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.ProgressCallback

internal class UploadFileError(private val callback: ProgressCallback<*>) :
    Function1<ExceptionWrapper, Unit> {
    override fun invoke(it: ExceptionWrapper) {
        callback.onError(it)
    }
}
