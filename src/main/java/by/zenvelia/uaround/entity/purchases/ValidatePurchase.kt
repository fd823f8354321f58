/*
 * Builds a body whose operation is the sku string itself, with newCrypted sent as "receipt".
 */
package by.zenvelia.uaround.entity.purchases

class ValidatePurchase(sku: String, val newCrypted: String) : LegacyPurchase(sku) {
    override val body: ServerBody
        get() {
            val data = HashMap<String, Any>()
            data["receipt"] = newCrypted
            return ServerBody(data, operation)
        }
}
