/*
 * Builds the CRYPTO operation's body, pairing its token with a bare Any object instead of a map.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.utils.Enums

class CryptoPurchase : BasePurchase(Enums.OPERATION.CRYPTO) {
    override val body: ServerBody
        get() {
            val token = operation.token
            val data: Any = Any()
            return ServerBody(data, token)
        }
}
