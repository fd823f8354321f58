/*
 * Retrofit session endpoints. Each result is wrapped in Result, so failures arrive as emitted
 * values rather than as stream errors.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.task.requests.ConfirmRequest
import by.zenvelia.uaround.task.requests.LoginRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.ConfirmResponse
import by.zenvelia.uaround.task.responses.LoginResponse

import io.reactivex.Observable

import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SwaggerUAS {

    @POST("/logout")
    fun logout(@Header("Authorization") authToken: String): Observable<Result<BaseResponse>>

    @POST("/login")
    fun login(@Body body: LoginRequest): Observable<Result<LoginResponse>>

    /**
     * Uses the same path as login and differs only by the Authorization header and the
     * ConfirmRequest body, so the server must tell the two apart by those.
     */
    @POST("/login")
    fun confirm(
        @Header("Authorization") authToken: String,
        @Body body: ConfirmRequest
    ): Observable<Result<ConfirmResponse>>
}
