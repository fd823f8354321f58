/*
 * Stamps the held FileCache entry with a video or file body's URL and the current time in
 * milliseconds, then passes it to VideoCache.get().addVideoCache.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.message.BodyVideo
import by.zenvelia.uaround.interfaces.IBodyType
import by.zenvelia.uaround.utils.video_cache.FileCache
import by.zenvelia.uaround.utils.video_cache.VideoCache

class FileUploadBodyType(private val fileCache: FileCache) : IBodyType {
    override fun video(video: BodyVideo) {
        fileCache.let {
            it.url = video.videoFile.urlToFile
            it.lastUsed = System.currentTimeMillis()
            VideoCache.get().addVideoCache(it)
        }
    }

    override fun file(file: BodyFile) {
        // A file body supplies its URL directly, while a video body reads it from its nested
        // videoFile.
        fileCache.let {
            it.url = file.urlToFile
            it.lastUsed = System.currentTimeMillis()
            VideoCache.get().addVideoCache(it)
        }
    }
}
