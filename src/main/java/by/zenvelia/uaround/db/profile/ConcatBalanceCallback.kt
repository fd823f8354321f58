package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse

class ConcatBalanceCallback: Callback<BaseResponse> {
    override fun onSuccess(result: BaseResponse) {}
    /**
     * A failed refresh is ignored: the balance stays as concatBalance set it locally.
     */
    override fun onError(throwable: ExceptionWrapper) {}
}
