/*
 * Response to group creation, carrying a nullable numeric ID.
 */
package by.zenvelia.uaround.task.responses

class CreateGroupResponse : BaseResponse() {
    val ID: Int? = null
}
