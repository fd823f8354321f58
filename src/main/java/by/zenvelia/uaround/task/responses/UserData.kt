/*
 * Builds the user, settings and own-group parts from one JSON reply.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.utils.Enums

import com.google.gson.JsonObject

class UserData {
    var user: UserRaw? = null
    var settings: Settings? = null
    var group: GroupEntity? = null

    constructor()

    constructor(jsonObject: JsonObject) {
        val userObject = jsonObject.getAsJsonObject("user")
        val groupArray = jsonObject.getAsJsonArray("groups")
        val settingsObject = jsonObject.getAsJsonObject("settings")
        // An absent user key leaves user null.
        user = if (userObject != null) UserRaw(userObject) else null
        settings = Settings(settingsObject)
        // Only the first group is kept, typed MINE; an absent or empty array gives a
        // MINE_NOT_CREATED placeholder instead of null.
        group = if (groupArray != null && groupArray.size() > 0)
            GroupEntity(groupArray[0].asJsonObject, Enums.GROUP_TYPE.MINE)
        else
            GroupEntity(Enums.GROUP_TYPE.MINE_NOT_CREATED)
    }
}
