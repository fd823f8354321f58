/*
 * Forwards the BaseResponse to the wrapped Callback's onSuccess without checking its status.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

class EditPhotoDescSuccess(private val callback: Callback<BaseResponse>) : Function1<BaseResponse, Unit> {
    override fun invoke(response: BaseResponse) {
        callback.onSuccess(response)
    }
}
