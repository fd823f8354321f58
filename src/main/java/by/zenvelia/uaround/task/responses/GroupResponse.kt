/*
 * Response wrapping a single nullable Group.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.Group

class GroupResponse: BaseResponse() {
    var data: Group? = null
}
