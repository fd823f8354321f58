/*
 * Turns a shared Uri into a File and passes it to an IFileReady callback. Content Uris are
 * streamed into an InputFileTask on the thread pool, with the file extension taken from the
 * resolver's MIME type. Other schemes are mapped straight to a path by MyUriUtils.
 */
package by.zenvelia.uaround.run

import android.net.Uri
import android.os.AsyncTask
import android.webkit.MimeTypeMap

import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.interfaces.IFileReady
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.MyUriUtils
import by.zenvelia.uaround.utils.video_cache.FileCache
import by.zenvelia.uaround.utils.video_cache.IVideoDownloadListener
import by.zenvelia.uaround.utils.video_cache.InputFileTask

import java.io.File
import java.io.FileNotFoundException

class UriFileResolver(val activity: BaseActivity) {

    fun getFile(uri: Uri, iFileReady: IFileReady) {
            UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "getFile sheme: "+uri.scheme)
            // Only content Uris need a stream from the ContentResolver. For them the callback
            // comes from the task's listener rather than from this method.
            if (uri.scheme == "content") {
                try {
                    // If getType returns null or an unknown MIME type, getExtensionFromMimeType
                    // returns null, so the task receives a null extension.
                    InputFileTask(MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.contentResolver.getType(uri)), activity.contentResolver.openInputStream(uri), object : IVideoDownloadListener {
                        override fun onError() {
                            UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "getFile error")
                            activity.showError(R.string.file_copy_error)
                        }

                        // The callback receives a File built from the cache entry's path, not the
                        // original Uri.
                        override fun onVideoDownloaded(fileCache: FileCache) {
                            iFileReady.onFileReady(File(fileCache.path))
                        }

                        // Progress is ignored. Only success reaches the caller, and only errors
                        // reach the user.
                        override fun onProgress(progress: Int) {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } catch (e: FileNotFoundException) {
                    // If the stream cannot be opened, the user gets the same error as a failed copy,
                    // and iFileReady is never called.
                    e.printStackTrace()
                    activity.showError(R.string.file_copy_error)
                }
            }else{
                // Other schemes, such as file, are handled synchronously, so onFileReady runs
                // before getFile returns. The path from MyUriUtils is wrapped in a File as is.
                iFileReady.onFileReady(File(MyUriUtils.getRealPathFromURI(activity, uri)))
            }
    }
}
