package by.zenvelia.uaround.entity.responses

import by.zenvelia.uaround.utils.getStringDefault
import org.json.JSONObject

/**
 * An Instagram user (its token answer carries it under "user", its user endpoint under "data").
 * Instagram gives no gender, birthday or city.
 */
class InstragramLoginResponse(json: JSONObject) : AbstractSocialLoginResponse(json) {

    override fun unParse(json: JSONObject) {
        val user = json.optJSONObject("user") ?: json.optJSONObject("data") ?: json
        id = user.getStringDefault("id")
        name = user.getStringDefault("full_name").ifEmpty { user.getStringDefault("username") }
        imageUrl = user.getStringDefault("profile_picture")
        about = user.getStringDefault("bio")
    }
}
