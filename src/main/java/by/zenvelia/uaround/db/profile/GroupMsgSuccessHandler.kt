/*
 * Passes a BaseResponse straight to the callback's onSuccess, with no cleanup or changes to the
 * response first.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

internal class GroupMsgSuccessHandler (
    private val callback: Callback<BaseResponse>
) : (BaseResponse) -> Unit {

    override fun invoke(response: BaseResponse) {
        callback.onSuccess(response)
    }
}
