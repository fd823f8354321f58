/*
 * Pairs request data with the operation string it is sent under.
 */
package by.zenvelia.uaround.entity.purchases

data class ServerBody(val data: Any, val operation: String)
