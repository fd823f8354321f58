/*
 * Builds the TRANSFER operation's body: objectID as "dst", howMuch as "amount", delayed as
 * "deferred", plus a "transactionID" entry, with the operation's token; the map is rebuilt on
 * every read.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.utils.Enums

class ReferralPurchase(val objectID: String,
                       val howMuch: Int,
                       val delayed: Boolean) : BasePurchase(Enums.OPERATION.TRANSFER) {
    override val body: ServerBody
        get() {
            val token = operation.token
            val data = HashMap<String, Any>()
            data["dst"] = objectID
            data["amount"] = howMuch
            data["deferred"] = delayed
            data["transactionID"] = ""
            return ServerBody(data, token)
        }
}
