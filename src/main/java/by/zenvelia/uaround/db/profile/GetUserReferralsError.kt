/*
 * Wraps a callback as a one-argument function that hands each ExceptionWrapper straight to
 * onError.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper

internal class GetUserReferralsError(private val callback: Callback<*>) :
    Function1<ExceptionWrapper, Unit> {
    override fun invoke(it: ExceptionWrapper) = callback.onError(it)
}
