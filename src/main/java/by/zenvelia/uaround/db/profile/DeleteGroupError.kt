/*
 * Hands the ExceptionWrapper it is invoked with to the wrapped Callback's onError, unchanged and
 * without other effects.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse

internal class DeleteGroupError(private val callback: Callback<BaseResponse>) : Function1<ExceptionWrapper,Unit> {

    override fun invoke(it: ExceptionWrapper) { callback.onError(it) }

}
