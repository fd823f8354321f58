/*
 * Holds the account-edit body sent by editAccount and editAccountSingle; only name and aboutMe
 * have no default.
 */
package by.zenvelia.uaround.task.requests

data class AccountRequest(
        val name: String,
        val birthday: Long? = null,
        val isMale: Int? = null,
        val email: String? = null,
        val aboutMe: String,
        val city: String? = null,
        val lat: String? = null,
        val lng: String? = null,
        val latitude: String? = null,
        val longitude: String? = null
)
