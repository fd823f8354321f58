/*
 * Wraps a callback as a one-argument function that passes each ExceptionWrapper unchanged to
 * onError.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

internal class GetUserError(private val callback: Callback<*>) : Function1<ExceptionWrapper, Unit> {
    override fun invoke(it: ExceptionWrapper) = callback.onError(it)
}
