/*
 * Mutable record whose generated equals, hashCode and copy() cover every field, nested objects and
 * lists included.
 */
package by.zenvelia.uaround.db.beans

/**
 * Defaults on galleryID and follower apply only when callers pass the later fields by name.
 */
data class Group(var ID:Int,
                 var name:String?,
                 var description:String?,
                 var created:Int,
                 var last_mod:Int,
                 var avatar:Avatar,
                 var background:Avatar,
                 var website:String?,
                 var phone:String?,
                 var galleryID:Int=0,

                 var attr:String?,
                 var follower:Int=0,
                 var author:User,

                 var gallery:List<GalleryItem>?,

                 var tags: ArrayList<String>
)
