/*
 * Installs an injector for FragmentCoins in CoinsActivity's subcomponent, separate from
 * MainActivityModule's copy.
 */
package by.zenvelia.uaround.dagger

import by.zenvelia.uaround.ui.fragment.FragmentCoins

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class CoinsActivityModule {

    @ContributesAndroidInjector
    abstract fun bindFragmentCoins(): FragmentCoins

}
