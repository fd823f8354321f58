/*
 * Retrofit endpoints for raw downloads and for an authorized multipart file upload.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.task.responses.UploadFileResponse

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

interface SwaggerUCDNS {

    /**
     * An absolute url replaces the base URL, while a relative one resolves against it.
     */
    @GET
    fun downloadImage(@Url url: String): Observable<ResponseBody>

    @Multipart
    @POST("/upload")
    fun postFileToServer(
        @Header("Authorization") authToken: String,
        @Part filePart: MultipartBody.Part
    ): Observable<UploadFileResponse>
}
