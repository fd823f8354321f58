package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse

class AppProfileHelperConcatBalance11: Callback<BaseResponse> {
    override fun onSuccess(result: BaseResponse) {}
    /**
     * Errors are not forwarded; they throw EmptyProfileException to whoever calls onError.
     */
    override fun onError(throwable: ExceptionWrapper) { throw EmptyProfileException() }
}
