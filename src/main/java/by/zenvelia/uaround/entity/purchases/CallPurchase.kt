/*
 * Builds the CALL_50 operation's body, sending the given id under "objectID" with that operation's
 * token.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.utils.Enums

class CallPurchase(val id: String) : BasePurchase(Enums.OPERATION.CALL_50) {
    override val body: ServerBody
        get() {
            val token = operation.token
            val data = HashMap<String, Any>()
            data["objectID"] = id
            return ServerBody(data, token)
        }
}
