/*
 * Mutable record linking an author User to a Message; only last_mod may be null.
 */
package by.zenvelia.uaround.db.beans

data class GroupComment(var ID:String,
                        var created:Long,
                        var last_mod:Long?,
                        var author: User,
                        var comment: Message
)
