/*
 * Holds the insertToBanList body: a numeric category and the target object's ID.
 */
package by.zenvelia.uaround.task.requests

data class BanRequest(
        val category: Int,
        val objectID: String
)
