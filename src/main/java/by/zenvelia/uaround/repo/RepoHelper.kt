/*
 * Declares one contract that combines preference and network helpers with profile access: the app
 * Gson and Context, the current profile and its id (both getters may throw EmptyProfileException),
 * profile init and clearing, and concatBalance.
 */
package by.zenvelia.uaround.repo

import android.content.Context

import by.zenvelia.uaround.db.prefs.PrefHelper
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.task.NetHelper

import com.google.gson.Gson

interface RepoHelper : PrefHelper, NetHelper {

    val helper: ProfileHelper

    fun getAppGson(): Gson
    val appContext: Context

    @get:Throws(EmptyProfileException::class) val currentProfile: Profile

    @get:Throws(EmptyProfileException::class) val currentProfileId: String
    fun initProfile(profile: Profile)
    fun clearProfile()

    fun concatBalance(value: Int)
}
