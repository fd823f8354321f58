/*
 * Retrofit converter factory that returns a phone-book converter bound to the given contacts and
 * user id, whatever the requested type.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.entity.contacts.UAContact
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

internal class ApiPhoneBookJSONConverterFactory(
        val phoneBook: ArrayList<UAContact>,
        val userId: String) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return ApiPhoneBookJSONConverter(phoneBook, userId)
    }

}
