/*
 * Installs injectors for the referral fragments and ChatFragment in CommercialActivity's
 * subcomponent; MainActivityModule declares the same three separately.
 */
package by.zenvelia.uaround.dagger

import by.zenvelia.uaround.ui.fragment.ChatFragment
import by.zenvelia.uaround.ui.fragment.ReferralFragment
import by.zenvelia.uaround.ui.fragment.ReferralRegistration

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class CommercialActivityModule {

    @ContributesAndroidInjector
    abstract fun bindReferralFragment(): ReferralFragment

    @ContributesAndroidInjector
    abstract fun bindReferralRegistration(): ReferralRegistration

    /**
     * Registering it here lets ChatFragment be injected under CommercialActivity too.
     */
    @ContributesAndroidInjector
    abstract fun bindChatFragment(): ChatFragment

}
