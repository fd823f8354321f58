/*
 * Forwards any ExceptionWrapper directly to the callback's onError; it does no cleanup or status
 * check of its own.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

internal class SubscribeToGroupErrorCallback(
        private val callback: Callback<*>
) : (ExceptionWrapper) -> Unit {

    override fun invoke(it: ExceptionWrapper) {
        callback.onError(it)
    }

}
