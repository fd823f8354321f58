/*
 * Group comments response holding a nullable list of GroupComment.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.GroupComment

class GroupCommentsResponse: BaseResponse() {
    var comments: List<GroupComment>? = null
}
