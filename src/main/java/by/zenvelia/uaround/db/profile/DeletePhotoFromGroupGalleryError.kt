/*
 * Hands the ExceptionWrapper it is invoked with to the wrapped Callback's onError unchanged, with
 * no other handling or state.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse

internal class DeletePhotoFromGroupGalleryError(private val callback: Callback<BaseResponse>) : Function1<ExceptionWrapper,Unit> {

    override fun invoke(it: ExceptionWrapper) { callback.onError(it) }

}
