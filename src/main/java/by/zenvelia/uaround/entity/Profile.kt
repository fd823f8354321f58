/*
 * Holds a user's profile and builds it from a server JSON object in either org.json or Gson form,
 * giving each absent or null field a default. Both JSON constructors read the same keys with the
 * same defaults, so a change to one should be mirrored in the other. Instances pass between
 * Android components through Parcel, where writeToParcel and the Parcel constructor must keep the
 * same field order. Identity rests on objectID alone, and a helper picks the most accurate last
 * known device location.
 */
package by.zenvelia.uaround.entity

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Parcel
import android.os.Parcelable
import by.zenvelia.uaround.R
import by.zenvelia.uaround.utils.Utils
import com.google.gson.JsonObject
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

/**
 * Profile data of a user.
 * Implements Parcelable, so it can be passed between activities as a parameter.
 */
class Profile : Parcelable {

    constructor()

    /**
     * Reads an org.json object. isNull is true both for a missing key and for an explicit JSON
     * null, so either case gives the default.
     */
    constructor(jsonObject: JSONObject) {
        balance =
            if (jsonObject.isNull("cash"))
                0
            else
                jsonObject.getInt("cash")

        webImage = if (jsonObject.isNull("avatar"))
            WebImage()
        else
            WebImage(jsonObject.getJSONObject("avatar"))

        // objectID has no default: getString throws JSONException when the key is absent or null.
        objectID = jsonObject.getString("objectID")
        name = if (jsonObject.isNull("name"))
            ""
        else
            jsonObject.getString("name")
        latitude = if (jsonObject.isNull("cityLat"))
            0.0
        else {
            // An empty string counts as unset. Otherwise getDouble also accepts a numeric string,
            // so "53.9" gives 53.9.
            if (jsonObject.getString("cityLat").isEmpty()) 0.0
            else jsonObject.getDouble("cityLat")
        }

        about = if (jsonObject.isNull("about"))
            ""
        else
            jsonObject.getString("about")

        about = if (jsonObject.isNull("aboutMe"))
            ""
        else
            jsonObject.getString("aboutMe")

        email = if (jsonObject.isNull("email"))
            ""
        else
            jsonObject.getString("email")

        city = if (jsonObject.isNull("city"))
            ""
        else
            jsonObject.getString("city")

        longitude = if (jsonObject.isNull("cityLng"))
            0.0
        else {
            if (jsonObject.getString("cityLng").isEmpty()) 0.0
            else jsonObject.getDouble("cityLng")
        }

        // Defaults to 1 when the key is missing, null or an empty string.
        sex = if (jsonObject.isNull("isMale"))
            1
        else {
            if (jsonObject.getString("isMale").isEmpty()) 1
            else jsonObject.getInt("isMale")
        }

        if (!jsonObject.isNull("birthday"))
            // The server value is in seconds and Calendar takes milliseconds, so 1000 becomes
            // 1000000. Without the key, birthDate keeps the time the object was created.
            birthDate.timeInMillis = jsonObject.getLong("birthday") * 1000

        gallery = ArrayList()
        // gallery always starts as a fresh list. It stays empty when the key is missing, and
        // otherwise holds one GalleryItemEntity per array element, in array order.
        if (!jsonObject.isNull("gallery")) {
            val itemsArray = jsonObject.getJSONArray("gallery")
            for (i in 0 until itemsArray.length()) {
                gallery.add(GalleryItemEntity(itemsArray.getJSONObject(i)))
            }
        }
    }

    /**
     * Gson variant. get returns null for an absent key and a JsonNull for an explicit null, so
     * both are checked before reading.
     */
    constructor(jsonObject: JsonObject) {
        balance =
            if (jsonObject.get("cash") == null || jsonObject.get("cash").isJsonNull)
                0
            else
                jsonObject.get("cash").asInt

        webImage = if (jsonObject.get("avatar") == null || jsonObject.get("avatar").isJsonNull)
            WebImage()
        else
            WebImage(jsonObject.get("avatar").asJsonObject)

        // objectID is required here too: an absent key makes get return null, and asString then
        // throws.
        objectID = jsonObject.get("objectID").asString
        name = if (jsonObject.get("name") == null || jsonObject.get("name").isJsonNull)
            ""
        else
            jsonObject.get("name").asString
        latitude = if (jsonObject.get("cityLat") == null || jsonObject.get("cityLat").isJsonNull)
            0.0
        else {
            // asString of a JSON number yields its text, so the empty check works for numbers and
            // strings alike.
            if (jsonObject.get("cityLat").asString.isEmpty()) 0.0
            else jsonObject.get("cityLat").asDouble
        }

        about = if (jsonObject.get("about") == null || jsonObject.get("about").isJsonNull)
            ""
        else
            jsonObject.get("about").asString

        about = if (jsonObject.get("aboutMe") == null || jsonObject.get("aboutMe").isJsonNull)
            ""
        else
            jsonObject.get("aboutMe").asString

        email = if (jsonObject.get("email") == null || jsonObject.get("email").isJsonNull)
            ""
        else
            jsonObject.get("email").asString

        city = if (jsonObject.get("city") == null || jsonObject.get("city").isJsonNull)
            ""
        else
            jsonObject.get("city").asString

        longitude = if (jsonObject.get("cityLng") == null || jsonObject.get("cityLng").isJsonNull)
            0.0
        else {
            if (jsonObject.get("cityLng").asString.isEmpty()) 0.0
            else jsonObject.get("cityLng").asDouble
        }

        sex = if (jsonObject.get("isMale") == null || jsonObject.get("isMale").isJsonNull)
            1
        else {
            if (jsonObject.get("isMale").asString.isEmpty()) 1
            else jsonObject.get("isMale").asInt
        }


        if (jsonObject.get("birthday") != null && !jsonObject.get("birthday").isJsonNull)
            birthDate.timeInMillis = jsonObject.get("birthday").asLong * 1000

        gallery = ArrayList()
        if (jsonObject.get("gallery") != null && !jsonObject.get("gallery").isJsonNull) {
            val itemsArray = jsonObject.getAsJsonArray("gallery")
            for (i in 0 until itemsArray.size()) {
                gallery.add(GalleryItemEntity(itemsArray[i].asJsonObject))
            }
        }
    }

    var webImage: WebImage = WebImage()
    var name: String = ""
    var objectID: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var sex: Int = 1
    /**
     * Defaults to the current time, and keeps that value when no birthday is supplied.
     */
    var birthDate: Calendar = Calendar.getInstance()
    var city: String = ""
    var gallery: MutableList<GalleryItemEntity> = ArrayList()
    var about: String = ""
    var email: String = ""
    var balance: Int = 0

    /**
     * Joins the age computed by Utils with one of three plural string resources, which Utils
     * chooses from that age.
     */
    fun getAgeAsText(): String {
        val age = Utils.calculateAge(birthDate)
        return age.toString() + " " + Utils.russianNumberPostfixText(age, R.string.years1, R.string.years2, R.string.years3)
    }

    /**
     * Scans every enabled provider and keeps the cached fix with the smallest accuracy radius.
     * Returns null when no provider has a cached fix.
     */
    fun getLastKnownLocation(ctx: Context): Location? {
        val locationManager = ctx.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        var bestLocation: Location? = null
        try {
            for (provider in providers) {
                val l = locationManager.getLastKnownLocation(provider) ?: continue
                if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                    bestLocation = l
                }
            }
        } catch (e: SecurityException) {
            // Thrown when location permission is missing. The loop stops there, and the best fix
            // found before the failing provider is still returned.
            e.printStackTrace()
        }
        return bestLocation
    }

    /**
     * Equality and hash both use objectID alone, so two profiles with the same id match in sets
     * and maps even when other fields differ.
     */
    override fun hashCode(): Int {
        return objectID.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Profile

        if (objectID != other.objectID) return false

        return true
    }

    //region parcelable
    constructor(parcel: Parcel) {
        // Reads fields in exactly the order writeToParcel writes them. Reordering either side
        // misreads every later field.
        webImage = parcel.readParcelable(WebImage::class.java.classLoader)
        name = parcel.readString()
        objectID = parcel.readString()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        sex = parcel.readInt()

        birthDate = Calendar.getInstance()
        // Restores birthDate into a new Calendar from its millisecond timestamp.
        birthDate.timeInMillis = parcel.readLong()

        city = parcel.readString()
        about = parcel.readString()
        email = parcel.readString()

        gallery = ArrayList()
        // readList appends into the supplied list and uses GalleryItemEntity's class loader to
        // rebuild each item.
        parcel.readList(gallery as MutableList<Any?>, GalleryItemEntity::class.java.classLoader)
        balance = parcel.readInt()
    }

    /**
     * Copies references, so the new profile shares webImage, birthDate and the gallery list with
     * the source. Changes to those objects show in both profiles.
     */
    constructor(profile: Profile) {
        webImage = profile.webImage
        name = profile.name
        objectID = profile.objectID
        latitude = profile.latitude
        longitude = profile.longitude
        sex = profile.sex
        birthDate = profile.birthDate
        city = profile.city
        gallery = profile.gallery
        about = profile.about
        email = profile.email
        balance = profile.balance
    }

    /**
     * Field order here defines the parcel layout that the Parcel constructor reads back. A null
     * parcel writes nothing.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeParcelable(webImage, flags)
        parcel?.writeString(name)
        parcel?.writeString(objectID)
        parcel?.writeDouble(latitude)
        parcel?.writeDouble(longitude)
        parcel?.writeInt(sex)

        parcel?.writeLong(birthDate.timeInMillis)

        parcel?.writeString(city)
        parcel?.writeString(about)
        parcel?.writeString(email)

        parcel?.writeList(gallery as List<Any?>)
        parcel?.writeInt(balance)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when unparcelling. newArray returns an array of nulls
     * for the framework to fill.
     */
    @SuppressLint("ParcelCreator")
    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(parcel: Parcel): Profile {
            return Profile(parcel)
        }

        override fun newArray(size: Int): Array<Profile?> {
            return arrayOfNulls(size)
        }
    }

    //endregion
}
