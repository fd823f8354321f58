/*
 * Pairs a nullable name with a nullable User in a mutable data class.
 */
package by.zenvelia.uaround.db.beans

data class UAUser(
        var name: String?,
        var user: User?
)
