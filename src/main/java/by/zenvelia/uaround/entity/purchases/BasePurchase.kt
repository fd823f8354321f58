/*
 * Base for purchases tied to an Enums.OPERATION, each producing a ServerBody.
 */
package by.zenvelia.uaround.entity.purchases

import by.zenvelia.uaround.utils.Enums

abstract class BasePurchase(val operation: Enums.OPERATION) {
    abstract val body: ServerBody
}
