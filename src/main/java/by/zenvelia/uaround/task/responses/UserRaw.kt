/*
 * Parses a user JSON object field by field, putting in a fallback whenever a key is absent or
 * holds the wrong type, then turns the stored values into a Profile on demand. Only the
 * constructor assigns fields; the profile getter reads them and applies defaults again for
 * instances built with the no-arg constructor.
 */
package by.zenvelia.uaround.task.responses

import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.WebImage

import com.google.gson.JsonObject

import java.util.Calendar

class UserRaw {
    private var objectID: String? = null
    private var name: String? = null
    private var email: String? = null
    private var aboutMe: String? = null
    private var city: String? = null
    private var avatar: WebImage? = null
    private var isMale: Int? = null
    private var cash: Int? = null
    private var cityLng: Double? = null
    private var cityLat: Double? = null
    private var birthday: Long? = null
    private var galleryID: Int? = null
    private var UAIGalleryID: Int? = null
    private var webrtcGalleryID: Int? = null
    private var gallery: MutableList<GalleryItemEntity>? = null

    constructor()

    /**
     * Each read is wrapped on its own, so a bad key falls back for that field only: strings to
     * empty, cash to 0, isMale to 1, birthday to 0, coordinates to 0.0. An absent key makes the
     * call on null throw, and a JSON null or wrong type throws too.
     */
    constructor(jsonObject: JsonObject) {
        objectID = try {
            jsonObject["objectID"].asString
        } catch (e: Exception) {
            ""
        }

        name = try {
            jsonObject["name"].asString
        } catch (e: Exception) {
            ""
        }

        email = try {
            jsonObject["email"].asString
        } catch (e: Exception) {
            ""
        }

        aboutMe = try {
            jsonObject["aboutMe"].asString
        } catch (e: Exception) {
            ""
        }

        city = try {
            jsonObject["city"].asString
        } catch (e: Exception) {
            ""
        }
        cash = try {
            jsonObject["cash"].asInt
        } catch (e: Exception) {
            0
        }
        isMale = try {
            jsonObject["isMale"].asInt
        } catch (e: Exception) {
            1
        }
        birthday = try {
            jsonObject["birthday"].asLong
        } catch (e: Exception) {
            0
        }
        cityLng = try { jsonObject["cityLng"].asDouble } catch (e: Exception) { 0.0 }
        cityLat = try { jsonObject["cityLat"].asDouble } catch (e: Exception) { 0.0 }
        avatar = try { WebImage(jsonObject.getAsJsonObject("avatar")) } catch (e: Exception) { WebImage() }

        // An element that is not an object, or that fails inside GalleryItemEntity, throws out of
        // forEach and empties the whole gallery, not just that item.
        gallery = try {
            val g = mutableListOf<GalleryItemEntity>()
            jsonObject["gallery"].asJsonArray?.forEach { element ->
                val jo = element.asJsonObject
                g.add(GalleryItemEntity(jo))
            }
            g
        } catch (e: Exception) { mutableListOf() }
    }

    val profile: Profile get() {
        val profile = Profile()
        profile.objectID = objectID ?: ""
        profile.name     = name ?: ""
        profile.email    = email ?: ""
        profile.city     = city ?: ""
        profile.about    = aboutMe ?: ""
        profile.latitude = cityLat ?: 0.0
        profile.longitude = cityLng ?: 0.0
        profile.sex      = isMale ?: 1
        // birthday is in seconds, so 86400 becomes 86,400,000 ms, one day after the epoch. A
        // fallback 0 gives the epoch itself; only a no-arg instance gets the current time.
        profile.birthDate = if (birthday != null) Calendar.getInstance().also { it.timeInMillis = birthday!! * 1000 } else Calendar.getInstance()
        avatar?.let { profile.webImage = it } ?: run { profile.webImage = WebImage() }
        profile.gallery = gallery ?: mutableListOf()
        profile.balance = cash ?: 0
        return profile
    }
}
