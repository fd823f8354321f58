/*
 * Hands every BaseResponse to the callback's onSuccess unchanged; unlike the save handlers, no
 * "OK" check happens.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

internal class UnsubscribeToGroupSuccessCallback(
        private val callback: Callback<BaseResponse>
) : (BaseResponse) -> Unit {

    override fun invoke(it: BaseResponse) {
        callback.onSuccess(it)
    }

}
