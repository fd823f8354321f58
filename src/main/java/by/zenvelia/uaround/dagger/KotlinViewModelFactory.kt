/*
 * Creates ViewModels for ViewModelProvider from a Dagger map of class keys to providers, so
 * ViewModels can receive constructor-injected dependencies.
 */
package by.zenvelia.uaround.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class KotlinViewModelFactory
@Inject constructor(private val creators: MutableMap<Class<out ViewModel>, Provider<ViewModel>>) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator: Provider<out ViewModel>? = creators[modelClass]
        if (creator == null) {
            // No exact match: use the first creator registered for a subtype of the requested class
            for ((key, value) in creators) {
                // isAssignableFrom lets a request for a base class match a registered subclass;
                // when several match, map iteration order decides which provider wins.
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }
        }
        if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        }
        try {
            // Any failure while the provider builds the ViewModel is rethrown wrapped in
            // RuntimeException.
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
