/*
 * Builds a body for the given operation that sends the whole string list under "imageUrl" with the
 * operation's token.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.utils.Enums

class PhotoToTopPurchase(operation: Enums.OPERATION, val array: List<String>) : BasePurchase(operation) {
    override val body: ServerBody
        get() {
            val token = operation.token
            val data = HashMap<String, Any>()
            data["imageUrl"] = array
            return ServerBody(data, token)
        }

}
