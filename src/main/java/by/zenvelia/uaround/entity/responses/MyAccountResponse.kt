package by.zenvelia.uaround.entity.responses

import android.content.Context
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.Utils
import org.json.JSONObject

/**
 * The checkauth answer read for the own group: {status, data:{groups:[Group…]}}. The first group is
 * the user's (null when there is none) and is kept as the stored own group. "noauth" logs out.
 */
class MyAccountResponse(profileHelper: ProfileHelper, context: Context, json: JSONObject) {
    var myGroup: GroupEntity? = null

    init {
        if (json.optString("status") == "noauth") {
            Utils.noAuth(profileHelper)
        } else {
            val groups = json.optJSONObject("data")?.optJSONArray("groups")
            myGroup = groups?.optJSONObject(0)?.let { GroupEntity(it, Enums.GROUP_TYPE.MINE) }
            profileHelper.setMyGroup(myGroup)
            myGroup?.author = try { profileHelper.getProfile() } catch (e: Exception) { null }
        }
    }
}
