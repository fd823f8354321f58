/*
 * Holds a single nullable Loc named location and nothing else.
 */
package by.zenvelia.uaround.db.beans

data class Geometry(
    var location: Loc?
)
