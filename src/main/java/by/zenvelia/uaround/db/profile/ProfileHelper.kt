/*
 * Declares the operations the app uses for the signed-in user: reading and changing the cached
 * profile and its flags, login and confirmation, and server requests for users, galleries, groups,
 * files, payments, contacts and referrals. Most requests are asynchronous and deliver their result
 * through a Callback typed with a response class. getUsers and postPhotoAvatarSingle return RxJava
 * Observable and Single instead. Getters annotated with @Throws(EmptyProfileException) declare
 * that exception for Java callers, so code reading profile fields must handle it. Many uploads
 * take a nullable ProgressDialog, and others report progress through ProgressCallback or a lambda.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog
import android.location.Location

import by.zenvelia.uaround.entity.FilesFactory
import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.entity.purchases.ServerBody
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.DownloadCallback
import by.zenvelia.uaround.task.ProgressCallback
import by.zenvelia.uaround.task.requests.BanRequest
import by.zenvelia.uaround.task.requests.GroupRequest
import by.zenvelia.uaround.task.requests.MessageRequest
import by.zenvelia.uaround.task.requests.PhotoDescRequest
import by.zenvelia.uaround.task.requests.ReferralRequest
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

import io.reactivex.Observable
import io.reactivex.Single

import java.io.File
import java.util.HashMap

import okhttp3.RequestBody

interface ProfileHelper {

    /**
     * Declared to throw EmptyProfileException; Java callers must catch it, while Kotlin callers
     * are not forced to.
     */
    @Throws(EmptyProfileException::class)
    fun getWebImage(): WebImage

    fun setWebImage(webImage: WebImage)

    /**
     * requestToken here and deviceToken in login are nullable, so callers may pass null for them.
     */
    fun confirm(code: String, requestToken: String?, callback: Callback<ConfirmResponse>)

    fun login(phone: String, deviceToken: String?, callback: Callback<LoginResponse>)

    /**
     * These getters each expose one field of the current profile, and each declares
     * EmptyProfileException.
     */
    @Throws(EmptyProfileException::class)
    fun getCurrentProfileId(): String

    @Throws(EmptyProfileException::class)
    fun getCurrentProfileEmail(): String

    @Throws(EmptyProfileException::class)
    fun getCurrentProfileName(): String

    @Throws(EmptyProfileException::class)
    fun getCurrentProfileCity(): String

    @Throws(EmptyProfileException::class)
    fun getCurrentProfileBalance(): Int

    /**
     * Returns Unit and takes no callback, so any change is not reported back to the caller.
     */
    fun concatBalance(value: Int)

    /**
     * Local flag pair with no callback; setSearchable is the variant that also takes a server
     * callback.
     */
    fun isSeenInLocal(): Boolean

    fun setSeenInLocal(value: Boolean)

    fun isSearchableInLocal(): Boolean

    fun setSearchableInLocal(value: Boolean)

    /**
     * Date of birth arrives as three separate Ints, and city and about may be null;
     * SaveBySocialResponseHandler stores these same arguments.
     */
    fun saveBySocial(
            name: String,
            day: Int,
            month: Int,
            year: Int,
            city: String?,
            about: String?,
            sex: Int,
            callback: Callback<BaseResponse>
    )

    /**
     * saveCurrent reports through a callback, while saveCurrentLocal returns Unit with no result
     * channel.
     */
    fun saveCurrent(callback: Callback<BaseResponse>)

    fun saveCurrentLocal()

    fun loadCert(): String

    fun clearUser(external: Boolean)

    /**
     * Query parameters go in as a mutable string map, and results arrive as an RxJava Observable
     * rather than through a Callback.
     */
    fun getUsers(params: HashMap<String, String>): Observable<UserResponse>

    fun postPhotoAvatar(pd: ProgressDialog?, processedFile: File, callback: Callback<UploadResponse>)

    /**
     * Single-based avatar upload; the lambda receives upload progress as a Float.
     */
    fun postPhotoAvatarSingle(processedFile: File, progressCallback: (Float) -> Unit): Single<UploadResponse>

    /**
     * Its parameters match those of PostPhotoToUserGalleryError: a nullable dialog, the upload
     * file and the callback.
     */
    fun postPhotoToUserGallery(pd: ProgressDialog?, processedFile: File, callback: Callback<UploadResponse>)

    /**
     * Returns the gallery synchronously and may throw EmptyProfileException.
     */
    @Throws(EmptyProfileException::class)
    fun getGallery(): List<GalleryItemEntity>

    fun deletePhotoFromGallery(photoId: Int, callback: Callback<BaseResponse>)

    fun editPhotoDesc(photoId: Int, photoDescRequest: PhotoDescRequest, callback: Callback<BaseResponse>)

    fun getUser(id: String, callback: Callback<UserResponse>)

    /**
     * location is nullable here but required by getUsersNear.
     */
    fun setLocation(location: Location?, callback: Callback<BaseResponse>)

    fun getUsersNear(location: Location, callback: Callback<UserResponse>)

    fun setSessionToken(token: String)

    fun getSessionToken(): String

    @Throws(EmptyProfileException::class)
    fun getProfile(): Profile

    fun setProfile(profile: Profile)

    fun clearProfile()

    fun getCities(limit: String, callback: Callback<CityResponse>)

    fun getPlace(location: String, callback: Callback<PlaceResponse>)

    /**
     * Returns a non-null GroupEntity, while setMyGroup accepts null.
     */
    fun getMyGroup(): GroupEntity

    fun setMyGroup(entity: GroupEntity?)

    fun createGroup(vo: GroupRequest, callback: Callback<CreateGroupResponse>)

    fun deleteGroup(callback: Callback<BaseResponse>)

    fun subscribeToGroup(id: Int, callback: Callback<BaseResponse>)

    fun unsubscribeToGroup(id: Int, callback: Callback<BaseResponse>)

    fun createTempGroup(callback: Callback<BaseResponse>)

    fun deleteMsgFromGroup(id: Int, msgId: String, callback: Callback<BaseResponse>)

    fun getGroupComments(id: Int, msgId: String?, callback: Callback<GroupCommentsResponse>)

    /**
     * Two overloads: one takes an optional ProgressDialog and a plain Callback, the other reports
     * through ProgressCallback with no dialog.
     */
    fun postFileToServer(pd: ProgressDialog?, file: File, fileType: FilesFactory.MIME_TYPE, callback: Callback<UploadFileResponse>)

    fun postFileToServer(file: File, fileType: FilesFactory.MIME_TYPE, pr: ProgressCallback<UploadFileResponse>)

    /**
     * Completion arrives as Callback<Boolean> and progress separately as DownloadCallback<Int>.
     */
    fun downloadFile(file: BodyFile, callback: Callback<Boolean>, progressCallback: DownloadCallback<Int>)

    fun downloadImage(url: String, callback: Callback<File>)

    /**
     * Four group photo uploads share this signature and differ only in method name.
     */
    fun postPhotoToGroup(pd: ProgressDialog?, photo: File, callback: Callback<UploadResponse>)

    fun postPhotoToGroupGallery(pd: ProgressDialog?, photo: File, callback: Callback<UploadResponse>)

    fun postPhotoToGroupAvatar(pd: ProgressDialog?, photo: File, callback: Callback<UploadResponse>)

    fun postPhotoToGroupBg(pd: ProgressDialog?, photo: File, callback: Callback<UploadResponse>)

    fun getAccount(mode: Int, callback: Callback<BaseResponse>)

    fun deletePhotoFromGroupGallery(photoId: Int, callback: Callback<BaseResponse>)

    fun insertToBanList(request: BanRequest, callback: Callback<BaseResponse>)

    fun postPhotoContact(contact: File, callback: ProgressCallback<UploadResponse>)

    fun makePayment(serverBody: ServerBody, callback: Callback<TransactionResponse>)

    /**
     * Takes a raw okhttp3 RequestBody, unlike makePayment, which takes a ServerBody.
     */
    fun getContacts(serverBody: RequestBody, callback: Callback<ContactsResponse>)

    fun logoutUser(callback: Callback<BaseResponse>)

    fun postMsgToGroup(id: Int, msg: MessageRequest, callback: Callback<BaseResponse>)

    fun userExist(): Boolean

    fun getGroup(id: Int, callback: Callback<GroupResponse>)

    /**
     * Server-side counterpart to setSearchableInLocal, reporting through a callback.
     */
    fun setSearchable(setSearchable: Boolean, callback: Callback<BaseResponse>)

    fun userReady(): Boolean

    fun getMyReferrals(callback: Callback<ReferralResponse>)

    fun getUserReferrals(userId: String, callback: Callback<ReferralResponse>)

    fun acceptInvitation(request: ReferralRequest, callback: Callback<BaseResponse>)

}
