/*
 * Declares the app's network operations as RxJava streams. Each call returns an Observable, or for
 * the *Single variants a Single that emits one value or fails. The session calls (confirm, login
 * and logout) wrap their payload in Retrofit's Result, so failures arrive through onNext and the
 * caller must inspect them. Upload calls take a File and a lambda that receives Float progress.
 * The streams can be consumed through request in ObservableUtils, which turns failures into
 * ExceptionWrapper.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.entity.purchases.ServerBody
import by.zenvelia.uaround.task.requests.AccountRequest
import by.zenvelia.uaround.task.requests.BanRequest
import by.zenvelia.uaround.task.requests.ConfirmRequest
import by.zenvelia.uaround.task.requests.GroupRequest
import by.zenvelia.uaround.task.requests.LocationRequest
import by.zenvelia.uaround.task.requests.LoginRequest
import by.zenvelia.uaround.task.requests.MessageRequest
import by.zenvelia.uaround.task.requests.PhotoDescRequest
import by.zenvelia.uaround.task.requests.ReferralRequest
import by.zenvelia.uaround.task.requests.SettingsRequest
import by.zenvelia.uaround.task.requests.WithdrawalRequest
import by.zenvelia.uaround.task.responses.AccountResponse
import by.zenvelia.uaround.task.responses.BanResponse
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
import okhttp3.ResponseBody

import retrofit2.adapter.rxjava2.Result

interface NetHelper {

    /**
     * Emits the raw OkHttp body, and whoever subscribes must read or close it so the connection is
     * released.
     */
    fun downloadImage(url: String): Observable<ResponseBody>

    fun downloadFile(fileUrl: String, callback: DownloadCallback<Int>): Observable<ResponseBody>

    /**
     * A failed call does not reach onError here. IO failures give a Result with isError true, and
     * non-2xx replies give a Result whose response is unsuccessful.
     */
    fun confirm(body: ConfirmRequest): Observable<Result<ConfirmResponse>>

    fun login(body: LoginRequest): Observable<Result<LoginResponse>>

    fun logout(): Observable<Result<BaseResponse>>

    fun getAccountData(mode: Int): Observable<AccountResponse>

    fun editAccount(body: AccountRequest): Observable<BaseResponse>

    /**
     * This is the Single form of editAccount, emitting one value or one error so it can be chained
     * with other Singles.
     */
    fun editAccountSingle(body: AccountRequest): Single<BaseResponse>

    fun getBanList(): Observable<BanResponse>

    fun deleteFromBanList(id: String, category: Int): Observable<BaseResponse>

    fun insertToBanList(body: BanRequest): Observable<BaseResponse>

    /**
     * Takes the request url from the caller rather than building it from parameters, as getPlace
     * does too.
     */
    fun getCities(url: String): Observable<CityResponse>

    fun getPlace(url: String): Observable<PlaceResponse>

    fun getUser(id: String): Observable<UserResponse>

    /**
     * Takes the concrete java.util.HashMap, so a caller holding any other Map type must copy it
     * first.
     */
    fun getUsers(map: HashMap<String, String>): Observable<UserResponse>

    fun getUsersNear(): Observable<UserResponse>

    fun getMyReferrals(): Observable<ReferralResponse>

    fun getUserReferrals(id: String): Observable<ReferralResponse>

    /**
     * beforeId defaults to null, so callers may omit it.
     */
    fun getGroupComments(id: Int, beforeId: String? = null): Observable<GroupCommentsResponse>

    fun deleteMsgFromGroup(group: Int, message: String): Observable<BaseResponse>

    fun postMsgToGroup(group: Int, body: MessageRequest): Observable<BaseResponse>

    fun getGroup(id: Int): Observable<GroupResponse>

    fun deletePhotoFromGroupGallery(id: Int): Observable<BaseResponse>

    /**
     * f receives upload progress as a Float while the stream carries the UploadResponse. The other
     * photo uploads below have the same shape.
     */
    fun postPhotoToGroup(file: File, f: ((progress: Float) -> Unit)): Observable<UploadResponse>

    fun postPhotoToUserGallery(file: File, f: ((progress: Float) -> Unit)): Observable<UploadResponse>

    fun deletePhotoFromGallery(id: Int): Observable<BaseResponse>

    fun editPhotoDesc(id: Int, body: PhotoDescRequest): Observable<BaseResponse>

    fun postPhotoAvatar(file: File, f: ((progress: Float) -> Unit)): Observable<UploadResponse>

    fun postPhotoAvatarSingle(file: File, f: ((progress: Float) -> Unit)): Single<UploadResponse>

    fun postPhotoToGroupGallery(file: File, f: ((progress: Float) -> Unit)): Observable<UploadResponse>

    /**
     * Has the same upload shape, but the result is an UploadFileResponse, the type returned by
     * SwaggerUCDNS.postFileToServer.
     */
    fun postFileToServer(file: File, f: ((progress: Float) -> Unit)): Observable<UploadFileResponse>

    /**
     * Unlike SwaggerUAPIS.makePayment, this takes no Authorization token, so the token must be
     * supplied behind this interface. The same holds for withdrawMoney.
     */
    fun makePayment(body: ServerBody): Observable<TransactionResponse>

    fun postPhotoToGroupAvatar(file: File, f: ((progress: Float) -> Unit)): Observable<UploadResponse>

    fun postPhotoToGroupBg(file: File, f: ((progress: Float) -> Unit)): Observable<UploadResponse>

    fun postPhotoContact(file: File, f: ((progress: Float) -> Unit)): Observable<UploadResponse>

    fun unsubscribeToGroup(group: Int): Observable<BaseResponse>

    fun subscribeToGroup(group: Int): Observable<BaseResponse>

    fun createTempGroup(): Observable<BaseResponse>

    /**
     * Takes a prebuilt okhttp3 RequestBody, so the caller chooses the content and the media type.
     */
    fun getContacts(body: RequestBody): Observable<ContactsResponse>

    fun createGroup(body: GroupRequest): Observable<CreateGroupResponse>

    fun deleteGroup(): Observable<BaseResponse>

    fun setSearchable(body: SettingsRequest): Observable<BaseResponse>

    fun acceptInvitation(body: ReferralRequest): Observable<BaseResponse>

    fun setLocation(body: LocationRequest): Observable<BaseResponse>

    fun withdrawMoney(body: WithdrawalRequest): Observable<BaseResponse>
}
