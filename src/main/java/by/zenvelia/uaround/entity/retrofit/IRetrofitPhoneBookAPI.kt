/*
 * Declares the notebooks POST, which sends a prepared request body and gets the matched contacts
 * back as a list.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.entity.contacts.UAContact
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface IRetrofitPhoneBookAPI {

    @POST("/api/v1/notebooks")
    fun getPhoneBookData(@Body body: RequestBody): Observable<ArrayList<UAContact>>
}
