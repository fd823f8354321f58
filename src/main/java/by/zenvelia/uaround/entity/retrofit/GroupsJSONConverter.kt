/*
 * Parses a groups response, whose "data" array holds one object per group, into GroupEntity items
 * of the converter's group type.
 */
package by.zenvelia.uaround.entity.retrofit

import android.util.Log
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.Utils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Converter

internal class GroupsJSONConverter(val groupType: Enums.GROUP_TYPE, val profileHelper: ProfileHelper) : Converter<ResponseBody, ArrayList<GroupEntity>> {

    override fun convert(responseBody: ResponseBody): ArrayList<GroupEntity> {
        val dataArray = ArrayList<GroupEntity>()
        try {
            val s = responseBody.string()
            Log.d("kkk", s)
            val obj = JSONObject(s)
            // A missing "data" field means the session is no longer authorized
            if (obj.isNull("data")) {
                Utils.noAuth(profileHelper)
            }
            // After noAuth a missing or null "data" makes getJSONArray throw, so the outer catch
            // returns an empty list.
            val jsonArray = obj.getJSONArray("data")
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    // A malformed element is skipped by itself; for example, three items with the
                    // second failing give a list of two.
                    try {
                        val jsonObject = jsonArray.getJSONObject(i)
                        dataArray.add(GroupEntity(jsonObject, groupType))
                    } catch (e: Exception) {
                    }

                }
            }
        } catch (e: Exception) {

        }
        return dataArray
    }
}
