/*
 * Wraps a callback as a function passing each ReferralResponse to onSuccess, with no status-code
 * check.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.ReferralResponse

internal class GetUserReferralsSuccess(private val callback: Callback<ReferralResponse>) :
    Function1<ReferralResponse, Unit> {
    override fun invoke(it: ReferralResponse) = callback.onSuccess(it)
}
