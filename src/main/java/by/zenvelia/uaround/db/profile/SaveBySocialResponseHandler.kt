/*
 * Success handler for saveBySocial results: an "OK" status goes to the callback, and anything else
 * goes to the helper's auth check.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

/**
 * Keeps every saveBySocial argument so the SaveBySocialAuthError built after checkAuth can reuse
 * them.
 */
internal class SaveBySocialResponseHandler(
        val helper: AppProfileHelper,
        val name: String,
        val day: Int,
        val month: Int,
        val year: Int,
        val city: String?,
        val about: String?,
        val sex: Int,
        val callback: Callback<BaseResponse>
) : (BaseResponse) -> Unit {

    override fun invoke(it: BaseResponse) {
        // Only the exact string "OK" passes; otherwise onSuccess isn't called here, and
        // SaveBySocialAuthError receives this handler and the response.
        if (it.status == "OK")
            callback.onSuccess(it)
        else
            helper.checkAuth(it, SaveBySocialAuthError(this, it))
    }

}
