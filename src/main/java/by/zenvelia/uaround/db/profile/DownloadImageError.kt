/*
 * Passes the error unchanged to the onError of a Callback of any result type.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

class DownloadImageError(private val callback: Callback<*>) : Function1<ExceptionWrapper, Unit> {
    override fun invoke(error: ExceptionWrapper) {
        callback.onError(error)
    }
}
