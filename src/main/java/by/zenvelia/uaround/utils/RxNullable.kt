/*
 * Holds a possibly null item; isNull reports whether it is absent.
 */
package by.zenvelia.uaround.utils

class RxNullable <T> (val item: T?){
    fun isNull(): Boolean = item == null
}
