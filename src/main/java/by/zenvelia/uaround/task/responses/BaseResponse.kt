/*
 * Shared response fields: a numeric code, a message and status text.
 */
package by.zenvelia.uaround.task.responses

open class BaseResponse {
    val code: Int? = null
    val mess: String? = null
    var status: String? = null
}
