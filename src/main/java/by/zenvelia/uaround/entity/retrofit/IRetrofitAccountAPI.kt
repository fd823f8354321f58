/*
 * Declares the auth-check GET, which also asks for groups info and settings, parsed into a
 * MyAccountResponse.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.entity.responses.MyAccountResponse
import io.reactivex.Observable
import retrofit2.http.GET

interface IRetrofitAccountAPI {
    @GET("/api/v1/auth/checkauth" +
            "?groupsInfo=true" +
            "&settings=true")
    fun getAccountData(): Observable<MyAccountResponse>
}
