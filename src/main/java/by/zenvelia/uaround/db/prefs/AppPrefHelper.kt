/*
 * Persists the signed-in user's session token, certificate string, profile fields and a few flags
 * in a private SharedPreferences file, and reads them back with fallbacks. Values come in through
 * the setters and saveProfile, which splits a Profile into one key per field; the avatar, gallery
 * and group are stored as Gson JSON strings. Loaders read each key on its own and return a default
 * when the key is absent, or a default object when JSON parsing throws. clearUser removes the
 * per-user keys and leaves the two search and seen settings in place. Every write uses apply, so
 * later reads see the change at once while the disk write happens in the background.
 */
package by.zenvelia.uaround.db.prefs

import android.content.Context
import android.content.SharedPreferences

import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.WebImage
import by.zenvelia.uaround.utils.Enums

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Calendar

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AppPrefHelper() : PrefHelper {

    /**
     * Key names inside the preferences file; renaming one makes any value stored under the old
     * name unreachable.
     */
    companion object {
        private const val PREF_KEY_USER_CRYPT_CERT = "pref.key.user.crypt.cert"
        private const val PREF_KEY_USER_SESSION_TOKEN = "pref.key.user.session.token"
        private const val PREF_KEY_USER_ID = "pref.key.user.id"
        private const val PREF_KEY_USER_NAME = "pref.key.user.name"
        private const val PREF_KEY_USER_MAIL = "pref.key.user.mail"
        private const val PREF_KEY_USER_SEX = "pref.key.user.sex"
        private const val PREF_KEY_USER_BIRTH_DATE = "pref.key.user.birth.date"
        private const val PREF_KEY_USER_CITY = "pref.key.user.city"
        private const val PREF_KEY_USER_ABOUT = "pref.key.user.about"
        private const val PREF_KEY_USER_BALANCE = "pref.key.user.balance"
        private const val PREF_KEY_USER_LONGITUDE = "pref.key.user.pos.longitude"
        private const val PREF_KEY_USER_LATITUDE = "pref.key.user.pos.latitude"
        private const val PREF_KEY_USER_AVATAR = "pref.key.user.avatar"
        private const val PREF_KEY_USER_GALLERY = "pref.key.user.gallery"
        private const val PREF_KEY_USER_GROUP = "pref.key.user.group"
        private const val PREF_KEY_USER_FIRST_REG = "pref.key.user.first.reg"
        private const val PREF_KEY_DIALOG_WELCOME = "pref.key.dialog.welcome"
        private const val PREF_KEY_USER_ENABLE_SEARCH = "pref.key.user.enable.search"
        private const val PREF_KEY_USER_ENABLE_SEEN = "pref.key.user.enable.seen"
    }

    /**
     * Both fields are assigned only by the injected constructor, so an instance built through the
     * empty primary constructor would throw on first use of either.
     */
    private lateinit var prefs: SharedPreferences

    private lateinit var gson: Gson

    @Inject
    constructor(context: Context,
                @PreferenceInfo prefFileName: String, gson: Gson) : this() {
        this.prefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
        this.gson = gson
    }

    /* save session token */
    override fun setSessionToken(token: String) {
        prefs.edit().putString(PREF_KEY_USER_SESSION_TOKEN, token).apply()
    }

    override fun loadSessionToken(): String {
        // The elvis keeps the result non-null, so callers get an empty string when no token has
        // been saved or after clearUser.
        return prefs.getString(PREF_KEY_USER_SESSION_TOKEN, "") ?: ""
    }

    /* save cryptCert */
    override fun setCryptCert(cert: String) {
        prefs.edit().putString(PREF_KEY_USER_CRYPT_CERT, cert).apply()
    }

    override fun loadCryptCert(): String {
        return prefs.getString(PREF_KEY_USER_CRYPT_CERT, "") ?: ""
    }

    /* save user profile */
    override fun saveProfile(profile: Profile) {
        // Each field goes through its own edit and apply, so the profile is written as separate
        // changes rather than one batched commit.
        prefs.edit().putString(PREF_KEY_USER_ID, profile.objectID).apply()
        prefs.edit().putString(PREF_KEY_USER_NAME, profile.name).apply()
        prefs.edit().putString(PREF_KEY_USER_CITY, profile.city).apply()
        prefs.edit().putString(PREF_KEY_USER_MAIL, profile.email).apply()
        prefs.edit().putString(PREF_KEY_USER_ABOUT, profile.about).apply()
        // Coordinates are narrowed to Float, so a latitude such as 53.902284 comes back from
        // loadUserLat as the nearest float value, good to about seven significant digits.
        prefs.edit().putFloat(PREF_KEY_USER_LATITUDE, profile.latitude.toFloat()).apply()
        prefs.edit().putFloat(PREF_KEY_USER_LONGITUDE, profile.longitude.toFloat()).apply()
        prefs.edit().putInt(PREF_KEY_USER_SEX, profile.sex).apply()
        prefs.edit().putInt(PREF_KEY_USER_BALANCE, profile.balance).apply()
        // The birth date is kept as epoch milliseconds and rebuilt into a Calendar by
        // loadUserBirthDate.
        prefs.edit().putLong(PREF_KEY_USER_BIRTH_DATE, profile.birthDate.timeInMillis).apply()
        prefs.edit().putString(PREF_KEY_USER_AVATAR, gson.toJson(profile.webImage)).apply()
        // The TypeToken carries the element type past generic erasure so Gson serializes each item
        // as GalleryItemEntity; loadUserGallery builds the same token to read it back.
        val listType = object : TypeToken<List<GalleryItemEntity>>() {}.type
        prefs.edit().putString(PREF_KEY_USER_GALLERY, gson.toJson(profile.gallery, listType)).apply()
    }

    /* save user Group profile */
    override fun loadUserGroup(): GroupEntity {
        // Any exception while parsing the stored JSON yields a new group of type MINE_NOT_CREATED
        // instead of propagating to the caller.
        return try {
            val data = prefs.getString(PREF_KEY_USER_GROUP, "")
            gson.fromJson(data, GroupEntity::class.java)
        } catch (e: Exception) {
            GroupEntity(Enums.GROUP_TYPE.MINE_NOT_CREATED)
        }
    }

    /**
     * Passing null removes the key rather than writing a JSON null, so the group is gone from the
     * file.
     */
    override fun setUserGroup(group: GroupEntity?) {
        if (group != null) {
            prefs.edit().putString(PREF_KEY_USER_GROUP, gson.toJson(group)).apply()
        } else {
            prefs.edit().remove(PREF_KEY_USER_GROUP).apply()
        }
    }

    /* load user profile items */
    override fun loadUserId(): String {
        return prefs.getString(PREF_KEY_USER_ID, "") ?: ""
    }

    override fun loadUserName(): String {
        return prefs.getString(PREF_KEY_USER_NAME, "") ?: ""
    }

    override fun loadUserCity(): String {
        return prefs.getString(PREF_KEY_USER_CITY, "") ?: ""
    }

    override fun loadUserMail(): String {
        return prefs.getString(PREF_KEY_USER_MAIL, "") ?: ""
    }

    override fun loadUserAbout(): String {
        return prefs.getString(PREF_KEY_USER_ABOUT, "") ?: ""
    }

    override fun loadUserAvatar(): WebImage {
        // A parse failure falls back to a freshly constructed WebImage.
        return try {
            val data = prefs.getString(PREF_KEY_USER_AVATAR, "")
            gson.fromJson(data, WebImage::class.java)
        } catch (e: Exception) {
            WebImage()
        }
    }

    override fun loadUserGallery(): MutableList<GalleryItemEntity> {
        return try {
            val data = prefs.getString(PREF_KEY_USER_GALLERY, "")
            val listType = object : TypeToken<List<GalleryItemEntity>>() {}.type
            // For a List type Gson builds an ArrayList, which satisfies the MutableList return
            // type; a parse failure returns a new empty list.
            gson.fromJson(data, listType)
        } catch (e: Exception) {
            ArrayList<GalleryItemEntity>()
        }
    }

    override fun loadUserBalance(): Int {
        // Balance and sex both default to 0 when no profile has been saved or after clearUser.
        return prefs.getInt(PREF_KEY_USER_BALANCE, 0)
    }

    override fun loadUserSex(): Int {
        return prefs.getInt(PREF_KEY_USER_SEX, 0)
    }

    override fun loadUserLat(): Double {
        // The stored Float is widened back to Double; an absent coordinate reads as 0.0.
        return prefs.getFloat(PREF_KEY_USER_LATITUDE, 0f).toDouble()
    }

    override fun loadUserLon(): Double {
        return prefs.getFloat(PREF_KEY_USER_LONGITUDE, 0f).toDouble()
    }

    override fun loadUserBirthDate(): Calendar {
        // With nothing stored, millis is 0 and the returned Calendar points at the epoch instant
        // in the default time zone.
        val millis = prefs.getLong(PREF_KEY_USER_BIRTH_DATE, 0L)

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis

        return calendar
    }

    /* flag on first registration */

    override fun loadUserFirstReg(): Boolean {
        // Reads false until setUserFirstReg(true) is called, and again after clearUser removes the
        // key.
        return prefs.getBoolean(PREF_KEY_USER_FIRST_REG, false)
    }

    override fun setUserFirstReg(flag: Boolean) {
        prefs.edit().putBoolean(PREF_KEY_USER_FIRST_REG, flag).apply()
    }

    /* app settings */

    override fun loadUserEnableSearch(): Boolean {
        return prefs.getBoolean(PREF_KEY_USER_ENABLE_SEARCH, false)
    }

    override fun setUserEnableSearch(flag: Boolean) {
        prefs.edit().putBoolean(PREF_KEY_USER_ENABLE_SEARCH, flag).apply()
    }

    override fun loadUserEnableSeen(): Boolean {
        // Unlike the search flag, this setting defaults to true when it has never been set.
        return prefs.getBoolean(PREF_KEY_USER_ENABLE_SEEN, true)
    }

    override fun setUserEnableSeen(flag: Boolean) {
        prefs.edit().putBoolean(PREF_KEY_USER_ENABLE_SEEN, flag).apply()
    }

    /* dialogs */

    override fun setDialogFlagWelcome(flag: Boolean) {
        // The welcome flag is kept under the dialog key, which clearUser removes together with the
        // user data.
        prefs.edit().putBoolean(PREF_KEY_DIALOG_WELCOME, flag).apply()
    }


    /* clear user data */
    override fun clearUser() {
        // Removes the session, certificate, profile, group, first-registration and welcome keys
        // one edit at a time; the enable search and enable seen settings are not removed, so they
        // keep their values across clearUser.
        prefs.edit().remove(PREF_KEY_USER_SESSION_TOKEN).apply()
        prefs.edit().remove(PREF_KEY_USER_CRYPT_CERT).apply()

        prefs.edit().remove(PREF_KEY_USER_ID).apply()
        prefs.edit().remove(PREF_KEY_USER_NAME).apply()
        prefs.edit().remove(PREF_KEY_USER_MAIL).apply()
        prefs.edit().remove(PREF_KEY_USER_SEX).apply()
        prefs.edit().remove(PREF_KEY_USER_BIRTH_DATE).apply()
        prefs.edit().remove(PREF_KEY_USER_CITY).apply()
        prefs.edit().remove(PREF_KEY_USER_ABOUT).apply()
        prefs.edit().remove(PREF_KEY_USER_BALANCE).apply()
        prefs.edit().remove(PREF_KEY_USER_LONGITUDE).apply()
        prefs.edit().remove(PREF_KEY_USER_LATITUDE).apply()
        prefs.edit().remove(PREF_KEY_USER_AVATAR).apply()
        prefs.edit().remove(PREF_KEY_USER_GALLERY).apply()
        prefs.edit().remove(PREF_KEY_USER_GROUP).apply()

        prefs.edit().remove(PREF_KEY_USER_FIRST_REG).apply()

        prefs.edit().remove(PREF_KEY_DIALOG_WELCOME).apply()
    }
}
