/*
 * Base for purchases keyed by a plain operation string rather than an enum.
 */
package by.zenvelia.uaround.entity.purchases

abstract class LegacyPurchase(val operation: String) {
    abstract val body: ServerBody
}
