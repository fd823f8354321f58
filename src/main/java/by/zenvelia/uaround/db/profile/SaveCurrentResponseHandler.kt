/*
 * On an "OK" status, persists the helper's current profile to preferences and reports success; any
 * other status goes to checkAuth.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.BaseResponse

/**
 * Handles the saveCurrent response; SaveCurrentAuthError receives this handler and the failed
 * response.
 */
internal class SaveCurrentResponseHandler(
        val helper: AppProfileHelper,
        val callback: Callback<BaseResponse>
) : (BaseResponse) -> Unit {

    override fun invoke(it: BaseResponse) {
        if (it.status == "OK") {
            // Saved before onSuccess runs; a null profile skips saving, but success is still
            // reported.
            helper.profile?.let { it1 -> helper.preferencesHelper.saveProfile(it1) }
            callback.onSuccess(it)
        } else
            helper.checkAuth(it, SaveCurrentAuthError(this, it))
    }

}
