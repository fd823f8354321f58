/*
 * Success handler that passes the server's BaseResponse as is to the callback's onSuccess, without
 * checking its status.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

internal class SetLocationSuccessCallback(
        private val callback: Callback<BaseResponse>
) : (BaseResponse) -> Unit {

    override fun invoke(it: BaseResponse) {
        callback.onSuccess(it)
    }

}
