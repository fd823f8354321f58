/*
 * Forwards each ExceptionWrapper as is to onError of the callback it was built with, adding
 * nothing.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

internal class UnsubscribeToGroupErrorCallback(
        private val callback: Callback<*>
) : (ExceptionWrapper) -> Unit {

    override fun invoke(it: ExceptionWrapper) {
        callback.onError(it)
    }

}
