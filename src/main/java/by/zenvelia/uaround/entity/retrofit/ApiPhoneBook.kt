/*
 * Builds a map from phone number to name out of the local contacts, encrypts it with the given
 * certificate and posts it to the notebooks endpoint. The reply is parsed by a phone-book
 * converter that gets the same contact list and user id.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.entity.contacts.UAContact
import by.zenvelia.uaround.utils.EncryptionUtils
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class ApiPhoneBook(private val userId: String, token: String, val cert: String) : BaseAPI(token) {

    fun getBuilder(phoneBook: ArrayList<UAContact>): Observable<ArrayList<UAContact>> {
        val contacts = JSONObject()
        val data = JSONObject()
        // Phone numbers are stripped of everything except letters, digits and '+'
        phoneBook.forEach {
            // For example "+1 (555) 010-99" becomes "+155501099". A number shared by two contacts
            // keeps the later contact's name, because put overwrites the key.
            it.phones.forEach { phone -> data.put(phone.replace(Regex("[^a-zA-Z0-9+]+"), ""), JSONObject().put("name", it.name)) }
        }
        contacts.put("phones", data)
        // The request body is encrypted with the given certificate
        val params = EncryptionUtils(contacts.toString(), cert).result ?: ""
        val api = retrofitBuild.addConverterFactory(ApiPhoneBookJSONConverterFactory(phoneBook, userId))
                .build()
                .create(IRetrofitPhoneBookAPI::class.java)
        val bodyParam = RequestBody.create(MediaType.parse("application/json"), params)
        return api.getPhoneBookData(bodyParam)
    }
}
