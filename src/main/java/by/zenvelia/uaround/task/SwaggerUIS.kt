/*
 * Declares Retrofit calls for photo galleries: deleting photos, changing a photo's description,
 * and uploading image parts to user, group, contact and comment endpoints. Each method sends the
 * caller's Authorization value as given and returns an RxJava Observable that makes the request
 * when subscribed.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.task.requests.PhotoDescRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.UploadResponse

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface SwaggerUIS {

    /**
     * A second header, objecttype, carries the type string as given, while the group-gallery
     * delete below uses its own path and sends no such header.
     */
    @DELETE("/api/v1/gallery/{id}")
    fun deletePhotoFromGallery(
        @Header("Authorization") authToken: String,
        @Header("objecttype") type: String,
        @Path("id") id: Int
    ): Observable<BaseResponse>

    @DELETE("/api/v1/groups/gallery/{id}")
    fun deletePhotoFromGroupGallery(
        @Header("Authorization") authToken: String,
        @Path("id") id: Int
    ): Observable<BaseResponse>

    @PUT("/api/v1/gallery/{id}")
    fun editPhotoDesc(
        @Header("Authorization") authToken: String,
        @Path("id") id: Int,
        @Body request: PhotoDescRequest): Observable<BaseResponse>

    /**
     * Each upload sends one multipart part built by the caller, and the uploads differ only in
     * their target path.
     */
    @Multipart
    @POST("/api/v1/users/gallery")
    fun postPhotoToUserGallery(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part): Observable<UploadResponse>

    @Multipart
    @POST("/api/v1/groups/gallery")
    fun postPhotoToGroupGallery(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part): Observable<UploadResponse>

    @Multipart
    @POST("/api/v1/webrtc/gallery")
    fun postPhotoContact(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part): Observable<UploadResponse>

    @Multipart
    @POST("/api/v1/comments")
    fun postPhotoToGroup(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part): Observable<UploadResponse>
}
