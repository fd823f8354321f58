package by.zenvelia.uaround.db.prefs

import javax.inject.Qualifier

/**
 * Marks the injected name of the preferences file.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class PreferenceInfo
