/*
 * Dagger module that exposes KotlinViewModelFactory as the ViewModelProvider.Factory and puts each
 * listed view model into a multibound map keyed by the class named in its ViewModelKey annotation.
 * Every method is an abstract @Binds declaration, so Dagger builds each view model from its own
 * injectable constructor binding, and a view model not listed here has no entry in the map.
 */
package by.zenvelia.uaround.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import by.zenvelia.uaround.wm.BlackListViewModel
import by.zenvelia.uaround.wm.CoinsOutViewModel
import by.zenvelia.uaround.wm.ContactsViewModel
import by.zenvelia.uaround.wm.MainViewModel
import by.zenvelia.uaround.wm.ProfileViewModel
import by.zenvelia.uaround.wm.ShareViewModel
import by.zenvelia.uaround.wm.StickerViewModel
import by.zenvelia.uaround.wm.TransferViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ViewModelsModule {

    /**
     * Any injection point that asks for ViewModelProvider.Factory receives the
     * KotlinViewModelFactory instance Dagger builds.
     */
    @Binds
    abstract fun bindViewModelFactory(
        factory: KotlinViewModelFactory
    ): ViewModelProvider.Factory

    /**
     * Each entry needs a distinct key; binding two methods to the same ViewModelKey class makes
     * Dagger reject the graph at compile time.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MainViewModel::class)
    abstract fun bindMainViewModel(
        viewModel: MainViewModel
    ): ViewModel


    @Binds
    @IntoMap
    @ViewModelKey(ShareViewModel::class)
    abstract fun bindShareViewModel(
        viewModel: ShareViewModel
    ): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(CoinsOutViewModel::class)
    abstract fun bindCoinsOutViewModel(
        viewModel: CoinsOutViewModel
    ): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ProfileViewModel::class)
    abstract fun bindProfileViewModel(
        viewModel: ProfileViewModel
    ): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TransferViewModel::class)
    abstract fun bindTransferViewModel(
        viewModel: TransferViewModel
    ): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(BlackListViewModel::class)
    abstract fun bindBlackListViewModel(
        viewModel: BlackListViewModel
    ): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ContactsViewModel::class)
    abstract fun bindContactsViewModel(
        viewModel: ContactsViewModel
    ): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(StickerViewModel::class)
    abstract fun bindStickerViewModel(
        viewModel: StickerViewModel
    ): ViewModel

}
