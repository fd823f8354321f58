/*
 * Keeps the signed-in user's profile in memory, mirrors it to stored preferences, and wraps the
 * server calls for account, login, groups, uploads, referrals, location and downloads. The profile
 * is rebuilt from preferences when the object is injected, filled again through
 * initProfile(profile) after the server answers, and cleared on logout or on a "noauth" status.
 * Most public methods pass a NetHelper observable to request together with success and error
 * handlers built from the caller's callback. The photo and file uploads first resize the image or
 * check the file size, then show an optional progress dialog. Downloaded bodies are written to
 * external storage by WriteResponseBodyToDisk, which then registers the result with the video
 * cache and the media store.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.location.Location
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap

import by.zenvelia.uaround.BuildConfig
import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.prefs.PrefHelper
import by.zenvelia.uaround.entity.ApplicationError
import by.zenvelia.uaround.entity.FilesFactory
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.purchases.ServerBody
import by.zenvelia.uaround.flawor.toEditRequest
import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.services.LocationTracker
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.DownloadCallback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.NetHelper
import by.zenvelia.uaround.task.ProgressCallback
import by.zenvelia.uaround.task.request
import by.zenvelia.uaround.task.requests.BanRequest
import by.zenvelia.uaround.task.requests.ConfirmRequest
import by.zenvelia.uaround.task.requests.GroupRequest
import by.zenvelia.uaround.task.requests.LocationRequest
import by.zenvelia.uaround.task.requests.LoginRequest
import by.zenvelia.uaround.task.requests.MessageRequest
import by.zenvelia.uaround.task.requests.PhotoDescRequest
import by.zenvelia.uaround.task.requests.ReferralRequest
import by.zenvelia.uaround.task.requests.SettingsRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.CityResponse
import by.zenvelia.uaround.task.responses.ConfirmResponse
import by.zenvelia.uaround.task.responses.ContactsResponse
import by.zenvelia.uaround.task.responses.CreateGroupResponse
import by.zenvelia.uaround.task.responses.GroupCommentsResponse
import by.zenvelia.uaround.task.responses.GroupResponse
import by.zenvelia.uaround.task.responses.LoginResponse
import by.zenvelia.uaround.task.responses.PlaceResponse
import by.zenvelia.uaround.task.responses.ReferralResponse
import by.zenvelia.uaround.task.responses.TransactionResponse
import by.zenvelia.uaround.task.responses.UploadFileResponse
import by.zenvelia.uaround.task.responses.UploadResponse
import by.zenvelia.uaround.task.responses.UserResponse
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.SharedPreference
import by.zenvelia.uaround.utils.Utils
import by.zenvelia.uaround.utils.materialfilepicker.utils.FileTypeUtils
import by.zenvelia.uaround.utils.samsung_camera_path.CameraImage
import by.zenvelia.uaround.utils.video_cache.FileCache
import by.zenvelia.uaround.utils.video_cache.VideoCache

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Single

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Calendar
import java.util.HashMap

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

/**
 * A singleton holding the current user's state: the in-memory profile, the login retry counter,
 * and the injected helpers that every method below relies on.
 */
@Singleton
class AppProfileHelper() : ProfileHelper {

    /**
     * Login retry counter shared by recursive login calls. It grows while the server answers OK
     * without a request token, and is reset to 0 when login gives up or succeeds.
     */
    private var connects: Int = 0

    /**
     * Null when no user is loaded. Every getter below throws EmptyProfileException in that case,
     * so callers must check userExist or catch the exception.
     */
    internal var profile: Profile? = null

    private lateinit var context: Context

    internal lateinit var preferencesHelper: PrefHelper

    private lateinit var netHelper: NetHelper

    private lateinit var gson: Gson

    /**
     * Only this injected constructor makes a usable instance. The no-arg primary constructor
     * leaves the lateinit fields unset, so any member that reads them would throw
     * UninitializedPropertyAccessException.
     */
    @Inject
    constructor(
            context: Context,
            preferencesHelper: PrefHelper,
            netHelper: NetHelper,
            gson: Gson
    ) : this() {
        // All four fields must be set before initProfile, because it reads preferencesHelper.
        this.context = context
        this.preferencesHelper = preferencesHelper
        this.netHelper = netHelper
        this.gson = gson
        initProfile()
        // The websocket needs this helper; with a stored session it connects now.
        WssManager.start(this)
    }

    override fun setSessionToken(token: String) = preferencesHelper.setSessionToken(token)

    override fun getSessionToken() = preferencesHelper.loadSessionToken()

    /**
     * Each of these getters throws EmptyProfileException when no profile is loaded. Because of the
     * elvis operator, they also throw when the profile exists but the requested field is null.
     */
    @Throws(EmptyProfileException::class)
    override fun getProfile() = profile ?: throw EmptyProfileException()

    @Throws(EmptyProfileException::class)
    override fun getCurrentProfileId() = profile?.objectID ?: throw EmptyProfileException()

    @Throws(EmptyProfileException::class)
    override fun getCurrentProfileName() = profile?.name ?: throw EmptyProfileException()

    @Throws(EmptyProfileException::class)
    override fun getCurrentProfileEmail() = profile?.email ?: throw EmptyProfileException()

    @Throws(EmptyProfileException::class)
    override fun getCurrentProfileCity() = profile?.city ?: throw EmptyProfileException()

    @Throws(EmptyProfileException::class)
    override fun getCurrentProfileBalance() = profile?.balance ?: throw EmptyProfileException()

    @Throws(EmptyProfileException::class)
    override fun getGallery() = profile?.gallery ?: throw EmptyProfileException()

    @Throws(EmptyProfileException::class)
    override fun getWebImage() = profile?.webImage ?: throw EmptyProfileException()

    /**
     * Does nothing when no profile is loaded, and only changes the copy in memory. Nothing is
     * written to preferences until saveCurrentLocal or initProfile(profile) runs.
     */
    override fun setWebImage(webImage: WebImage) {
        profile?.webImage = webImage
    }

    /**
     * The user counts as ready when name and email are non-empty and checkAvatar passes. The name
     * and email getters throw EmptyProfileException when profile is null, so this can throw rather
     * than return false.
     */
    override fun userReady(): Boolean =
            !TextUtils.isEmpty(getCurrentProfileName()) && !TextUtils.isEmpty(getCurrentProfileEmail()) && checkAvatar()

    /**
     * Needs both a stored session token and a profile in memory. By contrast, userLogged checks
     * the stored token and the stored user id.
     */
    override fun userExist(): Boolean = !TextUtils.isEmpty(preferencesHelper.loadSessionToken()) && profile != null

    /**
     * Wipes the stored user and the in-memory profile. The websocket is closed only when external
     * is false; with external true, the socket is left as it is.
     */
    override fun clearUser(external: Boolean) {
        preferencesHelper.clearUser()
        profile = null
        if (!external)
            WssManager.getInstance().closeConnection("APP PROFILE")
    }

    /**
     * Drops only the in-memory profile and leaves the stored user data untouched.
     */
    override fun clearProfile() {
        profile = null
    }

    override fun setProfile(profile: Profile) {
        this.profile = profile
    }

    /**
     * Sends the logout call. All local state handling is left to the handlers built by
     * logoutUserSuccess and logoutUserError.
     */
    override fun logoutUser(callback: Callback<BaseResponse>) {
        request(
                netHelper.logout(),
                logoutUserSuccess(callback),
                logoutUserError(callback)
        )
    }

    /**
     * Rebuilds the profile from preferences only when a session token and a user id are both
     * stored. Otherwise profile stays null and no balance is emitted.
     */
    private fun initProfile() {
        if (userLogged()) {
            profile = Profile().apply {
                objectID = preferencesHelper.loadUserId()
                name = preferencesHelper.loadUserName()
                email = preferencesHelper.loadUserMail()
                city = preferencesHelper.loadUserCity()
                about = preferencesHelper.loadUserAbout()
                latitude = preferencesHelper.loadUserLat()
                longitude = preferencesHelper.loadUserLon()
                sex = preferencesHelper.loadUserSex()
                birthDate = preferencesHelper.loadUserBirthDate()
                webImage = preferencesHelper.loadUserAvatar()
                gallery = preferencesHelper.loadUserGallery()
                balance = preferencesHelper.loadUserBalance()
            }

            // Pushes the restored balance to Observers.observerBalance so subscribers see it right
            // after start-up.
            observeBalance()
        }
    }

    /**
     * Takes a profile, such as one from the server: it is kept in memory, its balance is emitted,
     * and it is then saved to preferences.
     */
    internal fun initProfile(profile: Profile) {
        this.profile = profile
        observeBalance()
        preferencesHelper.saveProfile(profile)
    }

    private fun observeBalance() {
        profile?.let {
            Observers.observerBalance.onNext(it.balance)
        }
    }

    /**
     * Reads only the stored preferences. It is true when both the session token and the user id
     * are non-empty.
     */
    private fun userLogged(): Boolean = !TextUtils.isEmpty(preferencesHelper.loadSessionToken()) && !TextUtils.isEmpty(preferencesHelper.loadUserId())

    /**
     * In builds where IS_DATING is false, the avatar is never required. Otherwise webImage must be
     * non-null and its isEmpty must be false.
     */
    private fun checkAvatar() =
            BuildConfig.IS_DATING.not() || (profile?.webImage != null && !(profile?.webImage?.isEmpty() ?: false))

    internal fun checkAuth(body: BaseResponse, action: () -> Unit) {
        // Only the "noauth" status triggers a logout; any other status leaves the session
        // untouched and just reports the failure.
        if (body.status == "noauth") {
            // Runs the logout path, which clears the user and closes the socket before the action
            // may run.
            checkAuth(action)
        } else action()
    }

    /**
     * Clears the user and closes the websocket, then runs action only while
     * UaroundApplication.isRunning. When the app is not running, the session is still cleared but
     * action is skipped.
     */
    internal fun checkAuth(action: () -> Unit) {
        UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "uaround", "No profile--> you were disconnected, LOGOUT")
        clearUser(false)
        if (UaroundApplication.isRunning)
            action()
    }

    /**
     * Sends 1 for searchable and 0 otherwise. The local search flag is written after the server
     * answers, and the flag written depends on whether the call succeeded or failed.
     */
    override fun setSearchable(searchable: Boolean, callback: Callback<BaseResponse>) {
        request(
                netHelper.setSearchable(SettingsRequest(if (searchable) 1 else 0)),
                {
                    preferencesHelper.setUserEnableSearch(searchable)
                    callback.onSuccess(it)
                },
                {
                    preferencesHelper.setUserEnableSearch(!searchable)
                    callback.onError(it)
                }
        )
    }

    /**
     * Runs two calls in sequence: the search flag, then, in IS_DATING builds with a known
     * location, the coordinates. Without a location, an empty BaseResponse keeps the chain
     * emitting, so proceedSuccess still runs.
     */
    internal fun proceed(callback: Callback<BaseResponse>) {
        // The server gets 1 only when the user enabled search locally and
        // SHOW_ME_IN_PUBLIC_SEARCH_V is true. For example, a local true with the build flag false
        // sends 0.
        val enableSearch = preferencesHelper.loadUserEnableSearch() && BuildConfig.SHOW_ME_IN_PUBLIC_SEARCH_V
        request(
                netHelper.setSearchable(SettingsRequest(if (enableSearch) 1 else 0))
                        .flatMap {
                            // The location is read inside flatMap, so it is the tracker's location
                            // at the moment setSearchable answered, not when proceed was called.
                            val location = LocationTracker.getInstance().location
                            return@flatMap if (BuildConfig.IS_DATING && location != null) {
                                netHelper.setLocation(LocationRequest(location.latitude, location.longitude))
                            } else
                                Observable.just(BaseResponse())
                        },
                proceedSuccess(callback),
                proceedError(callback)
        )
    }

    /**
     * A null deviceToken is sent as an empty string. The handler below reads the raw response,
     * because the session token comes from a header and not from the body.
     */
    override fun login(phone: String, deviceToken: String?, callback: Callback<LoginResponse>) {
        request(
                netHelper.login(LoginRequest(phone, deviceToken ?: "")),
                {
                    // JWT builds read the Authorization header and drop the "Bearer " prefix;
                    // other builds read the sessiontoken header. A missing header gives an empty
                    // token.
                    val sessionToken = it.response()?.headers()?.get(if (BuildConfig.IS_JWT) "Authorization" else "sessiontoken")?.replace("Bearer ", "") ?: ""
                    // A response without a body goes to the run block below and reports an error
                    // with no body attached.
                    it.response()?.body()?.let { body ->
                        when (body.status) {
                            // Without a request token the login is retried a few times before failing
                            "OK" -> when (TextUtils.isEmpty(body.requestToken)) {
                                // connects counts retries across recursive calls. Retries happen
                                // while it is 0, 1, 2 and 3, so up to five login requests go out
                                // before onError. It is set back to 0 when giving up or on success.
                                true -> when (connects <= 3) {
                                    true -> {
                                        connects++
                                        login(phone, deviceToken, callback)
                                    }
                                    false -> {
                                        connects = 0
                                        callback.onError(ExceptionWrapper())
                                    }
                                }
                                else -> {
                                    connects = 0
                                    // The certificate is stored as an empty string when the body
                                    // has none. loadCert later returns this stored value.
                                    preferencesHelper.setCryptCert(body.cert ?: "")
                                    // The token is written both to preferencesHelper and to
                                    // SharedPreference, so both stores hold the same value.
                                    preferencesHelper.setSessionToken(sessionToken)
                                    SharedPreference.getInstance().setAuthToken(sessionToken)
                                    // A non-empty register field marks a new registration,
                                    // which sets the first-registration flags that saveCurrent
                                    // and saveBySocial later consume.
                                    when (!TextUtils.isEmpty(body.register)) {
                                        true -> {
                                            SharedPreference.getInstance().setFirstReg(true)
                                            SharedPreference.getInstance().setShowUArWelcomeDialog(true)
                                            preferencesHelper.setUserFirstReg(true)
                                            preferencesHelper.setDialogFlagWelcome(true)
                                        }
                                        false -> {
                                            SharedPreference.getInstance().setShowUArWelcomeDialog(false)
                                            preferencesHelper.setDialogFlagWelcome(false)
                                        }
                                    }

                                    callback.onSuccess(body)
                                }
                            }
                            else -> {
                                // Any status other than OK reports the error with the response
                                // body wrapped, so the caller can read the server status.
                                callback.onError(ExceptionWrapper(body))
                            }
                        }
                    } ?: run {
                        callback.onError(ExceptionWrapper())
                    }
                },
                loginError(callback)
        )
    }

    /**
     * A null requestToken is sent as an empty string.
     */
    override fun confirm(code: String, requestToken: String?, callback: Callback<ConfirmResponse>) {
        request(
                netHelper.confirm(ConfirmRequest(code, requestToken ?: "")),
                confirmSuccess(callback),
                confirmError(callback)
        )
    }

    /**
     * mode goes both to the request and to the success handler, so the handler knows which kind of
     * account fetch answered. concatBalance uses mode 1.
     */
    override fun getAccount(mode: Int, callback: Callback<BaseResponse>) {
        request(
                netHelper.getAccountData(mode),
                getAccountSuccess(mode, callback),
                getAccountError(callback)
        )
    }

    /**
     * When no profile is loaded, the whole block is skipped: no request is sent and the callback
     * is never called. Otherwise the profile is changed in memory before the request goes out.
     */
    override fun saveBySocial(name: String, day: Int, month: Int, year: Int, city: String?, about: String?, sex: Int, callback: Callback<BaseResponse>) {
        profile?.apply {
            this.name = name
            // The date changes only when day, month and year are all non-zero and a birthDate
            // already exists. The month comes as 1..12 and Calendar.MONTH counts from 0.
            if (day != 0 && month != 0 && year != 0) {
                // When birthDate is null, the given date is dropped, even if day, month and year
                // are all non-zero.
                birthDate?.let {
                    it.set(Calendar.DAY_OF_MONTH, day)
                    it.set(Calendar.MONTH, month - 1)
                    it.set(Calendar.YEAR, year)
                }
            }
            // The city is accepted only when it still has characters after the NON_CHAR pattern is
            // stripped and neither stored coordinate is 0.0. For example, a valid city with
            // latitude 0.0 keeps the old city.
            if (city != null && !TextUtils.isEmpty(city.replace(Constants.NON_CHAR.toRegex(), Constants.EMPTY)) && this.latitude != 0.0 && this.longitude != 0.0) {
                this.city = city
            }
            about?.let { this.about = it }
            this.sex = sex
            // A location is attached only on the first registration. The first-registration flag
            // is cleared only when a last-known location was found, so a null location leaves the
            // flag set for the next save.
            val location = when (preferencesHelper.loadUserFirstReg()) {
                true -> Utils.getLastKnownLocation(UaroundApplication.getInstance())?.apply {
                    preferencesHelper.setUserFirstReg(false)
                }
                else -> null
            }

            // The handler gets all the edited values as well. Errors are passed to the callback
            // unchanged.
            request(
                    netHelper.editAccount(this.toEditRequest(location)),
                    saveBySocialSuccess(name, day, month, year, city, about, sex, callback),
                    { callback.onError(it) }
            )
        }
    }

    /**
     * Writes the in-memory profile to preferences without contacting the server. It does nothing
     * when no profile is loaded.
     */
    override fun saveCurrentLocal() {
        profile?.let {
            preferencesHelper.saveProfile(it)
        }
    }

    /**
     * Loads the stored group and marks it as MINE unless it is MINE_NOT_CREATED. Its author is set
     * to the current profile, which may be null.
     */
    override fun getMyGroup() = preferencesHelper.loadUserGroup().apply {
        groupType = when (groupType) {
            Enums.GROUP_TYPE.MINE_NOT_CREATED -> groupType
            else -> Enums.GROUP_TYPE.MINE
        }
        author = profile
    }

    override fun setMyGroup(myGroup: GroupEntity?) {
        preferencesHelper.setUserGroup(myGroup)
    }

    /**
     * Uses the same first-registration location rule as saveBySocial. With no profile loaded, the
     * callback gets an error with code 801 and nothing is sent.
     */
    override fun saveCurrent(callback: Callback<BaseResponse>) {
        profile?.let {
            val location = when (preferencesHelper.loadUserFirstReg()) {
                true -> Utils.getLastKnownLocation(UaroundApplication.getInstance())?.apply {
                    preferencesHelper.setUserFirstReg(false)
                }
                else -> null
            }

            request(
                    netHelper.editAccount(it.toEditRequest(location)),
                    saveCurrentSuccess(callback)
            ) {
                callback.onError(it)
            }
        } ?: callback.onError(ExceptionWrapper(code = 801))
    }

    /**
     * Changes the local balance at once and then fetches the account with mode 1. value may be
     * negative, for example a balance of 10 with value -3 gives 7. Only positive values are logged
     * to Crashlytics.
     */
    override fun concatBalance(value: Int) {
        profile?.apply {
            if (value > 0) {
                FirebaseCrashlytics.getInstance().log("increased balance")
                FirebaseCrashlytics.getInstance().setCustomKey("balance increased by", value)
            }
            balance += value
            getAccount(1, concatBalanceCallback())
        }
    }

    /**
     * Returns the certificate stored at the last successful login, or an empty string if the
     * server sent none.
     */
    override fun loadCert(): String = preferencesHelper.loadCryptCert()

    /**
     * From here to postMsgToGroup, each group call sends one request and hands the result to the
     * matching Success and Error builders. No local state is changed here.
     */
    override fun createGroup(group: GroupRequest, callback: Callback<CreateGroupResponse>) {
        request(
                netHelper.createGroup(group),
                createGroupSuccess(callback),
                createGroupError(callback)
        )
    }

    override fun createTempGroup(callback: Callback<BaseResponse>) {
        request(
                netHelper.createTempGroup(),
                createTempGroupSuccess(callback),
                createTempGroupError(callback)
        )
    }

    override fun deleteGroup(callback: Callback<BaseResponse>) {
        request(
                netHelper.deleteGroup(),
                deleteGroupSuccess(callback),
                deleteGroupError(callback)
        )
    }

    override fun makePayment(body: ServerBody, callback: Callback<TransactionResponse>) {
        request(
                netHelper.makePayment(body),
                makePaymentSuccess(callback),
                makePaymentError(callback)
        )
    }

    override fun insertToBanList(body: BanRequest, callback: Callback<BaseResponse>) {
        request(
                netHelper.insertToBanList(body),
                insertToBanListSuccess(callback),
                insertToBanListError(callback)
        )
    }

    override fun getUser(id: String, callback: Callback<UserResponse>) {
        request(
                netHelper.getUser(id),
                getUserSuccess(callback),
                getUserError(callback)
        )
    }

    /**
     * Returns the observable without subscribing, so nothing is sent until the caller subscribes.
     */
    override fun getUsers(map: HashMap<String, String>): Observable<UserResponse> =
            netHelper.getUsers(map)

    /**
     * The near-users request is built only after the location update emits. A failure in either
     * step goes to the same error handler.
     */
    override fun getUsersNear(location: Location, callback: Callback<UserResponse>) {
        request(
                netHelper.setLocation(LocationRequest(location.latitude, location.longitude)).flatMap { netHelper.getUsersNear() },
                getUsersNearSuccess(callback),
                getUsersNearError(callback)
        )
    }

    override fun getGroup(id: Int, callback: Callback<GroupResponse>) {
        request(
                netHelper.getGroup(id),
                getGroupSuccess(callback),
                getGroupError(callback)
        )
    }

    /**
     * A null message is passed to NetHelper as is.
     */
    override fun getGroupComments(id: Int, message: String?, callback: Callback<GroupCommentsResponse>) {
        request(
                netHelper.getGroupComments(id, message),
                getGroupCommentsSuccess(callback),
                getGroupCommentsError(callback)
        )
    }

    override fun subscribeToGroup(group: Int, callback: Callback<BaseResponse>) {
        request(
                netHelper.subscribeToGroup(group),
                subscribeToGroupSuccess(callback),
                subscribeToGroupError(callback)
        )
    }

    override fun unsubscribeToGroup(group: Int, callback: Callback<BaseResponse>) {
        request(
                netHelper.unsubscribeToGroup(group),
                unsubscribeToGroupSuccess(callback),
                unsubscribeToGroupError(callback)
        )
    }

    override fun deleteMsgFromGroup(group: Int, message: String, callback: Callback<BaseResponse>) {
        request(
                netHelper.deleteMsgFromGroup(group, message),
                deleteMsgFromGroupSuccess(callback),
                deleteMsgFromGroupError(callback)
        )
    }

    override fun postMsgToGroup(group: Int, body: MessageRequest, callback: Callback<BaseResponse>) {
        request(
                netHelper.postMsgToGroup(group, body),
                postMsgToGroupSuccess(callback),
                postMsgToGroupError(callback)
        )
    }

    /**
     * The server receives the resized and rotated copy, and that copy is also handed to the
     * handlers. When resizing yields no file, the callback gets an error and the dialog is never
     * shown.
     */
    override fun postPhotoToGroup(progressDialog: ProgressDialog?, file: File, callback: Callback<UploadResponse>) {
        val newFile = CameraImage(context, file.path).resizeAndRotateFileToServer()
        if (newFile != null) {
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setMessage(context.getString(R.string.file_uploading))
            progressDialog?.isIndeterminate = false
            // A range of 0 to 100 lets the progress handler report percentages into the dialog.
            progressDialog?.max = 100
            progressDialog?.show()

            request(
                    netHelper.postPhotoToGroup(newFile, postPhotoToGroupProgress(progressDialog)),
                    postPhotoToGroupSuccess(newFile, progressDialog, callback),
                    postPhotoToGroupError(newFile, progressDialog, callback)
            )
        } else
            callback.onError(ExceptionWrapper("Cannot create resized file"))
    }

    /**
     * Same flow as postPhotoToGroup, but the upload goes to the group gallery with its own
     * handlers.
     */
    override fun postPhotoToGroupGallery(progressDialog: ProgressDialog?, file: File, callback: Callback<UploadResponse>) {
        val newFile = CameraImage(context, file.path).resizeAndRotateFileToServer()
        if (newFile != null) {
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setMessage(context.getString(R.string.file_uploading))
            progressDialog?.isIndeterminate = false
            progressDialog?.max = 100
            progressDialog?.show()

            request(
                    netHelper.postPhotoToGroupGallery(newFile, postPhotoToGroupGalleryProgress(progressDialog)),
                    postPhotoToGroupGallerySuccess(newFile, progressDialog, callback),
                    postPhotoToGroupGalleryError(newFile, progressDialog, callback)
            )
        } else
            callback.onError(ExceptionWrapper("Cannot create resized file"))
    }

    /**
     * Same flow again, with the upload going to the user's gallery.
     */
    override fun postPhotoToUserGallery(progressDialog: ProgressDialog?, file: File, callback: Callback<UploadResponse>) {
        val newFile = CameraImage(context, file.path).resizeAndRotateFileToServer()
        if (newFile != null) {
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setMessage(context.getString(R.string.file_uploading))
            progressDialog?.isIndeterminate = false
            progressDialog?.max = 100
            progressDialog?.show()

            request(
                    netHelper.postPhotoToUserGallery(newFile, postPhotoToUserGalleryProgress(progressDialog)),
                    postPhotoToUserGallerySuccess(newFile, progressDialog, callback),
                    postPhotoToUserGalleryError(newFile, progressDialog, callback)
            )
        } else
            callback.onError(ExceptionWrapper("Cannot create resized file"))
    }

    /**
     * Same flow, with the upload going to the group avatar.
     */
    override fun postPhotoToGroupAvatar(progressDialog: ProgressDialog?, file: File, callback: Callback<UploadResponse>) {
        val newFile = CameraImage(context, file.path).resizeAndRotateFileToServer()
        if (newFile != null) {
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setMessage(context.getString(R.string.file_uploading))
            progressDialog?.isIndeterminate = false
            progressDialog?.max = 100
            progressDialog?.show()

            request(
                    netHelper.postPhotoToGroupAvatar(newFile, postPhotoToGroupAvatarProgress(progressDialog)),
                    postPhotoToGroupAvatarSuccess(newFile, progressDialog, callback),
                    postPhotoToGroupAvatarError(newFile, progressDialog, callback)
            )
        } else
            callback.onError(ExceptionWrapper("Cannot create resized file"))
    }

    /**
     * Same flow, with the upload going to the group background.
     */
    override fun postPhotoToGroupBg(progressDialog: ProgressDialog?, file: File, callback: Callback<UploadResponse>) {
        val newFile = CameraImage(context, file.path).resizeAndRotateFileToServer()
        if (newFile != null) {
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setMessage(context.getString(R.string.file_uploading))
            progressDialog?.isIndeterminate = false
            progressDialog?.max = 100
            progressDialog?.show()

            request(
                    netHelper.postPhotoToGroupBg(newFile, postPhotoToGroupBgProgress(progressDialog)),
                    postPhotoToGroupBgSuccess(newFile, progressDialog, callback),
                    postPhotoToGroupBgError(newFile, progressDialog, callback)
            )
        } else
            callback.onError(ExceptionWrapper("Cannot create resized file"))
    }

    /**
     * No dialog is used here: progress, success and error all go through the ProgressCallback. The
     * handlers receive the resized copy.
     */
    override fun postPhotoContact(file: File, callback: ProgressCallback<UploadResponse>) {
        val newFile = CameraImage(context, file.path).resizeAndRotateFileToServer()
        if (newFile != null) {
            request(
                    netHelper.postPhotoContact(newFile, postPhotoContactProgress(callback)),
                    postPhotoContactSuccess(newFile, callback),
                    postPhotoContactError(newFile, callback)
            )
        } else
            callback.onError(ExceptionWrapper("Cannot create resized file"))
    }

    /**
     * Size is checked before upload and the original file is sent without resizing. On Wi-Fi the
     * limit is FILE_MAX_WIFI_SIZE, and exceeding it posts ApplicationError 2281 before the error
     * callback runs.
     */
    override fun postFileToServer(file: File, type: FilesFactory.MIME_TYPE, callback: ProgressCallback<UploadFileResponse>) {
        if (Utils.isWifiAvailable(context)) {
            if (file.length() > Constants.FILE_MAX_WIFI_SIZE) {
                EventBus.getDefault().post(ApplicationError(2281))
                callback.onError(ExceptionWrapper())
                return
            }
        } else {
            // The safe cast gives a null manager when the service is not a ConnectivityManager. In
            // that case info is null and the call fails through the else branch.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = cm?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

            if (info != null && info.isConnected)
                // The subtype name "e" or "edge" gets VIDEO_MAX_E, and every other mobile subtype gets
                // VIDEO_MAX_LTE. Exceeding either posts 2282.
                when (info.subtypeName.toLowerCase()) {
                    "e", "edge" -> if (file.length() > Constants.VIDEO_MAX_E) {
                        EventBus.getDefault().post(ApplicationError(2282))
                        callback.onError(ExceptionWrapper())
                        return
                    }
                    else -> if (file.length() > Constants.VIDEO_MAX_LTE) {
                        EventBus.getDefault().post(ApplicationError(2282))
                        callback.onError(ExceptionWrapper())
                        return
                    }
                }
            else {
                // With neither Wi-Fi nor a connected mobile network, the callback fails and no
                // ApplicationError is posted.
                callback.onError(ExceptionWrapper())
                return
            }
        }

        request(
                netHelper.postFileToServer(file, postFileToServerProgress(callback)),
                postFileToServerSuccess(type, file, callback),
                postFileToServerError(callback)
        )
    }

    /**
     * Same flow as the other dialog uploads, with the upload going to the user's avatar.
     */
    override fun postPhotoAvatar(progressDialog: ProgressDialog?, file: File, callback: Callback<UploadResponse>) {
        val newFile = CameraImage(context, file.path).resizeAndRotateFileToServer()
        if (newFile != null) {
            progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            progressDialog?.setMessage(context.getString(R.string.file_uploading))
            progressDialog?.isIndeterminate = false
            progressDialog?.max = 100
            progressDialog?.show()

            request(
                    netHelper.postPhotoAvatar(newFile, postPhotoAvatarProgress(progressDialog)),
                    postPhotoAvatarSuccess(newFile, progressDialog, callback),
                    postPhotoAvatarError(newFile, progressDialog, callback)
            )
        } else
            callback.onError(ExceptionWrapper("Cannot create resized file"))
    }

    /**
     * Returns a Single without resizing, without a dialog and without the request helper. f
     * receives the upload progress as a Float, and the caller must subscribe.
     */
    override fun postPhotoAvatarSingle(file: File, f: (Float) -> Unit): Single<UploadResponse> = netHelper.postPhotoAvatarSingle(file, f)

    /**
     * Uses the same size limits and ApplicationError codes as the ProgressCallback overload. The
     * dialog is only set up once all checks pass.
     */
    override fun postFileToServer(progressDialog: ProgressDialog?, file: File, type: FilesFactory.MIME_TYPE, callback: Callback<UploadFileResponse>) {
        if (Utils.isWifiAvailable(context)) {
            if (file.length() > Constants.FILE_MAX_WIFI_SIZE) {
                EventBus.getDefault().post(ApplicationError(2281))
                callback.onError(ExceptionWrapper())
                return
            }
        } else {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = cm?.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)

            if (info != null && info.isConnected)
                when (info.subtypeName.toLowerCase()) {
                    "e", "edge" -> if (file.length() > Constants.VIDEO_MAX_E) {
                        EventBus.getDefault().post(ApplicationError(2282))
                        callback.onError(ExceptionWrapper())
                        return
                    }
                    else -> if (file.length() > Constants.VIDEO_MAX_LTE) {
                        EventBus.getDefault().post(ApplicationError(2282))
                        callback.onError(ExceptionWrapper())
                        return
                    }
                }
            else {
                callback.onError(ExceptionWrapper())
                return
            }
        }

        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setMessage(context.getString(R.string.file_uploading))
        progressDialog?.isIndeterminate = false
        progressDialog?.max = 100
        // The dialog starts from 0 even if the one passed in still holds an earlier value.
        progressDialog?.progress = 0
        progressDialog?.show()

        request(
                netHelper.postFileToServer(file, postFileToServerDialogProgress(progressDialog)),
                postFileToServerDialogSuccess(type, file, progressDialog, callback),
                postFileToServerDialogError(progressDialog, callback)
        )
    }

    /**
     * The photo id goes in the path and the new description in the body.
     */
    override fun editPhotoDesc(id: Int, body: PhotoDescRequest, callback: Callback<BaseResponse>) {
        request(
                netHelper.editPhotoDesc(id, body),
                editPhotoDescSuccess(callback),
                editPhotoDescError(callback)
        )
    }

    /**
     * The user's gallery and the group gallery are deleted through separate endpoints, each with
     * its own handlers.
     */
    override fun deletePhotoFromGallery(id: Int, callback: Callback<BaseResponse>) {
        request(
                netHelper.deletePhotoFromGallery(id),
                deletePhotoFromGallerySuccess(callback),
                deletePhotoFromGalleryError(callback)
        )
    }

    override fun deletePhotoFromGroupGallery(id: Int, callback: Callback<BaseResponse>) {
        request(
                netHelper.deletePhotoFromGroupGallery(id),
                deletePhotoFromGroupGallerySuccess(callback),
                deletePhotoFromGroupGalleryError(callback)
        )
    }

    /**
     * Your own referrals need no id; another user's referrals are looked up by that user's id.
     */
    override fun getMyReferrals(callback: Callback<ReferralResponse>) {
        request(
                netHelper.getMyReferrals(),
                getMyReferralsSuccess(callback),
                getMyReferralsError(callback)
        )
    }

    override fun getUserReferrals(id: String, callback: Callback<ReferralResponse>) {
        request(
                netHelper.getUserReferrals(id),
                getUserReferralsSuccess(callback),
                getUserReferralsError(callback)
        )
    }

    override fun acceptInvitation(body: ReferralRequest, callback: Callback<BaseResponse>) {
        request(
                netHelper.acceptInvitation(body),
                acceptInvitationSuccess(callback),
                acceptInvitationError(callback)
        )
    }

    /**
     * The RequestBody is sent exactly as the caller built it.
     */
    override fun getContacts(body: RequestBody, callback: Callback<ContactsResponse>) {
        request(
                netHelper.getContacts(body),
                getContactsSuccess(callback),
                getContactsError(callback)
        )
    }

    /**
     * The caller passes the full URL, which goes unchanged to NetHelper. getPlace below works the
     * same way.
     */
    override fun getCities(url: String, callback: Callback<CityResponse>) {
        request(
                netHelper.getCities(url),
                getCitiesSuccess(callback),
                getCitiesError(callback)
        )
    }

    override fun getPlace(url: String, callback: Callback<PlaceResponse>) {
        request(
                netHelper.getPlace(url),
                getPlaceSuccess(callback),
                getPlaceError(callback)
        )
    }

    /**
     * With a null location, nothing is sent: the call is logged and the callback gets an error
     * wrapping an exception.
     */
    override fun setLocation(location: Location?, callback: Callback<BaseResponse>) {
        location?.let {
            request(
                    netHelper.setLocation(LocationRequest(it.latitude, it.longitude)),
                    setLocationSuccess(callback),
                    setLocationError(callback)
            )
        } ?: run {
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, "COORD", "location==null, cant send it")
            callback.onError(ExceptionWrapper(Exception("location==null")))
        }
    }

    /**
     * These four only read or write preferences, and no server call is made.
     */
    override fun isSearchableInLocal() = preferencesHelper.loadUserEnableSearch()

    override fun setSearchableInLocal(value: Boolean) {
        preferencesHelper.setUserEnableSearch(value)
    }

    override fun isSeenInLocal() = preferencesHelper.loadUserEnableSeen()

    override fun setSeenInLocal(value: Boolean) {
        preferencesHelper.setUserEnableSeen(value)
    }

    /**
     * The raw download result goes through downloadImageMapper before it reaches the success
     * handler. A failure in either step goes to the error handler.
     */
    override fun downloadImage(url: String, callback: Callback<File>) {
        request(
                netHelper.downloadImage(url)
                        .flatMap(
                                downloadImageMapper
                        ),
                downloadImageSuccess(callback),
                downloadImageError(callback)
        )
    }

    /**
     * url.urlToFile is the address that is fetched. The handlers receive the whole BodyFile as
     * well.
     */
    override fun downloadFile(url: BodyFile, callback: Callback<Boolean>, progressCallback: DownloadCallback<Int>) {
        // Progress is reported through progressCallback, and the result through callback.
        request(
                netHelper.downloadFile(url.urlToFile, progressCallback),
                downloadFileSuccess(url, callback),
                downloadFileError(url, callback)
        )
    }


    /**
     * Writes a downloaded body to external storage off the main thread, then, on the main thread,
     * registers the file with the video cache and the media store and reports to callback.
     */
    internal class WriteResponseBodyToDisk(val url: BodyFile, val callback: Callback<Boolean>, val body: ResponseBody) : AsyncTask<Void, Int, String>() {

        /**
         * Picks a folder from the extension: videos go to UAround/Videos, everything else to
         * UAround/Files. Then it finds the first name not yet taken.
         */
        private fun calculateFile(bodyFile: BodyFile): File {
            val builder = StringBuilder()
            builder.append(Environment.getExternalStorageDirectory().toString())
            when (FileTypeUtils.getFileTypeByExt(bodyFile.ext)) {
                FileTypeUtils.FileType.VIDEO -> builder.append("/UAround/Videos/")
                else -> builder.append("/UAround/Files/")
            }
            val folder = File(builder.toString())
            // The result of mkdirs is not checked. If the folder is missing, opening the output
            // stream later throws, and the task returns null.
            folder.mkdirs()
            // The trailing separator makes the prefix check match whole folder names. Without it,
            // a sibling folder such as FilesX would pass a check for Files.
            val folderPath = folder.canonicalPath + File.separator

            var counter = 0
            var file: File

            // Appends "(n)" to the name until a free file name is found
            do {
                // For example, with fileName "clip" and ext "mp4", where clip.mp4 and clip(1).mp4
                // both exist, the loop tries counter 0 and 1 and returns clip(2).mp4.
                file = File(folder, bodyFile.fileName + (if (counter > 0) "(${counter})" else "") + ".${bodyFile.ext}")
                // Names containing path parts that resolve outside the folder are rejected with an
                // IOException, which doInBackground turns into a null result.
                if (!file.canonicalPath.startsWith(folderPath))
                    throw IOException("File name resolves outside of download folder")
                counter++
            } while (file.exists())

            return file
        }

        /**
         * Returns the absolute path of the written file, or null on any IOException, including
         * ones from calculateFile or from closing the streams.
         */
        override fun doInBackground(vararg params: Void?): String? {
            try {
                var inputStream: InputStream? = null
                var outputStream: OutputStream? = null
                val file = calculateFile(url)
                try {
                    // Copies the body in chunks of 4096 bytes, so the whole body is never held in
                    // memory.
                    val fileReader = ByteArray(4096)
                    inputStream = body.byteStream()
                    outputStream = FileOutputStream(file)

                    while (true) {
                        val read = inputStream.read(fileReader)
                        // read returns -1 only at the end of the stream. Any other value,
                        // including 0, is written as it is.
                        if (read == -1)
                            break
                        outputStream.write(fileReader, 0, read)
                    }
                    outputStream.flush()

                    // The path is returned before the finally block runs, so both streams are
                    // closed before the result leaves.
                    return file.absolutePath
                } catch (e: IOException) {
                } finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            } catch (e: IOException) {
            }
            return null
        }

        /**
         * Runs on the main thread with the path from doInBackground. A null path means the write
         * failed.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // A failed write still marks the download as completed in VideoCache so waiters are
            // released, and callback gets the error.
            if (result == null) {
                VideoCache.get().downloadCompletedNew(url.urlToFile)
                callback.onError(ExceptionWrapper())
                return
            }
            val videoCache = FileCache()
            // The cache entry is keyed by the remote URL, stamped with the current time and points
            // at the local path.
            videoCache.lastUsed = System.currentTimeMillis()
            videoCache.url = url.urlToFile
            videoCache.path = result

            VideoCache.get().addVideoCache(videoCache)

            val values = ContentValues()

            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            // The MIME type is looked up from the lowercased extension. A null or unknown
            // extension stores a null MIME type.
            values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(url.ext?.toLowerCase()))
            values.put(MediaStore.MediaColumns.DATA, videoCache.path)

            try {
                // Any failure here is ignored, so the media scan, the cache completion and the
                // success callback still run.
                UaroundApplication.getInstance().contentResolver.insert(MediaStore.Files.getContentUri("external"), values)
            } catch (e: Exception) {
            }

            MediaScannerConnection.scanFile(UaroundApplication.getInstance(), arrayOf(videoCache.path), null, null)

            // Completion is reported after addVideoCache, so anything waiting on this URL finds
            // the cache entry already present.
            VideoCache.get().downloadCompletedNew(url.urlToFile)
            callback.onSuccess(true)
        }
    }

}
