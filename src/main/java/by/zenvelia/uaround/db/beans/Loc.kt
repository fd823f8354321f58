/*
 * Pair of Double coordinates, compared by value through the generated equals.
 */
package by.zenvelia.uaround.db.beans

data class Loc(var lat:Double,var lng:Double)
