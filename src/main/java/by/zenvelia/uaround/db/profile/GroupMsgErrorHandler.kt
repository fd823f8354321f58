/*
 * Passes an exception wrapper straight to the callback's onError; there is no dialog to close and
 * no file to delete.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

internal class GroupMsgErrorHandler (
    private val callback: Callback<*>
) : (ExceptionWrapper) -> Unit {

    override fun invoke(wrapper: ExceptionWrapper) {
        callback.onError(wrapper)
    }

}
