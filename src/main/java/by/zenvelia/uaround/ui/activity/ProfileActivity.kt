/*
 * Shows another user's profile passed in as a Parcelable extra. It fills the toolbar, photo
 * gallery and text fields from that profile and wires up the call, chat, like and complaint
 * controls. The call and chat clicks go through paid-event helpers, whose callbacks either post a
 * target string to the view model's navigation LiveData or request a payment tagged with that
 * target. The observer set up in onCreate reads the target, clears it, and then opens the chat or
 * starts the call. startActivityWithID builds the extra from a User fetched by id and launches
 * this screen.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import by.zenvelia.uaround.BuildConfig
import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.RequestType
import by.zenvelia.uaround.db.beans.User
import by.zenvelia.uaround.db.beans.toProfile
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.GalleryItemEntity
import by.zenvelia.uaround.entity.LukasAnimation
import by.zenvelia.uaround.entity.MessageUAround
import by.zenvelia.uaround.entity.Profile
import by.zenvelia.uaround.entity.StoredProfileFinder
import by.zenvelia.uaround.entity.eventbus.PushParser
import by.zenvelia.uaround.entity.purchases.CallPurchase
import by.zenvelia.uaround.entity.user_events.PayedEventCall
import by.zenvelia.uaround.entity.user_events.PayedEventChat
import by.zenvelia.uaround.flawor.flavorProfileInfo
import by.zenvelia.uaround.interfaces.IAction
import by.zenvelia.uaround.interfaces.IGalleryModeListener
import by.zenvelia.uaround.services.WssManager
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.ui.dialog.MyDelayedAction
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.animateLayout
import by.zenvelia.uaround.view.GalleryPagerView
import by.zenvelia.uaround.view.toolbars.MyDefaultToolbar
import by.zenvelia.uaround.wm.BaseViewModel
import by.zenvelia.uaround.wm.ProfileViewModel
import dagger.android.AndroidInjection
import javax.inject.Inject

class ProfileActivity : BaseActivity(), View.OnClickListener, IGalleryModeListener {
    /**
     * Set in onCreate only when the "profile" extra is present; without it the activity finishes,
     * while onClick and the navigation observer read it assuming it was set.
     */
    private lateinit var profile: Profile

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Null until initViewModel or getViewModel runs; every use goes through ?. so those calls are
     * skipped while it is null.
     */
    private var profileViewModel: ProfileViewModel? = null

    /**
     * Becomes true after the first like, so later taps on the like button send nothing more for
     * the lifetime of this activity.
     */
    private var liked = false
    private var claimed = false

    override fun canShowProgress(type: RequestType?): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that viewModelFactory is already set by the time
        // the base class starts up.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // A missing extra falls through to the ?: finish() at the end of this block, so none of
        // the setup below runs.
        intent.getParcelableExtra<Profile>("profile")?.also { it ->
            profile = it

            val toolbar = findViewById<MyDefaultToolbar>(R.id.card_toolbar)
            toolbar.setToolbarText(it.name)

            val galleryView = findViewById<GalleryPagerView>(R.id.gallery_view)
            // The placeholder image depends on sex: 0 gives girl_huge, and any other value, for
            // example 1, gives boy_huge.
            galleryView.init(
                supportFragmentManager,
                it.gallery,
                if (it.sex == 0) R.drawable.girl_huge else R.drawable.boy_huge
            )

            galleryView.galleryModeListener = this

            val claim = findViewById<TextView>(R.id.toolbar_claim)
            val callButton = findViewById<ImageView>(R.id.make_call)
            val likeButton = findViewById<ImageView>(R.id.like)
            val chatButton = findViewById<ImageView>(R.id.chat)

            val name = findViewById<TextView>(R.id.name)
            name.text = it.name
            val cityAge = findViewById<TextView>(R.id.city_age)
            cityAge.text = it.flavorProfileInfo()
            val about = findViewById<TextView>(R.id.about)
            about.text = it.about

            // Own profile: no actions towards oneself
            try {
                if (it.objectID == profileViewModel?.getProfileId()) {
                    likeButton.visibility = View.INVISIBLE
                    chatButton.visibility = View.INVISIBLE
                    callButton.visibility = View.INVISIBLE
                    // Because also is inline, this return leaves onCreate itself, so one's own
                    // profile gets no click listeners, no stored profile update and no navigation
                    // observer.
                    return
                }
            } catch (e: Exception) {
                // After relogin, onCreate still continues on to the listener setup below.
                relogin()
            }

            chatButton.setOnClickListener(this)
            callButton.setOnClickListener(this)
            likeButton.setOnClickListener(this)
            claim.setOnClickListener(this)

            // GONE removes the like button and its space from the layout, unlike the INVISIBLE
            // used for one's own profile; its click listener was already attached above.
            if (BuildConfig.IS_POLITIC) likeButton.visibility = View.GONE

            try {
                StoredProfileFinder(it.objectID, profileViewModel?.getProfileId()).updateProfile(it)
            } catch (e: EmptyProfileException) {
                // An EmptyProfileException sends the user to log in again and closes this screen.
                relogin()
                finish()
            }

            profileViewModel?.navigation?.observe(this, Observer { target ->
                target?.let {
                    // Clearing the target before acting stops the same value from being handled
                    // again by a later observer, for example after recreation; the null posted
                    // here is dropped by target?.let.
                    profileViewModel?.navigation?.postValue(null)
                    when (it) {
                        CHAT -> {
                            ChatActivity.startActivity(this.context, profile)
                            finish()
                        }
                        CALL -> {
                            // A failure to start the call, such as a missing profile, sends the
                            // user to log in again.
                            try {
                                PushParser.startCall(
                                    this.context, "callmemaybe", profile.objectID,
                                    profile.name, profileViewModel?.getProfile()
                                )
                            } catch (e: Exception) {
                                relogin()
                            }
                        }
                    }
                }
            })
        } ?: finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_claim -> if (!claimed)
                ComplainDialogActivity.startActivity(this, profile)
            R.id.make_call -> {
                profileViewModel?.getProfileId()?.let {
                    // PayedEventCall receives two callbacks: action posts CALL so the observer
                    // starts the call, and coins asks the view model to pay for a call with the
                    // CALL tag. Nothing is created while the view model or its profile id is
                    // missing.
                    PayedEventCall(
                        it,
                        this,
                        profile.objectID,
                        action = {
                            profileViewModel?.navigation?.postValue(CALL)
                        },
                        coins = {
                            profileViewModel?.makePayment(CallPurchase(profile.objectID).body, CALL)
                        }
                    )
                }
            }
            R.id.chat -> {
                profileViewModel?.getProfileId()?.let {
                    // As with calls, vipAction posts CHAT so the observer opens the chat directly,
                    // while action requests a payment tagged CHAT.
                    PayedEventChat(
                        it,
                        this,
                        profile.objectID,
                        vipAction = {
                            profileViewModel?.navigation?.postValue(CHAT)
                        },
                        action = {
                            profileViewModel?.makePayment(CallPurchase(profile.objectID).body, CHAT)
                        })
                }
            }
            R.id.like -> if (!liked) {
                // Sends a sticker message to the shown profile through WssManager, then plays the
                // animation on the lukas view.
                WssManager.sendChatMessage(MessageUAround(profile.objectID, "21", MessageUAround.CONTENT.STICKER))
                val lukas = findViewById<View>(R.id.lukas)
                LukasAnimation(lukas).animate()
                liked = true
            }
        }
    }

    override fun onGalleryModeChange(nType: Enums.USER_GALLERY_VIEW_MODE) {
        when (nType) {
            // Zoomable mode swaps the root ConstraintLayout to the full-size layout; ordinary mode
            // swaps it back to activity_profile.
            Enums.USER_GALLERY_VIEW_MODE.ZOOMABLE -> animateLayout(findViewById<ConstraintLayout>(R.id.root), R.layout.activity_profile_full_size)
            Enums.USER_GALLERY_VIEW_MODE.ORDINAL -> animateLayout(findViewById<ConstraintLayout>(R.id.root), R.layout.activity_profile)
        }
    }

    override fun initViewModel(): BaseViewModel? {
        // Reuses an existing view model, so repeated calls return the same instance.
        profileViewModel = profileViewModel ?: getViewModel()
        return profileViewModel
    }

    private fun getViewModel(): ProfileViewModel {
        // The model is scoped to this activity and built with the injected factory, which must
        // already be set when this runs.
        val model = ViewModelProviders.of(this, viewModelFactory)[ProfileViewModel::class.java]
        profileViewModel = model
        return model
    }

    companion object {
        /**
         * These strings travel through the navigation LiveData and the payment requests to tell
         * the observer whether to open a chat or start a call.
         */
        private const val CALL = "CALL"
        private const val CHAT = "CHAT"

        fun startActivityWithID(ctx: Context?, profileHelper: ProfileHelper, profileId: String?) {
            // A null or empty id opens nothing.
            if (profileId != null && profileId.isNotEmpty())
                MyDelayedAction(ctx, profileHelper, profileId, object : IAction<User> {
                    override fun response(user: User) {
                        val profileIntent = Intent(ctx, ProfileActivity::class.java)
                        val userProfile = user.toProfile()
                        // A profile with no gallery gets one item built from webImage, so the
                        // gallery pager has a picture to show.
                        if (userProfile.gallery.isEmpty()) {
                            userProfile.gallery.add(GalleryItemEntity(userProfile.webImage))
                        }
                        profileIntent.putExtra("profile", userProfile)
                        // With a null ctx the intent is built but never started.
                        ctx?.startActivity(profileIntent)
                    }
                }).show()
        }
    }
}
