/*
 * Forwards the BaseResponse it receives straight to the wrapped Callback's onSuccess, with no
 * checks and no state.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

internal class DeletePhotoFromGroupGallerySuccess(private val callback: Callback<BaseResponse>) : Function1<BaseResponse,Unit> {

    override fun invoke(it: BaseResponse) {
        callback.onSuccess(it)
    }

}
