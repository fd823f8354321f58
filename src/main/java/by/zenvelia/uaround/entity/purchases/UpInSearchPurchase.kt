/*
 * Builds the UP_IN_SEARCH operation's body, sending the given id under "objectID" with that
 * operation's token.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.utils.Enums

class UpInSearchPurchase(val id: String) : BasePurchase(Enums.OPERATION.UP_IN_SEARCH) {
    override val body: ServerBody
        get() {
            val token = operation.token
            val data = HashMap<String, Any>()
            data["objectID"] = id
            return ServerBody(data, token)
        }

}
