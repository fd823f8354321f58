/*
 * Declares the user, group, account, location, upload, ban-list and group-comment calls of the API
 * as a Retrofit interface, and Retrofit builds the implementation from the annotations at runtime.
 * Most calls take the Authorization header value as their first argument and send it exactly as
 * passed, so the caller must add any scheme prefix the server expects. Results come back as RxJava
 * streams, and no request goes out until the stream is subscribed. Paths start with a slash, so
 * they resolve against the host root of the base URL; the @Url methods use the address passed in
 * instead.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.task.requests.AccountRequest
import by.zenvelia.uaround.task.requests.BanRequest
import by.zenvelia.uaround.task.requests.GroupRequest
import by.zenvelia.uaround.task.requests.LocationRequest
import by.zenvelia.uaround.task.requests.MessageRequest
import by.zenvelia.uaround.task.requests.SettingsRequest
import by.zenvelia.uaround.task.responses.AccountResponse
import by.zenvelia.uaround.task.responses.BanResponse
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.CityResponse
import by.zenvelia.uaround.task.responses.ContactsResponse
import by.zenvelia.uaround.task.responses.CreateGroupResponse
import by.zenvelia.uaround.task.responses.GroupCommentsResponse
import by.zenvelia.uaround.task.responses.GroupResponse
import by.zenvelia.uaround.task.responses.PlaceResponse
import by.zenvelia.uaround.task.responses.UploadResponse
import by.zenvelia.uaround.task.responses.UserResponse

import io.reactivex.Observable
import io.reactivex.Single

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface SwaggerUDS {

    @GET("/api/v1/users/{id}")
    fun getUser(
        @Header("Authorization") authToken: String,
        @Path("id") id: String
    ): Observable<UserResponse>

    /**
     * Each map entry becomes its own query parameter, so the caller's keys decide which filters
     * are sent, and an empty map sends the search with no filters at all.
     */
    @GET("/api/v1/users/search")
    fun getUsers(
        @Header("Authorization") authToken: String,
        @QueryMap() filterBy: HashMap<String, String>
    ): Observable<UserResponse>

    @GET("/api/v1/location")
    fun getUsersNear(
        @Header("Authorization") authToken: String,
        @Query("limit") limit: Int
    ): Observable<UserResponse>

    @GET("/api/v1/groups/{id}")
    fun getGroup(
        @Header("Authorization") authToken: String,
        @Path("id") id: Int ): Observable<GroupResponse>

    /**
     * beforeId is nullable because Retrofit leaves a null query value out of the URL, so passing
     * null sends only limit, and a non-null ID adds a beforeID parameter.
     */
    @GET("/api/v1/groups/comments/{id}")
    fun getGroupComments(
        @Header("Authorization") authToken: String,
        @Path("id") id: Int,
        @Query("beforeID") beforeId: String?,
        @Query("limit") limit: Int ): Observable<GroupCommentsResponse>

    /**
     * Three methods call the same checkauth endpoint and differ only in which flags they include.
     * A flag missing from a method's signature is never sent, so getAccountDataGroups never
     * includes userInfo and getAccountDataUser never includes groupsInfo.
     */
    @GET("/api/v1/auth/checkauth")
    fun getAccountDataFull(
        @Header("Authorization") authToken: String,
        @Query("userInfo") userInfo: Boolean,
        @Query("groupsInfo") groupsInfo: Boolean,
        @Query("settings") settings: Boolean): Observable<AccountResponse>

    @GET("/api/v1/auth/checkauth")
    fun getAccountDataGroups(
        @Header("Authorization") authToken: String,
        @Query("groupsInfo") groupsInfo: Boolean,
        @Query("settings") settings: Boolean): Observable<AccountResponse>

    @GET("/api/v1/auth/checkauth")
    fun getAccountDataUser(
        @Header("Authorization") authToken: String,
        @Query("userInfo") userInfo: Boolean,
        @Query("settings") settings: Boolean): Observable<AccountResponse>

    /**
     * This is the same request as editAccount, returned as a Single for callers that want exactly
     * one result or an error instead of an Observable.
     */
    @PUT("/api/v1/account")
    fun editAccountSingle(
        @Header("Authorization") authToken: String,
        @Body request: AccountRequest ): Single<BaseResponse>

    @PUT("/api/v1/account")
    fun editAccount(
        @Header("Authorization") authToken: String,
        @Body request: AccountRequest ): Observable<BaseResponse>

    @PUT("/api/v1/location")
    fun setLocation(
        @Header("Authorization") authToken: String,
        @Body request: LocationRequest ): Observable<BaseResponse>

    @POST("/api/v1/account/settings")
    fun setSearchable(
        @Header("Authorization") authToken: String,
        @Body request: SettingsRequest): Observable<BaseResponse>

    @GET
    fun getCities(@Url url: String): Observable<CityResponse>

    @GET
    fun getPlace(@Url url: String): Observable<PlaceResponse>

    @Multipart
    @POST("/api/v1/account/avatar")
    fun postPhotoAvatarSingle(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part): Single<UploadResponse>

    @Multipart
    @POST("/api/v1/account/avatar")
    fun postPhotoAvatar(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part): Observable<UploadResponse>


    @Multipart
    @POST("/api/v1/groups/avatar")
    fun postPhotoToGroupAvatar(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part): Observable<UploadResponse>

    @Multipart
    @POST("/api/v1/groups/background")
    fun postPhotoToGroupBg(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part): Observable<UploadResponse>

    @Streaming
    @GET
    fun downloadFile (@Url fileUrl:String): Observable<ResponseBody>

    @PUT("/api/v1/groups")
    fun createGroup(
        @Header("Authorization") authToken: String,
        @Body request: GroupRequest ): Observable<CreateGroupResponse>

    /**
     * Only the Authorization header is sent; the request has no body and no identifier.
     */
    @POST("/api/v1/groups/tmp")
    fun createTempGroup(
        @Header("Authorization") authToken: String): Observable<BaseResponse>

    @DELETE("/api/v1/groups")
    fun deleteGroup(
        @Header("Authorization") authToken: String): Observable<BaseResponse>

    /**
     * This takes a raw RequestBody, so no converter runs, and the caller picks the media type and
     * encodes the payload.
     */
    @POST("/api/v1/notebooks")
    fun getContacts(
        @Header("Authorization") authToken: String,
        @Body request: RequestBody ): Observable<ContactsResponse>

    /**
     * The category is fixed at 1 in this path, while deleteFromBanList takes it as a path argument
     * and insertToBanList takes it in the body.
     */
    @GET("/api/v1/acl/blacklist/1")
    fun getBanList(
        @Header("Authorization") authToken: String): Observable<BanResponse>

    @POST("/api/v1/acl/blacklist")
    fun insertToBanList(
        @Header("Authorization") authToken: String,
        @Body request: BanRequest ): Observable<BaseResponse>

    /**
     * Both path segments are filled from the arguments and URL-encoded by Retrofit, so category 1
     * with id abc gives /api/v1/acl/blacklist/1/abc.
     */
    @DELETE("/api/v1/acl/blacklist/{category}/{id}")
    fun deleteFromBanList(
        @Header("Authorization") authToken: String,
        @Path("category") category: Int,
        @Path("id") id: String): Observable<BaseResponse>

    /**
     * The group ID goes into the path, and the message goes into the body through the configured
     * converter.
     */
    @POST("/api/v1/groups/comments/{group}")
    fun postMsgToGroup(
        @Header("Authorization") authToken: String,
        @Path("group") group: Int,
        @Body request: MessageRequest): Observable<BaseResponse>

    @DELETE("/api/v1/groups/comments/{group}/{message}")
    fun deleteMsgFromGroup(
        @Header("Authorization") authToken: String,
        @Path("group") group: Int,
        @Path("message") message: String): Observable<BaseResponse>

    @POST("/api/v1/groups/subscribe/{group}")
    fun subscribeToGroup(
        @Header("Authorization") authToken: String,
        @Path("group") group: Int): Observable<BaseResponse>

    @DELETE("/api/v1/groups/subscribe/{group}")
    fun unsubscribeToGroup(
        @Header("Authorization") authToken: String,
        @Path("group") group: Int): Observable<BaseResponse>

}
