/*
 * Declares Retrofit calls for referrals: listing the caller's own, listing a user's by ID, and
 * posting an acceptance, each authorized by the token value passed in.
 */
package by.zenvelia.uaround.task

import by.zenvelia.uaround.task.requests.ReferralRequest
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.ReferralResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface SwaggerULS {

    @GET("/api/v1/loyalty")
    fun getMyReferrals(
        @Header("Authorization") authToken: String): Observable<ReferralResponse>

    /**
     * The String ID is placed into the path, so id 42 gives /api/v1/loyalty/42.
     */
    @GET("/api/v1/loyalty/{id}")
    fun getUserReferrals(
        @Header("Authorization") authToken: String,
        @Path("id") id: String ): Observable<ReferralResponse>

    @POST("/api/v1/loyalty")
    fun acceptInvitation(
        @Header("Authorization") authToken: String,
        @Body request: ReferralRequest): Observable<BaseResponse>
}
