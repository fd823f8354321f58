/*
 * Declares the contract for storing and reading the user's session token, certificate, profile
 * fields, group and flags, mostly as set and load pairs, so callers depend on this interface
 * rather than on how the values are kept.
 */
package by.zenvelia.uaround.db.prefs

import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.entity.GroupEntity
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.WebImage

import java.util.Calendar

interface PrefHelper {
    fun setSessionToken(token: String)

    fun loadSessionToken(): String

    fun setCryptCert(cert: String)

    fun loadCryptCert(): String

    /**
     * Writes a whole Profile at once, while each field is read back through its own load method.
     */
    fun saveProfile(profile: Profile)

    /**
     * The return type is non-null, so an implementation must supply a default group when nothing
     * valid is stored.
     */
    fun loadUserGroup(): GroupEntity

    /**
     * Takes a nullable group so that a caller can clear the stored group through the same method.
     */
    fun setUserGroup(group: GroupEntity?)

    fun loadUserId(): String

    fun loadUserName(): String

    fun loadUserCity(): String

    fun loadUserMail(): String

    fun loadUserAbout(): String

    fun loadUserAvatar(): WebImage

    fun loadUserGallery(): MutableList<GalleryItemEntity>

    fun loadUserBalance(): Int

    fun loadUserSex(): Int

    fun loadUserLat(): Double

    fun loadUserLon(): Double

    fun loadUserBirthDate(): Calendar

    fun loadUserFirstReg(): Boolean

    fun setUserFirstReg(flag: Boolean)

    fun loadUserEnableSearch(): Boolean

    fun setUserEnableSearch(flag: Boolean)

    fun loadUserEnableSeen(): Boolean

    fun setUserEnableSeen(flag: Boolean)

    fun setDialogFlagWelcome(flag: Boolean)

    fun clearUser()

}
