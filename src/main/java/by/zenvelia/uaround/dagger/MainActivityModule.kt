/*
 * Lists the fragments that can be injected through the subcomponents of MainActivity and
 * AbstractMainActivity, both of which install this module. Each method makes Dagger generate a
 * fragment subcomponent as a child of that activity subcomponent, so the fragment sees the
 * activity's bindings as well as the application graph. Several fragments here also appear in the
 * coins, contacts, commercial and photo-editing modules; because every activity subcomponent holds
 * its own injector map, these duplicates do not clash.
 */
package by.zenvelia.uaround.dagger

import by.zenvelia.uaround.ui.fragment.ChatFragment
import by.zenvelia.uaround.ui.fragment.EditProfileFragment
import by.zenvelia.uaround.ui.fragment.FragmentCoins
import by.zenvelia.uaround.ui.fragment.FragmentContacts
import by.zenvelia.uaround.ui.fragment.ReferralFragment
import by.zenvelia.uaround.ui.fragment.ReferralRegistration
import by.zenvelia.uaround.ui.fragment.RegistrationEditProfileFragment
import by.zenvelia.uaround.ui.fragment.RelationshipFragment
import by.zenvelia.uaround.ui.fragment.SettingsFragment
import by.zenvelia.uaround.ui.fragment.WhoNearFragment
import by.zenvelia.uaround.ui.fragment.group.GroupFragment
import by.zenvelia.uaround.ui.fragment.group.GroupMineFragment

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class MainActivityModule {

    @ContributesAndroidInjector
    abstract fun bindRelationshipFragment(): RelationshipFragment

    @ContributesAndroidInjector
    abstract fun bindSettingsFragment(): SettingsFragment

    @ContributesAndroidInjector
    abstract fun bindFragmentContacts(): FragmentContacts

    @ContributesAndroidInjector
    abstract fun bindWhoNearFragment(): WhoNearFragment

    @ContributesAndroidInjector
    abstract fun bindRegistrationEditProfileFragment(): RegistrationEditProfileFragment

    @ContributesAndroidInjector
    abstract fun bindReferralFragment(): ReferralFragment

    @ContributesAndroidInjector
    abstract fun bindReferralRegistration(): ReferralRegistration

    @ContributesAndroidInjector
    abstract fun bindChatFragment(): ChatFragment

    @ContributesAndroidInjector
    abstract fun bindEditProfileFragment(): EditProfileFragment

    @ContributesAndroidInjector
    abstract fun bindFragmentCoins(): FragmentCoins

    /**
     * The group fragments come from the group subpackage and are registered only in this module.
     */
    @ContributesAndroidInjector
    abstract fun bindGroupFragment(): GroupFragment

    @ContributesAndroidInjector
    abstract fun bindGroupMineFragment(): GroupMineFragment

}
