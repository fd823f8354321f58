package by.zenvelia.uaround.entity.purchases

/**
 * Coin packs sold through Google Play. token is the Play product id (SKU), which is also the server
 * operation that validates the purchase, so it matches the coin packs of Enums.OPERATION.
 */
object Monetization {
    enum class OPERATION(val token: String) {
        COINS50("coins_50"),
        COINS150("coins_150"),
        COINS500("coins_500")
    }
}
