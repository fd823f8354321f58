/*
 * Mutable record of six fields, each nullable, so any may be absent.
 */
package by.zenvelia.uaround.db.beans

data class Message(var tt:Long?,
                   var g:Int?,
                   var d:Any?,
                   var n:String?,
                   var zip:Int?,
                   var t:Int?)
