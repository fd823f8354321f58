/*
 * Forwards the BaseResponse it receives straight to the wrapped Callback's onSuccess, without
 * checking its status field.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

internal class DeletePhotoFromGallerySuccess(private val callback: Callback<BaseResponse>) : Function1<BaseResponse,Unit> {

    override fun invoke(it: BaseResponse){
        callback.onSuccess(it)
    }

}
