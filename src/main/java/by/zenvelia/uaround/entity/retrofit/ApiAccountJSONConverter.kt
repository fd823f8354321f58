/*
 * Retrofit response converter that reads the whole body as one JSON object and builds a
 * MyAccountResponse from it, the profile helper and the application instance.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.responses.MyAccountResponse
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter

internal class ApiAccountJSONConverter(val profileHelper: ProfileHelper) : Converter<ResponseBody, MyAccountResponse> {

    override fun convert(responseBody: ResponseBody): MyAccountResponse {
        val obj = JSONObject(responseBody.string())
        return MyAccountResponse(profileHelper, UaroundApplication.getInstance(), obj)
    }
}
