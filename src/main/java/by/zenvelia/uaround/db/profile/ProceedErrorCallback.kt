/*
 * Error handler that swallows the ExceptionWrapper: it calls onSuccess with a freshly built
 * BaseResponse, so this path never calls onError.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse

internal class ProceedErrorCallback(
        private val callback: Callback<BaseResponse>
) : (ExceptionWrapper) -> Unit {

    override fun invoke(it: ExceptionWrapper) {
        callback.onSuccess(BaseResponse())
    }

}
