/*
 * Login response with a request token, a cert and a register string.
 */
package by.zenvelia.uaround.task.responses

class LoginResponse: BaseResponse() {
val requestToken: String? = null
val cert: String? = null
val register: String? = null
}
