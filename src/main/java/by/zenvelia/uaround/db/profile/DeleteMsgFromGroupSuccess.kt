/*
 * Forwards the BaseResponse to the wrapped Callback's onSuccess as it is; no local state changes
 * here.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

internal class DeleteMsgFromGroupSuccess(private val callback: Callback<BaseResponse>) : Function1<BaseResponse,Unit> {

    override fun invoke(it: BaseResponse) {
        callback.onSuccess(it)
    }

}
