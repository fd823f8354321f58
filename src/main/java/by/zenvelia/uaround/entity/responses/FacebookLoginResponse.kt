/*
 * Fills the inherited profile fields from a Facebook user JSON object. It maps gender to a number,
 * builds the avatar URL from the id, and splits an optional birthday string into day, month and
 * year.
 */
package by.zenvelia.uaround.entity.responses

import by.zenvelia.uaround.utils.getStringDefault
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FacebookLoginResponse(json: JSONObject) : AbstractSocialLoginResponse(json) {

    override fun unParse(json: JSONObject) {
        id = json.getStringDefault("id")
        name = "${json.getStringDefault("first_name")} ${json.getString("last_name")}"
        gender = json.getStringDefault("gender")
                .let {
                    // "male" maps to 1 and every other value maps to 0.
                    when (it) {
                        "male" -> 1
                        else -> 0
                    }
                }
        imageUrl = "https://graph.facebook.com/$id/picture?type=large"
        email = json.getStringDefault("email")
        val birthday = json.getStringDefault("birthday")
        if (birthday.isNotEmpty()) {
            val calendar = Calendar.getInstance()
            try {
                calendar.time = SimpleDateFormat("MM/dd/yy", Locale.ENGLISH).parse(birthday)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            day = calendar.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH is zero-based, so the +1 gives 1 to 12; for example "07/14/95" yields
            // month 7 and day 14.
            month = calendar.get(Calendar.MONTH) + 1
            year = calendar.get(Calendar.YEAR)
        }
    }

}
