/*
 * Retrofit converter factory that gives every response type a groups converter carrying a fixed
 * group type and profile helper.
 */
package by.zenvelia.uaround.entity.retrofit

import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.utils.Enums
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

internal class GroupsJSONConverterFactory(val groupType: Enums.GROUP_TYPE, val profileHelper: ProfileHelper) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        return GroupsJSONConverter(groupType, profileHelper)
    }

}
