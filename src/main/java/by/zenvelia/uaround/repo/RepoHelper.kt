package by.zenvelia.uaround.repo

import android.content.Context

import by.zenvelia.uaround.db.prefs.PrefHelper
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.task.NetHelper

import com.google.gson.Gson

interface RepoHelper : PrefHelper, NetHelper {

    fun getHelper(): ProfileHelper

    fun getAppGson(): Gson
    fun getAppContext(): Context

    /**
     * Declared to throw EmptyProfileException, so callers must handle the case of no current
     * profile.
     */
    @Throws(EmptyProfileException::class) fun getCurrentProfile(): Profile

    @Throws(EmptyProfileException::class) fun getCurrentProfileId(): String
    fun initProfile(profile: Profile)
    fun clearProfile()

    fun concatBalance(value: Int)
}
