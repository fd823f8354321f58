/*
 * Holds the parts of an image location and joins them into an https URL.
 */
package by.zenvelia.uaround.db.beans

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.utils.Enums

data class Avatar(
        var host: String?,
        var filename: String?,
        var extension: String?,
        var dirname: String?
) {
    /**
     * dirname and filename are joined with no separator, so dirname needs its own trailing slash.
     */
    val url: String
        get() = "https://$host/$dirname$filename.$extension"

    /**
     * Puts the resize prefix between host and dirname and logs the URL; an empty avatar yields an
     * empty string.
     */
    fun getUrl(resize_value: WebImage.RESIZE_VALUE): String {
        return if(isEmpty()) host ?: ""
        else ("https://" + host + "/" + resize_value.resizeValue + dirname + filename + "." +  extension)
                .apply {
                    UaroundApplication.LOG(Enums.LOG_TYPE.IMAGE_SERVICE, "resize", this)
                }
    }

    /**
     * A null part makes this false.
     */
    fun isEmpty(): Boolean = host?.isEmpty() == true
            && dirname?.isEmpty() == true
            && filename?.isEmpty() == true
            && extension?.isEmpty() == true
}
