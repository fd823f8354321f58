/*
 * Installs an injector for FragmentContacts in ContactsActivity's subcomponent, apart from
 * MainActivityModule's copy.
 */
package by.zenvelia.uaround.dagger

import by.zenvelia.uaround.ui.fragment.FragmentContacts

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ContactsActivityModule {

    @ContributesAndroidInjector
    abstract fun bindFragmentContacts(): FragmentContacts

}
