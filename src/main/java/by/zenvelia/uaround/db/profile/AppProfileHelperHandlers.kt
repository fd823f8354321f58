/*
 * Factory functions that choose the handler object for each profile, group, payment, upload and
 * download request. Each handler wraps the caller's Callback or ProgressCallback and, where its
 * constructor takes them, the helper, the uploaded File, a BodyFile or a ProgressDialog. Progress
 * factories return lambdas that truncate the upload's float progress to an int. The lambda writes
 * it into the dialog, or does nothing when the dialog is null, or passes it to the callback's
 * onProgress. The small classes at the end finish a GetAccountSuccess, SaveBySocialResponseHandler
 * or SaveCurrentResponseHandler request by sending an error to that handler's callback.
 */
package by.zenvelia.uaround.db.profile

import android.app.ProgressDialog
import by.zenvelia.uaround.entity.FilesFactory
import by.zenvelia.uaround.entity.message.BodyFile
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.ProgressCallback
import by.zenvelia.uaround.task.responses.*
import java.io.File

/*
 * The success/error/progress handlers that AppProfileHelper hands to request(). Each factory
 * returns the handler class written for that call; progress handlers get 0-100 from the upload.
 */
internal fun logoutUserSuccess(cb: Callback<BaseResponse>) = LogoutUserResult(cb)
/**
 * Error factories typed Callback<*> accept a callback of any result type, while their success
 * counterparts need the exact response type.
 */
internal fun logoutUserError(cb: Callback<*>) = LogoutUserError(cb)
internal fun proceedSuccess(cb: Callback<BaseResponse>) = ProceedSuccessCallback(cb)
internal fun proceedError(cb: Callback<BaseResponse>) = ProceedErrorCallback(cb)
internal fun loginError(cb: Callback<*>) = LoginError(cb)
/**
 * An extension on AppProfileHelper, so the handler gets the helper; ConfirmSuccess uses it to
 * store the session token and to call checkAuth.
 */
internal fun AppProfileHelper.confirmSuccess(cb: Callback<ConfirmResponse>) = ConfirmSuccess(this, cb)
internal fun confirmError(cb: Callback<ConfirmResponse>) = ConfirmError(cb)
/**
 * mode is passed unchanged to GetAccountSuccess, and the GetAccount classes at the end report
 * errors through the callback held by that handler.
 */
internal fun AppProfileHelper.getAccountSuccess(mode: Int, cb: Callback<BaseResponse>) = GetAccountSuccess(this, mode, cb)
internal fun getAccountError(cb: Callback<*>) = GetAccountError(cb)
/**
 * day, month and year reach the handler as three separate ints; city and about may be null, but
 * name may not.
 */
internal fun AppProfileHelper.saveBySocialSuccess(name: String, day: Int, month: Int, year: Int, city: String?, about: String?, sex: Int, cb: Callback<BaseResponse>) =
        SaveBySocialResponseHandler(this, name, day, month, year, city, about, sex, cb)
internal fun AppProfileHelper.saveCurrentSuccess(cb: Callback<BaseResponse>) = SaveCurrentResponseHandler(this, cb)
/**
 * Takes no callback, because the ConcatBalanceCallback it returns ignores both success and error.
 */
internal fun concatBalanceCallback() = ConcatBalanceCallback()
/**
 * Each factory call builds a new handler, so two requests never share a handler object.
 */
internal fun createGroupSuccess(cb: Callback<CreateGroupResponse>) = CreateGroupSuccess(cb)
internal fun createGroupError(cb: Callback<CreateGroupResponse>) = CreateGroupError(cb)
internal fun createTempGroupSuccess(cb: Callback<BaseResponse>) = CreateTempGroupSuccess(cb)
internal fun createTempGroupError(cb: Callback<BaseResponse>) = CreateTempGroupError(cb)
internal fun deleteGroupSuccess(cb: Callback<BaseResponse>) = DeleteGroupSuccess(cb)
internal fun deleteGroupError(cb: Callback<BaseResponse>) = DeleteGroupError(cb)
internal fun makePaymentSuccess(cb: Callback<TransactionResponse>) = MakePaymentResult(cb)
internal fun makePaymentError(cb: Callback<*>) = MakePaymentError(cb)
internal fun insertToBanListSuccess(cb: Callback<BaseResponse>) = InsertToBanListSuccess(cb)
internal fun insertToBanListError(cb: Callback<*>) = InsertToBanListError(cb)
internal fun getUserSuccess(cb: Callback<UserResponse>) = GetUserSuccess(cb)
internal fun getUserError(cb: Callback<*>) = GetUserError(cb)
internal fun getUsersNearSuccess(cb: Callback<UserResponse>) = GetUsersNearSuccess(cb)
internal fun getUsersNearError(cb: Callback<*>) = GetUsersNearError(cb)
internal fun getGroupSuccess(cb: Callback<GroupResponse>) = GetGroupSuccess(cb)
internal fun getGroupError(cb: Callback<*>) = GetGroupError(cb)
internal fun getGroupCommentsSuccess(cb: Callback<GroupCommentsResponse>) = GetGroupCommentsSuccess(cb)
internal fun getGroupCommentsError(cb: Callback<*>) = GetGroupCommentsError(cb)
internal fun subscribeToGroupSuccess(cb: Callback<BaseResponse>) = SubscribeToGroupSuccessCallback(cb)
internal fun subscribeToGroupError(cb: Callback<*>) = SubscribeToGroupErrorCallback(cb)
internal fun unsubscribeToGroupSuccess(cb: Callback<BaseResponse>) = UnsubscribeToGroupSuccessCallback(cb)
internal fun unsubscribeToGroupError(cb: Callback<*>) = UnsubscribeToGroupErrorCallback(cb)
internal fun deleteMsgFromGroupSuccess(cb: Callback<BaseResponse>) = DeleteMsgFromGroupSuccess(cb)
internal fun deleteMsgFromGroupError(cb: Callback<BaseResponse>) = DeleteMsgFromGroupError(cb)
internal fun postMsgToGroupSuccess(cb: Callback<BaseResponse>) = GroupMsgSuccessHandler(cb)
internal fun postMsgToGroupError(cb: Callback<*>) = GroupMsgErrorHandler(cb)
/**
 * Float progress is truncated, so 42.9 shows as 42. With a null dialog, the ?. call skips the
 * write and the lambda does nothing.
 */
internal fun postPhotoToGroupProgress(pd: ProgressDialog?): (Float) -> Unit = { pd?.progress = it.toInt() }
/**
 * The handler receives the uploaded File and the same dialog that the progress lambda above writes
 * to.
 */
internal fun postPhotoToGroupSuccess(f: File, pd: ProgressDialog?, cb: Callback<UploadResponse>) = PhotoToGroupSuccessHandler(f, pd, cb)
internal fun postPhotoToGroupError(f: File, pd: ProgressDialog?, cb: Callback<*>) = PhotoToGroupErrorHandler(f, pd, cb)
internal fun postPhotoToGroupGalleryProgress(pd: ProgressDialog?): (Float) -> Unit = { pd?.progress = it.toInt() }
internal fun postPhotoToGroupGallerySuccess(f: File, pd: ProgressDialog?, cb: Callback<UploadResponse>) = PhotoToGroupGallerySuccessHandler(f, pd, cb)
internal fun postPhotoToGroupGalleryError(f: File, pd: ProgressDialog?, cb: Callback<*>) = PhotoToGroupGalleryErrorHandler(f, pd, cb)
internal fun postPhotoToUserGalleryProgress(pd: ProgressDialog?): (Float) -> Unit = { pd?.progress = it.toInt() }
internal fun postPhotoToUserGallerySuccess(f: File, pd: ProgressDialog?, cb: Callback<UploadResponse>) = PhotoToUserGallerySuccessHandler(f, pd, cb)
internal fun postPhotoToUserGalleryError(f: File, pd: ProgressDialog?, cb: Callback<*>) = PostPhotoToUserGalleryError(f, pd, cb)
internal fun postPhotoToGroupAvatarProgress(pd: ProgressDialog?): (Float) -> Unit = { pd?.progress = it.toInt() }
internal fun postPhotoToGroupAvatarSuccess(f: File, pd: ProgressDialog?, cb: Callback<UploadResponse>) = PhotoToGroupAvatarSuccessHandler(f, pd, cb)
internal fun postPhotoToGroupAvatarError(f: File, pd: ProgressDialog?, cb: Callback<*>) = PhotoToGroupAvatarErrorHandler(f, pd, cb)
/**
 * Each dialog progress factory returns a new lambda that captures its own dialog, so one upload's
 * progress never reaches another upload's dialog.
 */
internal fun postPhotoToGroupBgProgress(pd: ProgressDialog?): (Float) -> Unit = { pd?.progress = it.toInt() }
internal fun postPhotoToGroupBgSuccess(f: File, pd: ProgressDialog?, cb: Callback<UploadResponse>) = PhotoToGroupBgSuccessHandler(f, pd, cb)
internal fun postPhotoToGroupBgError(f: File, pd: ProgressDialog?, cb: Callback<*>) = PhotoToGroupBgErrorHandler(f, pd, cb)
internal fun postPhotoAvatarProgress(pd: ProgressDialog?): (Float) -> Unit = { pd?.progress = it.toInt() }
internal fun postPhotoAvatarSuccess(f: File, pd: ProgressDialog?, cb: Callback<UploadResponse>) = PhotoAvatarSuccessHandler(f, pd, cb)
internal fun postPhotoAvatarError(f: File, pd: ProgressDialog?, cb: Callback<*>) = PhotoAvatarErrorHandler(f, pd, cb)
/**
 * Contact photo progress goes to the callback instead of a dialog, and cb is a non-null parameter,
 * unlike the dialogs.
 */
internal fun postPhotoContactProgress(cb: ProgressCallback<*>): (Float) -> Unit = { cb.onProgress(it.toInt()) }
internal fun postPhotoContactSuccess(f: File, cb: ProgressCallback<UploadResponse>) = PhotoContactSuccessHandler(f, cb)
internal fun postPhotoContactError(f: File, cb: ProgressCallback<*>) = PhotoContactErrorHandler(f, cb)
internal fun postFileToServerProgress(cb: ProgressCallback<*>): (Float) -> Unit = { cb.onProgress(it.toInt()) }
/**
 * type is the file's MIME_TYPE and travels with the File to UploadFileSuccess.
 */
internal fun postFileToServerSuccess(type: FilesFactory.MIME_TYPE, f: File, cb: ProgressCallback<UploadFileResponse>) = UploadFileSuccess(type, f, cb)
/**
 * The error handler receives only the callback, not the file or its type.
 */
internal fun postFileToServerError(cb: ProgressCallback<*>) = UploadFileError(cb)
internal fun postFileToServerDialogProgress(pd: ProgressDialog?): (Float) -> Unit = { pd?.progress = it.toInt() }
/**
 * The dialog variant of the file upload sends progress to the dialog and the result to a plain
 * Callback rather than a ProgressCallback.
 */
internal fun postFileToServerDialogSuccess(type: FilesFactory.MIME_TYPE, f: File, pd: ProgressDialog?, cb: Callback<UploadFileResponse>) = FileUploadSuccessHandler(type, f, pd, cb)
/**
 * The error side also takes the dialog, so it can reach the same dialog as the progress lambda,
 * but it gets no file.
 */
internal fun postFileToServerDialogError(pd: ProgressDialog?, cb: Callback<*>) = FileUploadErrorHandler(pd, cb)
internal fun editPhotoDescSuccess(cb: Callback<BaseResponse>) = EditPhotoDescSuccess(cb)
internal fun editPhotoDescError(cb: Callback<*>) = EditPhotoDescError(cb)
internal fun deletePhotoFromGallerySuccess(cb: Callback<BaseResponse>) = DeletePhotoFromGallerySuccess(cb)
internal fun deletePhotoFromGalleryError(cb: Callback<BaseResponse>) = DeletePhotoFromGalleryError(cb)
internal fun deletePhotoFromGroupGallerySuccess(cb: Callback<BaseResponse>) = DeletePhotoFromGroupGallerySuccess(cb)
internal fun deletePhotoFromGroupGalleryError(cb: Callback<BaseResponse>) = DeletePhotoFromGroupGalleryError(cb)
internal fun getMyReferralsSuccess(cb: Callback<ReferralResponse>) = GetMyReferralsSuccess(cb)
internal fun getMyReferralsError(cb: Callback<*>) = GetMyReferralsError(cb)
internal fun getUserReferralsSuccess(cb: Callback<ReferralResponse>) = GetUserReferralsSuccess(cb)
internal fun getUserReferralsError(cb: Callback<*>) = GetUserReferralsError(cb)
internal fun acceptInvitationSuccess(cb: Callback<BaseResponse>) = AcceptInvitationSuccess(cb)
internal fun acceptInvitationError(cb: Callback<BaseResponse>) = AcceptInvitationError(cb)
internal fun getContactsSuccess(cb: Callback<ContactsResponse>) = GetContactsSuccess(cb)
internal fun getContactsError(cb: Callback<*>) = GetContactsError(cb)
internal fun getCitiesSuccess(cb: Callback<CityResponse>) = GetCitiesSuccess(cb)
internal fun getCitiesError(cb: Callback<*>) = GetCitiesError(cb)
internal fun getPlaceSuccess(cb: Callback<PlaceResponse>) = GetPlaceSuccess(cb)
internal fun getPlaceError(cb: Callback<*>) = GetPlaceError(cb)
internal fun setLocationSuccess(cb: Callback<BaseResponse>) = SetLocationSuccessCallback(cb)
internal fun setLocationError(cb: Callback<*>) = SetLocationErrorCallback(cb)
/**
 * A property, not a function, so every read gives the same DownloadImageToFile reference rather
 * than building one per download.
 */
internal val downloadImageMapper = DownloadImageToFile
internal fun downloadImageSuccess(cb: Callback<File>) = DownloadImageSuccess(cb)
internal fun downloadImageError(cb: Callback<*>) = DownloadImageError(cb)
internal fun downloadFileSuccess(url: BodyFile, cb: Callback<Boolean>) = DownloadFileSuccess(url, cb)
/**
 * Like the success side, the error handler keeps the BodyFile and the Boolean callback, unlike
 * most error factories here, which take only the callback.
 */
internal fun downloadFileError(url: BodyFile, cb: Callback<Boolean>) = DownloadFileError(url, cb)

/* Run by checkAuth after it logged the user out: they end the request with an error. */
internal class GetAccountEmptyProfile(private val h: GetAccountSuccess) : () -> Unit {
    // Uses code 801 with the text Empty profile. The next class uses the same code with Empty
    // group, so only the message tells the two cases apart.
    override fun invoke() = h.callback.onError(ExceptionWrapper("Empty profile", 801))
}
internal class GetAccountEmptyGroup(private val h: GetAccountSuccess) : () -> Unit {
    override fun invoke() = h.callback.onError(ExceptionWrapper("Empty group", 801))
}
/**
 * Unlike the two classes above, the error is built from the response r instead of a fixed message
 * and code.
 */
internal class GetAccountAuthError(private val h: GetAccountSuccess, private val r: BaseResponse) : () -> Unit {
    override fun invoke() = h.callback.onError(ExceptionWrapper(r))
}
/**
 * Reads the callback property of the handler it wraps, so that property must be visible within
 * this module.
 */
internal class SaveBySocialAuthError(private val h: SaveBySocialResponseHandler, private val r: BaseResponse) : () -> Unit {
    override fun invoke() = h.callback.onError(ExceptionWrapper(r))
}
internal class SaveCurrentAuthError(private val h: SaveCurrentResponseHandler, private val r: BaseResponse) : () -> Unit {
    override fun invoke() = h.callback.onError(ExceptionWrapper(r))
}
