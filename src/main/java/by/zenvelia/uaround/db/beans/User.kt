/*
 * Holds one user's profile as a data class whose generated equals, hashCode and copy cover every
 * constructor property.
 */
package by.zenvelia.uaround.db.beans

/**
 * Only objectID is non-null, and only category has a default (0), so callers must pass every other
 * field, even as null.
 */
data class User(
    var avatar: Avatar?,
    var galleryID: Int?,
    var webrtcGalleryID: Int?,
    var UAIGalleryID: Int?,
    var gallery: List<GalleryItem>?,
    var cash: Int?,
    var email: String?,
    var name: String?,
    var birthday: Long?,
    var isMale: Int?,
    var aboutMe: String?,
    var city: String?,
    var cityLat: String?,
    var cityLng: String?,
    var distance: Double?,
    var category: Int = 0,
    var contragents: Int?,
    var objectID: String

)
