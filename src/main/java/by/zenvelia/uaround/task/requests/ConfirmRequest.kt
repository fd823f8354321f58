/*
 * Pairs a verification code with a request token for use as a request body.
 */
package by.zenvelia.uaround.task.requests

data class ConfirmRequest(
        val verificationCode: String,
        val requestToken: String
)
