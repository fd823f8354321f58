/*
 * Wraps a list of users with an optional found_rows count.
 */
package by.zenvelia.uaround.db.beans

data class Data(
        var data: List<User>?,
        var found_rows: Int? = null
)
