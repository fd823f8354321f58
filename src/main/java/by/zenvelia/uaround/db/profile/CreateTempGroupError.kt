/*
 * Passes the ExceptionWrapper it receives unchanged to the wrapped Callback's onError and does
 * nothing more.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse

internal class CreateTempGroupError(private val callback: Callback<BaseResponse>) : Function1<ExceptionWrapper,Unit> {

    override fun invoke(it: ExceptionWrapper) { callback.onError(it) }

}
