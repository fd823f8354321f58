/*
 * Handles an account response according to mode. With status "auth", modes 0 and 1 need a profile,
 * whose search setting, group and balance are stored or published before the callback runs; other
 * modes need only a group. A missing profile or group, or any other status, goes to
 * helper.checkAuth with a handler that holds this object.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.db.DBHelper
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.AccountResponse
import by.zenvelia.uaround.task.responses.BaseResponse

class GetAccountSuccess(private val helper: AppProfileHelper, private val mode: Int, val callback: Callback<BaseResponse>) : Function1<AccountResponse, Unit> {
    override fun invoke(response: AccountResponse) {
        when {
            // Any status other than "auth" sends the whole response to checkAuth through
            // GetAccountAuthError.
            response.status == "auth" -> {

                when {
                    (mode == 0) || (mode == 1) -> {
                        val profile = response.data?.user?.profile
                        when {
                            profile != null -> {

                                response.data?.settings?.let {
                                    helper.preferencesHelper.setUserEnableSearch(it.isInSearch)
                                }

                                response.data?.group?.let {
                                    helper.preferencesHelper.setUserGroup(it)
                                }

                                // initProfile runs before the balance is published and before
                                // either mode-specific step below.
                                helper.initProfile(profile)

                                Observers.observerBalance.onNext(profile.balance)
                                // Mode 0 also sets the database's user id and continues through
                                // helper.proceed; mode 1 reports the response directly.
                                if (mode == 0) {
                                    DBHelper.onNewUserID(profile.objectID)
                                    helper.proceed(callback)
                                } else {
                                    callback.onSuccess(response)
                                }
                            }

                            else -> helper.checkAuth(GetAccountEmptyProfile(this))
                        }
                    }

                    else -> {
                        // The search setting is saved only when a group is present; with no group
                        // nothing is stored.
                        response.data?.group?.let {
                            response.data?.settings?.let {
                                helper.preferencesHelper.setUserEnableSearch(it.isInSearch)
                            }
                            helper.preferencesHelper.setUserGroup(it)
                            callback.onSuccess(response)
                        } ?: helper.checkAuth(GetAccountEmptyGroup(this))
                    }
                }
            }

            else -> helper.checkAuth(response, GetAccountAuthError(this, response))
        }
    }
}
