/*
 * Mutable description of a stored file; every field defaults to null, so it can be built empty,
 * and preview nests another FileData.
 */
package by.zenvelia.uaround.db.beans

data class FileData (
    var file: String? = null,
    var filename: String? = null,    //декодированное название файла
    var dirname: String? = null,
    var extension: String? = null,
    var mimeType: String? = null,
    var url: String? = null,
    var code: Int? = null,
    var filesize: Long? = null,
    var date: Long? = null,
    var host: String? = null,
    var preview: FileData? = null,
    var allowProtocol: List<String>? = null
)
