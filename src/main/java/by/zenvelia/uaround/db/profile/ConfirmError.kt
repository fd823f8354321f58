/*
 * Passes the ExceptionWrapper it receives unchanged to the Callback's onError; no token or
 * preference is touched here.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.ConfirmResponse

internal class ConfirmError(private val callback: Callback<ConfirmResponse>) : Function1<ExceptionWrapper,Unit> {
    
    override fun invoke(it: ExceptionWrapper) { callback.onError(it) }
    
}
