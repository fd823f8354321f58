/*
 * Holds four nullable strings with no defaults, so each must be passed at construction.
 */
package by.zenvelia.uaround.db.beans

data class GoogleCity (
    var description: String?,
    var place_id: String?,
    var reference: String?,
    var id: String?
)
