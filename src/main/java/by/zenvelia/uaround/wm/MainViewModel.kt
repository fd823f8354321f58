/*
 * Sends photos, files and payment requests to the repository and reports each result either
 * through a caller's Callback or through the paymentUrl LiveData. Every request goes through the
 * inherited requestWrapper with a RequestType and a response predicate; all uploads pass a
 * predicate of { true }. Image uploads are first resized and rotated by CameraImage, and that
 * resized file is deleted once the response arrives. Generic file uploads are size-checked against
 * the current network before sending, and accepted file entries from the response are recorded in
 * VideoCache against the local path. A failure before sending posts an error NetworkState to
 * requestState, and for oversized files also posts an ApplicationError on the default EventBus.
 */
package by.zenvelia.uaround.wm

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import by.zenvelia.uaround.db.beans.NetworkState
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.entity.ApplicationError
import by.zenvelia.uaround.entity.FilesFactory
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.message.BodyFiles
import by.zenvelia.uaround.entity.message.BodyVideo
import by.zenvelia.uaround.entity.purchases.ServerBody
import by.zenvelia.uaround.entity.purchases.ValidatePurchase
import by.zenvelia.uaround.interfaces.IBodyType
import by.zenvelia.uaround.repo.RepoHelper
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.TransactionResponse
import by.zenvelia.uaround.task.responses.UploadFileResponse
import by.zenvelia.uaround.task.responses.UploadResponse
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.Utils
import by.zenvelia.uaround.utils.samsung_camera_path.CameraImage
import by.zenvelia.uaround.utils.video_cache.FileCache
import by.zenvelia.uaround.utils.video_cache.VideoCache
import java.io.File
import java.net.HttpURLConnection
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

class MainViewModel() : BaseViewModel() {

    /**
     * Receives checkout_url from a makePayment response; postValue lets it be set off the main
     * thread, and it becomes null when the response has no data.
     */
    val paymentUrl = MutableLiveData<String>()

    /**
     * Injection uses this constructor: it runs the empty primary constructor, then assigns the
     * repository that every request method reads.
     */
    @Inject
    constructor(repository: RepoHelper) : this() {
        this.repository = repository
    }

    fun deletePhotoFromGallery(id: Int, callback: Callback<BaseResponse>) {
        // The { true } predicate passes any response on, and no progress is reported for a delete.
        requestWrapper(RequestType.DELETE, repository.deletePhotoFromGallery(id), { true }) { callback.onDone(it) }
    }

    fun sendPhotoToServer(file: File, callback: Callback<UploadResponse>) {
        // A null result from the resize skips the request entirely, so the callback is never
        // called and only requestState learns of the failure. Progress is truncated to an Int, so
        // 42.9 is reported as 42.
        CameraImage(repository.appContext, file.path).resizeAndRotateFileToServer()?.let { resizedFile ->
            requestWrapper(RequestType.UPLOAD, repository.postPhotoContact(
                    resizedFile,
                    { progress: Float -> callback.onProgress(progress.toInt()) }
            ), { true }) {
                // The resized file is removed before onDone runs, so callers must not read it from
                // the callback.
                resizedFile.delete()
                callback.onDone(it)
            }
        } ?: requestState.postValue(NetworkState.error("Cannot create resized file", null, RequestType.UPLOAD))
    }

    fun sendAvatarToServer(file: File, callback: Callback<UploadResponse>) {
        // Same flow as sendPhotoToServer, but the upload goes to postPhotoAvatar.
        CameraImage(repository.appContext, file.path).resizeAndRotateFileToServer()?.let { resizedFile ->
            requestWrapper(RequestType.UPLOAD, repository.postPhotoAvatar(
                    resizedFile,
                    { progress: Float -> callback.onProgress(progress.toInt()) }
            ), { true }) {
                resizedFile.delete()
                callback.onDone(it)
            }
        } ?: requestState.postValue(NetworkState.error("Cannot create resized file", null, RequestType.UPLOAD))
    }

    fun sendPhotoToUserGallery(file: File, callback: Callback<UploadResponse>) {
        // Same flow as sendPhotoToServer, but the upload goes to postPhotoToUserGallery.
        CameraImage(repository.appContext, file.path).resizeAndRotateFileToServer()?.let { resizedFile ->
            requestWrapper(RequestType.UPLOAD, repository.postPhotoToUserGallery(
                    resizedFile,
                    { progress: Float -> callback.onProgress(progress.toInt()) }
            ), { true }) {
                resizedFile.delete()
                callback.onDone(it)
            }
        } ?: requestState.postValue(NetworkState.error("Cannot create resized file", null, RequestType.UPLOAD))
    }

    fun sendFileToServer(file: File, type: FilesFactory.MIME_TYPE, callback: Callback<UploadFileResponse>) {
        //создам максимальный размер файла в зависимости от типа сети и если будет больше, то не отправляю, а то сдохнет
        if (Utils.isWifiAvailable(repository.appContext)) {
            if (file.length() > Constants.FILE_MAX_WIFI_SIZE) {
                EventBus.getDefault().post(ApplicationError(2281))
                requestState.postValue(NetworkState.error("Too big size for wifi", null, RequestType.UPLOAD))
                return
            }
        } else {
            // Only the mobile network is checked here, so with no Wi-Fi and no connected mobile
            // network the upload stops with "No connection"; a null ConnectivityManager ends the
            // same way.
            val connectivityManager = repository.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val netInfo = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (netInfo == null || !netInfo.isConnected) {
                requestState.postValue(NetworkState.error("No connection", null, RequestType.UPLOAD))
                return
            }
            // Only the "e" or "edge" subtype gets the smaller VIDEO_MAX_E limit. Every other subtype
            // name, including unrecognised ones, falls through to VIDEO_MAX_LTE.
            val subType = netInfo.subtypeName.toLowerCase()
            when (subType) {
                "e", "edge" -> {
                    if (file.length() > Constants.VIDEO_MAX_E) {
                        EventBus.getDefault().post(ApplicationError(2282))
                        requestState.postValue(NetworkState.error("Too big size for network", null, RequestType.UPLOAD))
                        return
                    }
                } else -> {
                    if (file.length() > Constants.VIDEO_MAX_LTE) {
                        EventBus.getDefault().post(ApplicationError(2282))
                        requestState.postValue(NetworkState.error("Too big size for network", null, RequestType.UPLOAD))
                        return
                    }
                }
            }
        }
        requestWrapper(RequestType.UPLOAD, repository.postFileToServer(
                file,
                { progress: Float -> callback.onProgress(progress.toInt()) }
        ), { true }) {
            // Only entries whose code is null, 100, 101, 200 or 2000 are cached; other entries and
            // a null files list skip caching but still reach onDone with the full response.
            it.files?.filter { fileData -> fileData.code == null || fileData.code == 100 || fileData.code == 101 || fileData.code == 200 || fileData.code == 2000 }?.let { files ->
                var responseBodies = BodyFiles(files, type)
                // Each accepted entry gets its own FileCache, but all of them point at the same
                // local absolute path.
                for (index in 0 until responseBodies.length()) {
                    var responseBody = responseBodies[index]
                    val fileCache = FileCache()
                    fileCache.path = file.absolutePath
                    BodyFile.checkBodyType(responseBody, object : IBodyType {
                        override fun video(video: BodyVideo) {
                            fileCache.url = video.videoFile.urlToFile
                            // lastUsed is stamped at the moment the response is handled, not when
                            // the file was picked.
                            fileCache.lastUsed = System.currentTimeMillis()
                            VideoCache.get().addVideoCache(fileCache)
                        }

                        override fun file(file: BodyFile) {
                            fileCache.url = file.urlToFile
                            fileCache.lastUsed = System.currentTimeMillis()
                            VideoCache.get().addVideoCache(fileCache)
                        }
                    })
                }
            }
            // Called after the caching loop, whatever the filter kept.
            callback.onDone(it)
        }
    }

    fun makePayment(body: ServerBody) =
            requestWrapper(RequestType.COIN, repository.makePayment(body), { it.code == HttpURLConnection.HTTP_OK || it.code == HttpURLConnection.HTTP_CREATED || it.code == 2000 }) {
                paymentUrl.postValue(it.data?.checkout_url)
            }

    /**
     * A null sku does nothing at all, and no state is posted. Otherwise the purchase is wrapped in
     * a ValidatePurchase body and sent through the same makePayment request; a passing response
     * triggers getAccount(1).
     */
    fun validateMonetBuyPaymentOnServer(sku: String?, newCrypted: String) {
        sku?.let {
            requestWrapper(RequestType.COIN, repository.makePayment(ValidatePurchase(sku, newCrypted).body), { it.code == HttpURLConnection.HTTP_OK || it.code == HttpURLConnection.HTTP_CREATED || it.code == 2000 }) {
                getAccount(1)
            }
        }
    }

    /**
     * onProgress is only called by the upload methods, with integer progress; onDone receives the
     * typed response.
     */
    interface Callback<T : BaseResponse> {
        fun onProgress(progress: Int)
        fun onDone(result: T)
    }
}
