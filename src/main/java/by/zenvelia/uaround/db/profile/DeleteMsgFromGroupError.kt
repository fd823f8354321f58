/*
 * Passes the ExceptionWrapper it receives unchanged to the Callback's onError; no local message
 * data is changed here.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse

internal class DeleteMsgFromGroupError(private val callback: Callback<BaseResponse>) : Function1<ExceptionWrapper,Unit> {

    override fun invoke(it: ExceptionWrapper) { callback.onError(it) }

}
