/*
 * Exception whose optional note, empty by default, becomes its message.
 */
package by.zenvelia.uaround.db.profile

data class WrapperException(val note: String = "") : Exception(note)
