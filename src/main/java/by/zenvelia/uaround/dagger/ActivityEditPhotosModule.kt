/*
 * Declares injectors for the two profile-editing fragments, installed only in the subcomponent of
 * ActivityEditPhotos.
 */
package by.zenvelia.uaround.dagger

import by.zenvelia.uaround.ui.fragment.EditProfileFragment
import by.zenvelia.uaround.ui.fragment.RegistrationEditProfileFragment

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivityEditPhotosModule {

    /**
     * Both fragments here are also declared in MainActivityModule, each copy in its own
     * subcomponent.
     */
    @ContributesAndroidInjector
    abstract fun bindEditProfileFragment(): EditProfileFragment

    @ContributesAndroidInjector
    abstract fun bindRegistrationEditProfileFragment(): RegistrationEditProfileFragment

}
