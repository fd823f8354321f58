/*
 * Builds one Retrofit client per backend service and routes each request of the app's network
 * interface to the matching generated API, adding the stored session token as the first argument
 * to most calls. Every client gets the same interceptor chain, and each chain ends with a
 * download-progress interceptor that reports into one shared listener. That listener fans progress
 * out to registered callbacks by URL, and downloadFile adds and removes those callbacks. File
 * uploads wrap the file in a progress-reporting multipart body, so a caller's lambda receives
 * upload progress while the request body is written.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.BuildConfig
import by.zenvelia.uaround.db.prefs.PrefHelper
import by.zenvelia.uaround.entity.purchases.ServerBody
import by.zenvelia.uaround.task.requests.AccountRequest
import by.zenvelia.uaround.task.requests.BanRequest
import by.zenvelia.uaround.task.requests.ConfirmRequest
import by.zenvelia.uaround.task.requests.GroupRequest
import by.zenvelia.uaround.task.requests.LocationRequest
import by.zenvelia.uaround.task.requests.LoginRequest
import by.zenvelia.uaround.task.requests.MessageRequest
import by.zenvelia.uaround.task.requests.PhotoDescRequest
import by.zenvelia.uaround.task.requests.ProgressRequestBody
import by.zenvelia.uaround.task.requests.ReferralRequest
import by.zenvelia.uaround.task.requests.SettingsRequest
import by.zenvelia.uaround.task.requests.WithdrawalRequest
import by.zenvelia.uaround.task.responses.DownloadProgressInterceptor
import by.zenvelia.uaround.task.responses.DownloadProgressListener
import by.zenvelia.uaround.task.responses.UploadFileResponse
import by.zenvelia.uaround.task.responses.UploadResponse

import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Members are usable only on an instance made through the injecting constructor, because the
 * no-arg primary constructor leaves every lateinit field unset.
 */
@Singleton
class AppNetHelper() : NetHelper {

    companion object {
        /**
         * Matches each character that is not an ASCII letter, digit, dot or hyphen, so upload
         * names like "my photo (1).jpg" are sent as "my_photo__1_.jpg".
         */
        private val REGEX = "[^a-zA-Z0-9.-]".toRegex()

        /**
         * Mode values for getAccountData; any value outside 0..2 is treated like FULL_ACCOUNT.
         */
        const val FULL_ACCOUNT = 0
        const val USER_ACCOUNT = 1
        const val GROUPS_ACCOUNT = 2
        const val UPLOAD_GALLERY = 0
        const val UPLOAD_AVATAR = 1
        const val UPLOAD_BG = 2
    }

    /**
     * Written from the caller's thread by downloadFile and read and pruned from network threads by
     * the listener, hence a copy-on-write list that can be iterated while it changes.
     */
    private val downloadCallbacks = CopyOnWriteArrayList<DownloadCallback<Int>>()
    /**
     * One listener is shared by the download-progress interceptors of all six clients, so a
     * callback is reached through its URL alone, whichever service made the call.
     */
    private val downloadProgressListener = object : DownloadProgressListener {
        override fun update(url: String, bytesRead: Long, contentLength: Long, done: Boolean) {
            // Iterates a snapshot copy, so removing a finished callback inside the loop does not
            // disturb the pass.
            for (callback in downloadCallbacks.toList()) {
                // Matching is by URL only, so two pending downloads of the same URL both receive
                // each update, and on completion both are removed.
                if (callback.url == url) {
                    // Multiplies before dividing in Long so the integer division keeps precision,
                    // e.g. 512 of 2048 bytes gives 100*512/2048 = 25.
                    callback.onSuccess((100 * bytesRead / contentLength).toInt())
                    // A streamed body is read after its call has completed: the callback ends with the body.
                    if (done) downloadCallbacks.remove(callback)
                }
            }
        }
    }

    /**
     * Read by getToken on every authenticated call.
     */
    private lateinit var preferencesHelper: PrefHelper
    /**
     * Must be assigned before buildRetrofit runs, because each converter factory is created from
     * it.
     */
    private lateinit var gson: Gson

    /**
     * One Retrofit per backend service, each with its own OkHttpClient, base URL and interceptor
     * chain.
     */
    private lateinit var retrofitUAS: Retrofit
    private lateinit var retrofitUDS: Retrofit
    private lateinit var retrofitUAPIS: Retrofit
    private lateinit var retrofitUIS: Retrofit
    private lateinit var retrofitULS: Retrofit
    private lateinit var retrofitUCDNS: Retrofit
    /**
     * Interfaces generated from the matching Retrofit above; every request method of this class
     * delegates to one of them.
     */
    private lateinit var swaggerUAS: SwaggerUAS
    private lateinit var swaggerUDS: SwaggerUDS
    private lateinit var swaggerUAPIS: SwaggerUAPIS
    private lateinit var swaggerUIS: SwaggerUIS
    private lateinit var swaggerULS: SwaggerULS
    private lateinit var swaggerUCDNS: SwaggerUCDNS

    /**
     * Field order matters: gson is set before the six buildRetrofit calls that read it, and the
     * APIs are created only after their Retrofit exists.
     */
    @Inject
    constructor(gson: Gson, preferencesHelper: PrefHelper) : this() {
        this.preferencesHelper = preferencesHelper
        this.gson = gson
        // The IS_JWT build flag chooses between two sets of hosts, and in the non-JWT set the UAS
        // and UDS clients share one base host.
        retrofitUAS = buildRetrofit(if (BuildConfig.IS_JWT) "https://uas.api.backend.example/" else "https://a1.app.backend.example/")
        retrofitUDS = buildRetrofit(if (BuildConfig.IS_JWT) "https://uds.api.backend.example/" else "https://a1.app.backend.example/")
        retrofitUAPIS = buildRetrofit(if (BuildConfig.IS_JWT) "https://ups.api.backend.example/" else "https://api.app.backend.example/")
        retrofitUIS = buildRetrofit(if (BuildConfig.IS_JWT) "https://uis.api.backend.example/" else "https://i1.app.backend.example/")
        retrofitULS = buildRetrofit(if (BuildConfig.IS_JWT) "https://uls.api.backend.example/" else "https://l1.app.backend.example/")
        // Passes fullLog false, so when logging is on this client logs headers only and uploaded
        // or downloaded file bodies stay out of the log.
        retrofitUCDNS = buildRetrofit(if (BuildConfig.IS_JWT) "https://ucdns.api.backend.example/" else "https://s1.app.backend.example/", false)
        swaggerUAS = retrofitUAS.create(SwaggerUAS::class.java)
        swaggerUDS = retrofitUDS.create(SwaggerUDS::class.java)
        swaggerUAPIS = retrofitUAPIS.create(SwaggerUAPIS::class.java)
        swaggerUIS = retrofitUIS.create(SwaggerUIS::class.java)
        swaggerULS = retrofitULS.create(SwaggerULS::class.java)
        swaggerUCDNS = retrofitUCDNS.create(SwaggerUCDNS::class.java)
    }

    /**
     * Each call builds a fresh OkHttpClient, so the six services share no connection pool or
     * interceptor instances except the singleton AppInterceptor and FileLogger objects.
     */
    private fun buildRetrofit(url: String, fullLog: Boolean = true): Retrofit {
        val okHttpClient: OkHttpClient

        val builder = OkHttpClient().newBuilder()
        // The same 30-second read, connect and write limits apply to every service, including
        // large uploads and downloads.
        builder.readTimeout(30, TimeUnit.SECONDS)
        builder.connectTimeout(30, TimeUnit.SECONDS)
        builder.writeTimeout(30, TimeUnit.SECONDS)
        // Application interceptors run in the order they are added, so the logger sees each
        // request before AppInterceptor and the progress interceptor handle it.
        if (BuildConfig.LOG_ENABLED)
            builder.addInterceptor(HttpLoggingInterceptor(FileLogger).apply {
                level = if (fullLog) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.HEADERS
            })
        builder.addInterceptor(AppInterceptor)
        // Placed last so it wraps the response body that Retrofit reads, reporting progress to the
        // shared listener as the body is consumed.
        builder.addInterceptor(DownloadProgressInterceptor(downloadProgressListener))
        okHttpClient = builder.build()
        return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(okHttpClient)
                .build()
    }

    /**
     * The token is read from preferences on each request rather than cached, so a newly saved
     * session applies to the next call; a stored "abc" is sent as "Bearer abc" in JWT builds and
     * as "abc" otherwise.
     */
    private fun getToken() = if (BuildConfig.IS_JWT) "Bearer ${preferencesHelper.loadSessionToken()}"
    else preferencesHelper.loadSessionToken()

    /**
     * Each mode selects a different UDS endpoint; the full variant passes three true flags, the
     * other two pass two.
     */
    override fun getAccountData(mode: Int) = when (mode) {
        FULL_ACCOUNT -> swaggerUDS.getAccountDataFull(getToken(), true, true, true)
        USER_ACCOUNT -> swaggerUDS.getAccountDataUser(getToken(), true, true)
        GROUPS_ACCOUNT -> swaggerUDS.getAccountDataGroups(getToken(), true, true)
        else -> swaggerUDS.getAccountDataFull(getToken(), true, true, true)
    }.subscribeOn(Schedulers.io())

    /**
     * Sends no token, unlike the other calls here apart from getCities, getPlace, downloadImage
     * and downloadFile.
     */
    override fun login(body: LoginRequest) =
            swaggerUAS.login(body).subscribeOn(Schedulers.io())

    override fun logout() =
            swaggerUAS.logout(getToken()).subscribeOn(Schedulers.io())

    override fun confirm(body: ConfirmRequest) =
            swaggerUAS.confirm(getToken(), body).subscribeOn(Schedulers.io())

    override fun setSearchable(body: SettingsRequest) =
            swaggerUDS.setSearchable(getToken(), body).subscribeOn(Schedulers.io())

    override fun setLocation(body: LocationRequest) =
            swaggerUDS.setLocation(getToken(), body).subscribeOn(Schedulers.io())

    override fun editAccount(body: AccountRequest) =
            swaggerUDS.editAccount(getToken(), body).subscribeOn(Schedulers.io())

    override fun editAccountSingle(body: AccountRequest) =
            swaggerUDS.editAccountSingle(getToken(), body).subscribeOn(Schedulers.io())

    override fun createGroup(body: GroupRequest) =
            swaggerUDS.createGroup(getToken(), body).subscribeOn(Schedulers.io())

    override fun createTempGroup() =
            swaggerUDS.createTempGroup(getToken()).subscribeOn(Schedulers.io())

    override fun deleteGroup() =
            swaggerUDS.deleteGroup(getToken()).subscribeOn(Schedulers.io())

    override fun getBanList() =
            swaggerUDS.getBanList(getToken()).subscribeOn(Schedulers.io())

    /**
     * The API takes category before id, the reverse of this method's parameters.
     */
    override fun deleteFromBanList(id: String, category: Int) =
            swaggerUDS.deleteFromBanList(getToken(), category, id).subscribeOn(Schedulers.io())

    override fun insertToBanList(body: BanRequest) =
            swaggerUDS.insertToBanList(getToken(), body).subscribeOn(Schedulers.io())

    override fun getUser(id: String) =
            swaggerUDS.getUser(getToken(), id).subscribeOn(Schedulers.io())

    override fun getUsers(map: HashMap<String, String>) =
            swaggerUDS.getUsers(getToken(), map).subscribeOn(Schedulers.io())

    /**
     * The value 50 is fixed here, so callers cannot change it.
     */
    override fun getUsersNear() =
            swaggerUDS.getUsersNear(getToken(), 50).subscribeOn(Schedulers.io())

    override fun getGroup(id: Int) =
            swaggerUDS.getGroup(getToken(), id).subscribeOn(Schedulers.io())

    /**
     * Passes beforeId through even when null, with a fixed count of 25 per request.
     */
    override fun getGroupComments(id: Int, beforeId: String?) =
            swaggerUDS.getGroupComments(getToken(), id, beforeId, 25).subscribeOn(Schedulers.io())

    override fun subscribeToGroup(group: Int) =
            swaggerUDS.subscribeToGroup(getToken(), group).subscribeOn(Schedulers.io())

    override fun unsubscribeToGroup(group: Int) =
            swaggerUDS.unsubscribeToGroup(getToken(), group).subscribeOn(Schedulers.io())

    override fun deleteMsgFromGroup(group: Int, message: String) =
            swaggerUDS.deleteMsgFromGroup(getToken(), group, message).subscribeOn(Schedulers.io())

    override fun postMsgToGroup(group: Int, body: MessageRequest) =
            swaggerUDS.postMsgToGroup(getToken(), group, body).subscribeOn(Schedulers.io())

    /**
     * Payment and withdrawal requests go to the UAPIS service, not UDS.
     */
    override fun makePayment(body: ServerBody) =
            swaggerUAPIS.makePayment(getToken(), body).subscribeOn(Schedulers.io())

    override fun withdrawMoney(body: WithdrawalRequest) =
            swaggerUAPIS.withdrawMoney(getToken(), body).subscribeOn(Schedulers.io())

    /**
     * Upload pattern shared by the methods below: the caller's lambda subscribes to the body's
     * progress before the request is built, the part is always named "file" and the file name is
     * cleaned with REGEX; this one posts to UIS.
     */
    override fun postPhotoToGroup(file: File, f: (progress: Float) -> Unit): Observable<UploadResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUIS.postPhotoToGroup(getToken(), body).subscribeOn(Schedulers.io())
    }

    override fun postPhotoToGroupGallery(file: File, f: (progress: Float) -> Unit): Observable<UploadResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUIS.postPhotoToGroupGallery(getToken(), body).subscribeOn(Schedulers.io())
    }


    override fun postPhotoToUserGallery(file: File, f: (progress: Float) -> Unit): Observable<UploadResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUIS.postPhotoToUserGallery(getToken(), body).subscribeOn(Schedulers.io())
    }

    /**
     * Group avatar, group background and both user-avatar uploads go to UDS, while the gallery and
     * contact uploads go to UIS.
     */
    override fun postPhotoToGroupAvatar(file: File, f: (progress: Float) -> Unit): Observable<UploadResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUDS.postPhotoToGroupAvatar(getToken(), body).subscribeOn(Schedulers.io())
    }

    override fun postPhotoToGroupBg(file: File, f: (progress: Float) -> Unit): Observable<UploadResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUDS.postPhotoToGroupBg(getToken(), body).subscribeOn(Schedulers.io())
    }

    override fun postPhotoContact(file: File, f: (progress: Float) -> Unit): Observable<UploadResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUIS.postPhotoContact(getToken(), body).subscribeOn(Schedulers.io())
    }

    override fun postPhotoAvatar(file: File, f: (progress: Float) -> Unit): Observable<UploadResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUDS.postPhotoAvatar(getToken(), body).subscribeOn(Schedulers.io())
    }

    /**
     * Same upload as postPhotoAvatar but calls a UDS method that yields a Single instead of an
     * Observable.
     */
    override fun postPhotoAvatarSingle(file: File, f: (progress: Float) -> Unit): Single<UploadResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUDS.postPhotoAvatarSingle(getToken(), body).subscribeOn(Schedulers.io())
    }

    /**
     * Goes to the UCDNS client, whose logging is limited to headers, and yields an
     * UploadFileResponse rather than an UploadResponse.
     */
    override fun postFileToServer(file: File, f: (progress: Float) -> Unit): Observable<UploadFileResponse> {
        val requestFile = ProgressRequestBody.create(MediaType.parse("multipart/form-data"), file)
        requestFile.progressSubject.subscribeOn(Schedulers.io()).subscribe { f(it) }
        val body = MultipartBody.Part.createFormData("file", file.name.replace(REGEX, "_"), requestFile)
        return swaggerUCDNS.postFileToServer(getToken(), body).subscribeOn(Schedulers.io())
    }

    override fun editPhotoDesc(id: Int, body: PhotoDescRequest) =
            swaggerUIS.editPhotoDesc(getToken(), id, body).subscribeOn(Schedulers.io())

    /**
     * Passes the fixed literal "image" along with the id, unlike deletePhotoFromGroupGallery.
     */
    override fun deletePhotoFromGallery(id: Int) =
            swaggerUIS.deletePhotoFromGallery(getToken(), "image", id).subscribeOn(Schedulers.io())

    override fun deletePhotoFromGroupGallery(id: Int) =
            swaggerUIS.deletePhotoFromGroupGallery(getToken(), id).subscribeOn(Schedulers.io())

    override fun getMyReferrals() =
            swaggerULS.getMyReferrals(getToken()).subscribeOn(Schedulers.io())

    override fun getUserReferrals(id: String) =
            swaggerULS.getUserReferrals(getToken(), id).subscribeOn(Schedulers.io())

    override fun acceptInvitation(body: ReferralRequest) =
            swaggerULS.acceptInvitation(getToken(), body).subscribeOn(Schedulers.io())

    /**
     * Takes a prebuilt RequestBody, so the caller decides its content and media type.
     */
    override fun getContacts(body: RequestBody) =
            swaggerUDS.getContacts(getToken(), body).subscribeOn(Schedulers.io())

    /**
     * getCities and getPlace take a URL string from the caller and send no session token.
     */
    override fun getCities(url: String) =
            swaggerUDS.getCities(url).subscribeOn(Schedulers.io())

    override fun getPlace(url: String) =
            swaggerUDS.getPlace(url).subscribeOn(Schedulers.io())

    /**
     * Uses the UCDNS client, so image bytes are not written to the log even when logging is on.
     */
    override fun downloadImage(url: String) =
            swaggerUCDNS.downloadImage(url).subscribeOn(Schedulers.io())

    /**
     * The callback is added when this method is called, not on subscription, because also runs at
     * once. It is removed once the streamed body has been read to its end, or when the call fails.
     */
    override fun downloadFile(fileUrl: String, callback: DownloadCallback<Int>) =
            swaggerUDS.downloadFile(fileUrl).subscribeOn(Schedulers.io()).doOnError {
                // Removes the callback when the call fails, so a stale callback is not fed
                // progress from a later download of the same URL.
                downloadCallbacks.remove(callback)
            }.also {
                // Registers the callback before the Observable is returned, so it is already
                // listening when the caller subscribes and the interceptor first reports progress.
                downloadCallbacks.add(callback)
            }
}
