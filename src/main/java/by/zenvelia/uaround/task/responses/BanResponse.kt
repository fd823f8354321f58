/*
 * Ban list response holding users and an optional found-row count.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.User

class BanResponse : BaseResponse() {
    var data: List<User>? = null
    var found_rows: Int? = null
}
