/*
 * Marks the download of this BodyFile's URL as completed in VideoCache, then passes the error to
 * the Callback. The cache is updated before the callback runs.
 */
package by.zenvelia.uaround.db.profile

import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.utils.video_cache.VideoCache

internal class DownloadFileError(private val url: BodyFile, private val callback: Callback<Boolean>) : Function1<ExceptionWrapper, Unit> {

    override fun invoke(it: ExceptionWrapper) {
        VideoCache.get().downloadCompletedNew(url.getUrlToFile())
        callback.onError(it)
    }

}
