/*
 * Forwards each BaseResponse it receives to the wrapped Callback's onSuccess; its status is not
 * checked here.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

internal class DeleteGroupSuccess(private val callback: Callback<BaseResponse>) : Function1<BaseResponse,Unit> {

    override fun invoke(it: BaseResponse) {
        callback.onSuccess(it)
    }

}
