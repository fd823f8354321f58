/*
 * Builds the UP_GROUP_IN_SEARCH operation's body, sending the group's ID under "ID" with the
 * operation's token; the ID is read from groupEntity on each access.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.utils.Enums

class UpGroupPurchase(val groupEntity: GroupEntity) : BasePurchase(Enums.OPERATION.UP_GROUP_IN_SEARCH) {

    override val body: ServerBody
        get() {
            val token = operation.token
            val map = HashMap<String, Any>()
            map["ID"] = groupEntity.getID()
            return ServerBody(map, token)
        }
}
