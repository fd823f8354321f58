package by.zenvelia.uaround.entity.responses

import org.json.JSONObject

/**
 * A profile read from a social network's login answer. Subclasses fill the fields in unParse, which
 * runs on construction. month is 1-based; day, month and year stay 0 when unknown.
 */
abstract class AbstractSocialLoginResponse(json: JSONObject) {
    var id: String = ""
    var name: String = ""
    /** 1 male, 0 female. */
    var gender: Int = 1
    var imageUrl: String = ""
    var email: String = ""
    var day: Int = 0
    var month: Int = 0
    var year: Int = 0
    var city: String? = null
    var about: String? = null

    init {
        unParse(json)
    }

    abstract fun unParse(json: JSONObject)
}
