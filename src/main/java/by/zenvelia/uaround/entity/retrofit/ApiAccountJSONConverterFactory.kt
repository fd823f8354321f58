package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.db.profile.ProfileHelper
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

internal class ApiAccountJSONConverterFactory(val profileHelper: ProfileHelper) : Converter.Factory() {

    /**
     * Every response from this Retrofit instance is read as the account answer.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return ApiAccountJSONConverter(profileHelper)
    }
}
