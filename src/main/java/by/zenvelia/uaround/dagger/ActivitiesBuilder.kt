/*
 * Registers, for Dagger's Android injection, one generated subcomponent for each activity, service
 * or fragment type listed, so that type can later get its @Inject members filled. Each abstract
 * method is only a declaration: Dagger generates the subcomponent and files its injector factory
 * under the returned class, and this class itself is never instantiated. A type with a modules
 * list gets those modules installed in its own subcomponent, which is how the fragment injectors
 * in the activity modules become reachable through that activity. ApplicationComponent lists this
 * module, so every subcomponent here inherits the application graph, such as Gson and the helper
 * interfaces.
 */
package by.zenvelia.uaround.dagger

import by.zenvelia.uaround.services.UarConnectionService
import by.zenvelia.uaround.services.push.MyFcmListenerService
import by.zenvelia.uaround.ui.activity.ActivityEditPhotos
import by.zenvelia.uaround.ui.activity.BlackListActivity
import by.zenvelia.uaround.ui.activity.ChatActivity
import by.zenvelia.uaround.ui.activity.ClearActivity
import by.zenvelia.uaround.ui.activity.CoinsActivity
import by.zenvelia.uaround.ui.activity.CoinsOutActivity
import by.zenvelia.uaround.ui.activity.CommercialActivity
import by.zenvelia.uaround.ui.activity.ComplainDialogActivity
import by.zenvelia.uaround.ui.activity.ContactActivity
import by.zenvelia.uaround.ui.activity.ContactsActivity
import by.zenvelia.uaround.ui.activity.CryptoPasswordActivity
import by.zenvelia.uaround.ui.activity.EditGalleryItemActivity
import by.zenvelia.uaround.ui.activity.EditGroupActivity
import by.zenvelia.uaround.ui.activity.EditProfileActivity
import by.zenvelia.uaround.ui.activity.GalleryPagerActivity
import by.zenvelia.uaround.ui.activity.GoogleMapActivity
import by.zenvelia.uaround.ui.activity.GroupActivity
import by.zenvelia.uaround.ui.activity.ImageViewActivity
import by.zenvelia.uaround.ui.activity.MainActivity
import by.zenvelia.uaround.ui.activity.MessageCryptoPasswordActivity
import by.zenvelia.uaround.ui.activity.MessageDialogActivity
import by.zenvelia.uaround.ui.activity.PhotoToTopActivity
import by.zenvelia.uaround.ui.activity.ProfileActivity
import by.zenvelia.uaround.ui.activity.RegistrationActivity
import by.zenvelia.uaround.ui.activity.SearchSetupActivity
import by.zenvelia.uaround.ui.activity.SettingsAboutActivity
import by.zenvelia.uaround.ui.activity.SettingsSoundActivity
import by.zenvelia.uaround.ui.activity.ShareActivity
import by.zenvelia.uaround.ui.activity.SplashActivity
import by.zenvelia.uaround.ui.activity.StickerActivity
import by.zenvelia.uaround.ui.activity.TransferActivity
import by.zenvelia.uaround.ui.activity.UpAnketActivity
import by.zenvelia.uaround.ui.activity.UpGroupActivity
import by.zenvelia.uaround.ui.activity.VideoActivity
import by.zenvelia.uaround.ui.activity.WallpapersLibraryActivity
import by.zenvelia.uaround.ui.activity.abstr.AbstractMainActivity
import by.zenvelia.uaround.ui.activity.abstr.ChatBaseActivity
import by.zenvelia.uaround.ui.activity.call.CallActivity
import by.zenvelia.uaround.ui.fragment.RegistrationStart

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Abstract because it holds no provider bodies; every member is an annotated abstract method that
 * only drives code generation.
 */
@Module
abstract class ActivitiesBuilder {

    /**
     * Shares MainActivityModule with MainActivity below, so both subcomponents carry the same set
     * of fragment injectors; each is still a separate subcomponent with its own copy of them.
     */
    @ContributesAndroidInjector(
            modules = [MainActivityModule::class]
    ) abstract fun bindAbstractMainActivity(): AbstractMainActivity

    /**
     * A service is registered the same way as an activity; with no modules added, its subcomponent
     * offers only the application graph's bindings.
     */
    @ContributesAndroidInjector()
    abstract fun bindUarConnectionService(): UarConnectionService

    @ContributesAndroidInjector(
            modules = [MainActivityModule::class]
    ) abstract fun bindMainActivity():MainActivity

    @ContributesAndroidInjector
    abstract fun bindChatBaseActivity():ChatBaseActivity

    @ContributesAndroidInjector
    abstract fun bindMessageDialogActivity(): MessageDialogActivity

    /**
     * ActivityEditPhotosModule adds injectors for the profile-editing fragments, so those
     * fragments can be injected through this activity's subcomponent.
     */
    @ContributesAndroidInjector(
            modules = [ActivityEditPhotosModule::class]
    ) abstract fun bindActivityEditPhotos():ActivityEditPhotos

    @ContributesAndroidInjector
    abstract fun bindSplashActivity(): SplashActivity

    @ContributesAndroidInjector
    abstract fun bindProfileActivity(): ProfileActivity

    @ContributesAndroidInjector
    abstract fun bindComplainDialogActivity(): ComplainDialogActivity

    @ContributesAndroidInjector
    abstract fun bindEditProfileActivity(): EditProfileActivity

    @ContributesAndroidInjector
    abstract fun bindUpAnketActivity(): UpAnketActivity

    @ContributesAndroidInjector
    abstract fun bindImageViewActivity(): ImageViewActivity

    @ContributesAndroidInjector
    abstract fun bindCryptoPasswordActivity(): CryptoPasswordActivity

    @ContributesAndroidInjector
    abstract fun bindVideoActivity(): VideoActivity

    /**
     * This single-fragment module, like the contacts one below, lets the activity host a fragment
     * also declared in MainActivityModule; separate subcomponents keep the duplicate registrations
     * from clashing.
     */
    @ContributesAndroidInjector(
            modules = [CoinsActivityModule::class]
    ) abstract fun bindCoinsActivity(): CoinsActivity

    @ContributesAndroidInjector(
            modules = [ContactsActivityModule::class]
    ) abstract fun bindContactsActivity(): ContactsActivity

    @ContributesAndroidInjector
    abstract fun bindCoinsOutActivity(): CoinsOutActivity

    @ContributesAndroidInjector
    abstract fun bindRegistrationActivity(): RegistrationActivity

    @ContributesAndroidInjector
    abstract fun bindUpGroupActivity(): UpGroupActivity

    /**
     * CommercialActivityModule brings the referral fragments and ChatFragment into this activity's
     * subcomponent.
     */
    @ContributesAndroidInjector(
            modules = [CommercialActivityModule::class]
    ) abstract fun bindCommercialActivity(): CommercialActivity

    @ContributesAndroidInjector
    abstract fun bindEditGroupActivity(): EditGroupActivity

    /**
     * RegistrationStart comes from the fragment package, but it is registered here at application
     * level rather than in an activity module, so its injector sits directly in the application
     * graph.
     */
    @ContributesAndroidInjector
    abstract fun bindRegistrationStart(): RegistrationStart

    @ContributesAndroidInjector
    abstract fun bindContactActivity(): ContactActivity

    @ContributesAndroidInjector
    abstract fun bindGroupActivity(): GroupActivity

    @ContributesAndroidInjector
    abstract fun bindClearActivity(): ClearActivity

    @ContributesAndroidInjector
    abstract fun bindBlackListActivity(): BlackListActivity

    @ContributesAndroidInjector
    abstract fun bindSettingsAboutActivity(): SettingsAboutActivity

    @ContributesAndroidInjector
    abstract fun bindSettingsSoundActivity(): SettingsSoundActivity

    @ContributesAndroidInjector
    abstract fun bindChatActivity(): ChatActivity

    @ContributesAndroidInjector
    abstract fun bindCallActivity(): CallActivity

    @ContributesAndroidInjector
    abstract fun bindSearchSetupActivity(): SearchSetupActivity

    @ContributesAndroidInjector
    abstract fun bindGoogleMapActivity(): GoogleMapActivity

    @ContributesAndroidInjector
    abstract fun bindEditGalleryItemActivity(): EditGalleryItemActivity

    @ContributesAndroidInjector
    abstract fun bindMessageCryptoPasswordActivity(): MessageCryptoPasswordActivity

    @ContributesAndroidInjector
    abstract fun bindGalleryPagerActivity(): GalleryPagerActivity

    @ContributesAndroidInjector
    abstract fun bindPhotoToTopActivity(): PhotoToTopActivity

    @ContributesAndroidInjector
    abstract fun bindTransferActivity(): TransferActivity

    @ContributesAndroidInjector
    abstract fun bindStickerActivity(): StickerActivity

    /**
     * Second service in the list; like UarConnectionService it gets no modules of its own.
     */
    @ContributesAndroidInjector
    abstract fun bindMyFcmListenerService(): MyFcmListenerService

    @ContributesAndroidInjector
    abstract fun bindShareActivity(): ShareActivity

    /**
     * A new screen needs an entry here, otherwise dagger-android finds no injector factory for its
     * class and injection fails at runtime.
     */
    @ContributesAndroidInjector
    abstract fun bindWallpapersLibraryActivity(): WallpapersLibraryActivity

}
