/*
 * Contacts response that maps string keys to UAUser entries.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.UAUser

class ContactsResponse: BaseResponse() {
    var contacts: Map<String, UAUser>? = null
}
