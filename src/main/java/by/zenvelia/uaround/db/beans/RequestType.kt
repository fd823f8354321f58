/*
 * Enumerates the request kinds that a NetworkState can be tagged with.
 */
package by.zenvelia.uaround.db.beans

enum class RequestType {
    USER,
    USERS,
    COIN,
    SEARCHABLE,
    CONTACTS,
    UPLOAD,
    DELETE,
    PROFILE
}
