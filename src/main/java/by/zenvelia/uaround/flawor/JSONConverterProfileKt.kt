/*
 * Extension functions that turn a Profile into a server JSON body or an AccountRequest for
 * editing. They also compare the profile with a field checksum made earlier, and test or format
 * its fields.
 */
@file:JvmName("JSONConverterProfileKt")

package by.zenvelia.uaround.flawor

import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.task.requests.AccountRequest
import by.zenvelia.uaround.utils.SharedPreference
import by.zenvelia.uaround.utils.Utils

import android.location.Location

import org.json.JSONException
import org.json.JSONObject

fun Profile.toServerJSON(): JSONObject {
    val res = JSONObject()
    try {
        res.put("name", name)
        // The birth date is sent in whole seconds, so 1500000000999 ms becomes 1500000000.
        res.put("birthday", this.birthDate.timeInMillis / 1000)
        res.put("isMale", this.sex)
        res.put("aboutMe", this.about)
        res.put("city", this.city)
        res.put("lat", this.latitude.toString())
        res.put("lng", this.longitude.toString())
        // On first registration the last known location is added once. The flag is cleared only
        // when a location exists, so a null location leaves it set and a later call tries again.
        if (SharedPreference.getInstance().isFirstReg) {
            Utils.getLastKnownLocation(UaroundApplication.getInstance())?.run {
                SharedPreference.getInstance().isFirstReg = false
                res.put("latitude", this.latitude.toString())
                res.put("longitude", this.longitude.toString())
            }
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return res
}

/**
 * An empty about text is sent as ".". A null location leaves both location coordinates null.
 */
fun Profile.toEditRequest(location: Location?): AccountRequest {
    return AccountRequest(
        name,
        birthDate.timeInMillis / 1000,
        sex,
        email,
        if (about.isEmpty()) "." else about,
        city,
        latitude.toString(),
        longitude.toString(),
        location?.latitude?.toString(),
        location?.longitude?.toString()
    )
}

fun Profile.checkChanges(sum: Int): Boolean {
    // Adds the field hashes, sex and birth seconds in Int arithmetic, so overflow wraps. The
    // result matches only a sum built the same way from the same field values, barring hash
    // collisions.
    return sum == (name.hashCode() + email.hashCode() + about.hashCode() + city.hashCode() + sex) + (birthDate.timeInMillis / 1000).toInt()
}

fun Profile.isEmpty(): Boolean {
    return name.isEmpty() || webImage.isEmpty()
}

fun Profile.flavorProfileInfo(): String = "$city, ${getAgeAsText()}"
