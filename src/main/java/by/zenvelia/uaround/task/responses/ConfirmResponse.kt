/*
 * Confirmation response carrying an object ID, which may be null.
 */
package by.zenvelia.uaround.task.responses

class ConfirmResponse: BaseResponse() {
val objectID: String? = null
}
