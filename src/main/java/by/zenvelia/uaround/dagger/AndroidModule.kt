/*
 * Supplies the application-wide bindings: the Context, a configured Gson, the preferences file
 * name and singleton mappings from each helper interface to its App implementation.
 */
package by.zenvelia.uaround.dagger

import android.app.Application
import android.content.Context

import by.zenvelia.uaround.db.prefs.AppPrefHelper
import by.zenvelia.uaround.db.prefs.PrefHelper
import by.zenvelia.uaround.db.prefs.PreferenceInfo
import by.zenvelia.uaround.db.profile.AppProfileHelper
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.repo.AppRepoHelper
import by.zenvelia.uaround.repo.RepoHelper
import by.zenvelia.uaround.task.AppNetHelper
import by.zenvelia.uaround.task.NetHelper
import by.zenvelia.uaround.task.responses.AccountResponse
import by.zenvelia.uaround.task.responses.AccountResponseDeserializer

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AndroidModule {

    @Provides
    @Singleton
    internal fun provideContext(application: Application): Context {
        // The Application comes from the component builder's @BindsInstance, so an injected
        // Context is the application context.
        return application
    }

    @Provides
    @Singleton
    internal fun provideGson(): Gson {
        // AccountResponse is parsed by its own deserializer instead of by reflection, and lenient
        // mode lets Gson accept JSON that strict parsing would reject.
        return GsonBuilder()
                .registerTypeAdapter(AccountResponse::class.java, AccountResponseDeserializer())
                .setLenient()
                .create()
    }

    @Provides
    @Singleton
    internal fun providePreferencesHelper(appPreferencesHelper: AppPrefHelper): PrefHelper = appPreferencesHelper

    @Provides
    @Singleton
    internal fun provideProfileHelper(appProfileHelper: AppProfileHelper): ProfileHelper = appProfileHelper

    @Provides
    @Singleton
    internal fun provideNetHelper(appNetHelper: AppNetHelper): NetHelper = appNetHelper

    @Provides
    @Singleton
    internal fun provideRepoHelper(appRepoHelper: AppRepoHelper): RepoHelper = appRepoHelper

    @Provides
    @PreferenceInfo
    internal fun providePreferenceName(): String = "uaround_pref"

}
