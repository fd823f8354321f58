/*
 * Referral reply holding an offer number and a user list, both initially null.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.User

class ReferralResponse : BaseResponse() {
    var offer: Int? = null
    var users: List<User>? = null
}
