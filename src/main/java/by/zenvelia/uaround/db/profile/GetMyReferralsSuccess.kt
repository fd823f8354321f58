/*
 * Forwards the ReferralResponse it receives to the wrapped Callback's onSuccess as it is,
 * unchecked.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.responses.ReferralResponse

class GetMyReferralsSuccess(private val callback: Callback<ReferralResponse>) : Function1<ReferralResponse, Unit> {
    override fun invoke(response: ReferralResponse) {
        callback.onSuccess(response)
    }
}
