/*
 * Builds a body under the sticker's own operation, sending the sticker's name as "emojiID" with
 * that operation's token.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.entity.Sticker

class StickerPurchase(val sticker: Sticker) : BasePurchase(sticker.operation) {
    override val body: ServerBody
        get() {
            val token = operation.token
            val data = HashMap<String, Any>()
            data["emojiID"] = sticker.name
            return ServerBody(data, token)
        }

}
