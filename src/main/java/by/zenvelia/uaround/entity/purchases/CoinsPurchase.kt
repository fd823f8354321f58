/*
 * Builds a coin purchase body for whichever operation is passed in, holding a "receipt" entry and
 * its token.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.utils.Enums

class CoinsPurchase(operation: Enums.OPERATION) : BasePurchase(operation) {
    override val body: ServerBody
        get() {
            val token = operation.token
            val data = HashMap<String, Any>()
            data["receipt"] = ""
            return ServerBody(data, token)
        }

}
