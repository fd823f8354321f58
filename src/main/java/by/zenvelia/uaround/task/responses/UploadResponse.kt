/*
 * Upload reply describing one stored file: text metadata, numeric IDs, storage location fields,
 * MIME type and host, plus avatar and background images.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.Avatar

/**
 * Every property starts null and has a private setter, so code outside this class can only read
 * it.
 */
class UploadResponse : BaseResponse() {
    var copyright: String? = null
        private set
    var description: String? = null
        private set
    var extension: String? = null
        private set
    var title: String? = null
        private set
    var small_description: String? = null
        private set
    var ID: Int? = null
        private set
    var albumID: Int? = null
        private set
    var dirname: String? = null
        private set
    var filename: String? = null
        private set
    var hash: String? = null
        private set
    var last_mod: Int? = null
        private set
    var to: String? = null
        private set
    var mime: String? = null
        private set
    var host: String? = null
        private set
    var avatar: Avatar? = null
        private set
    var background: Avatar? = null
        private set
}
