/*
 * User reply whose users property holds one Data value, not a list.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.Data

class UserResponse : BaseResponse() {
    var users: Data? = null
}
