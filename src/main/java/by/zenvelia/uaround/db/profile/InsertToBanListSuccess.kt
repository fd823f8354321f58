/*
 * Wraps a callback as a function passing each BaseResponse to onSuccess, whatever its code or
 * status.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

internal class InsertToBanListSuccess(private val callback: Callback<BaseResponse>) : Function1<BaseResponse, Unit> {
    override fun invoke(it: BaseResponse) = callback.onSuccess(it)
}
