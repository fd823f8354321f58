/*
 * Upload reply listing the stored files' data, null until assigned.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.db.beans.FileData

class UploadFileResponse : BaseResponse() {
    var files: List<FileData>? = null
}
