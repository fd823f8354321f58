/*
 * Holds one mutable, nullable Geometry value in a data class.
 */
package by.zenvelia.uaround.db.beans

data class ResultPlace(
        var geometry: Geometry?
)
