/*
 * Lets the user edit their profile: form views are collected into a ProfileConstructor, the
 * account is loaded, and later edits are pushed to the server whenever the constructor's checksum
 * differs from the last saved one. Avatar uploads run as WorkManager jobs. Their outcome, together
 * with the picker callbacks, updates a reason string that goes to Firebase Analytics when the user
 * saves with an empty avatar. City typing queries place autocomplete and details through
 * ProfileHelper and stores rounded coordinates on the cached profile. An explicit save validates
 * the form, writes it to the profile, enqueues SaveProfileWorker, then opens photo editing during
 * registration or finishes.
 */
package by.zenvelia.uaround.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager

import by.zenvelia.uaround.R
import by.zenvelia.uaround.UaroundApplication
import by.zenvelia.uaround.db.profile.EmptyProfileException
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.manager.AbstractProfileManager
import by.zenvelia.uaround.entity.manager.DatingProfileManager
import by.zenvelia.uaround.interfaces.IGoogleAction
import by.zenvelia.uaround.interfaces.IOnPermission
import by.zenvelia.uaround.interfaces.IProfileValidatable
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.CityResponse
import by.zenvelia.uaround.task.responses.PlaceResponse
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.utils.Constants
import by.zenvelia.uaround.utils.Enums
import by.zenvelia.uaround.utils.Utils
import by.zenvelia.uaround.utils.hideKeyboardWhenClick
import by.zenvelia.uaround.view.AvatarView
import by.zenvelia.uaround.view.edit_profile.ProfileConstructor
import by.zenvelia.uaround.view.edit_profile.ViewAbout
import by.zenvelia.uaround.view.edit_profile.ViewCityEdit
import by.zenvelia.uaround.workers.SaveProfileWorker
import by.zenvelia.uaround.workers.UploadAvatarWorker

import com.google.firebase.analytics.FirebaseAnalytics

import dagger.android.AndroidInjection

import java.io.File
import java.util.UUID

import javax.inject.Inject

class EditProfileActivity : BaseActivity() {

    @Inject
    lateinit var profileHelper: ProfileHelper

    /**
     * Checksum of the form as last known to match the server. It is set after the download and
     * after each successful background save. Example: the form loads with 17 and an edit makes it
     * 23, so a save is sent. If that save fails it stays 17, and the next change tries again.
     */
    private var checkSum: Int = 0

    /**
     * Stays null if DatingProfileManager throws EmptyProfileException in onCreate, in which case
     * picked gallery photos are not passed on.
     */
    private var manager: AbstractProfileManager? = null

    /**
     * Becomes true as soon as an upload is enqueued, whatever its outcome, and lets saveProfile
     * skip the check for an existing web image.
     */
    private var uploadPhoto = false

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private var profileConstructor: ProfileConstructor = ProfileConstructor()
    
    /**
     * Latest avatar-related event, overwritten by each picker callback and upload state change. It
     * is only sent when a save happens with an empty avatar.
     */
    private var reason: String = "NOT_ADDED"
    
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so profileHelper is set before any of the code below uses it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // Both permission callbacks are empty, so the answer does not change anything on this
        // screen.
        requestPermissionIfNeeded(Constants.ACCESS_COARSE_LOCATION, 2, object : IOnPermission {
            override fun onAccess() {

            }

            override fun onDenied() {

            }

        })
        // Assigned before any save can happen; saveProfile still checks isInitialized before using
        // it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        setContentView(R.layout.create_profile_step_one)

        val contentView = findViewById<ViewGroup>(R.id.root)
        contentView.hideKeyboardWhenClick()

        // Runs on every new opening of the screen, so queued work with this tag does not survive
        // reopening it. A recreation after a configuration change keeps the running upload.
        if (savedInstanceState == null) WorkManager.getInstance(this).cancelAllWorkByTag("tag.worker.upload")
        val about = findViewById<ViewAbout>(R.id.about)
        val avatar = findViewById<AvatarView>(R.id.avatar)
        avatar.setUploader(object : AvatarView.UploadListener {
            override fun startUpload(file: File) {
                // A null id means no observer is attached, so reason stays at
                // STARTED_UPLOAD_NOT_COMPLETED.
                val id: UUID? = UploadAvatarWorker.upload(this@EditProfileActivity, file)
                uploadPhoto = true
                reason = "STARTED_UPLOAD_NOT_COMPLETED"
                if (id != null) {
                    // The observer is tied to this activity's lifecycle, so state changes after it
                    // is destroyed no longer update reason or the avatar. On success the avatar is
                    // refreshed from the profile's web image.
                    WorkManager.getInstance(this@EditProfileActivity).getWorkInfoByIdLiveData(id).observe(this@EditProfileActivity, Observer<WorkInfo> {
                        if (it?.state == WorkInfo.State.SUCCEEDED) {
                            reason = "UPLOAD_OK"
                            try {
                                avatar.onLoaded(profileHelper.getWebImage())
                            } catch (ex: Exception) {
                            }
                        } else if (it?.state == WorkInfo.State.FAILED) {
                            reason = "UPLOAD_FAILED"
                        }
                    })
                }
            }
        })
        about.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // && binds tighter than ||, so this fires for an Enter key press (its key-down only,
                // not again on key-up) or for the Done action. Returning false lets the default
                // editor action still run.
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN || actionId == EditorInfo.IME_ACTION_DONE) {
                    saveProfile()
                }
                return false
            }
        })
        val city = findViewById<ViewCityEdit>(R.id.city_output)

        city.setAction(object : IGoogleAction {
            override fun onTextChanged(text: String?) {
                // Each text change sends the raw typed text as the autocomplete input, limited to
                // cities. The predictions are handed to the city view together with the text that
                // produced them.
                profileHelper.getCities("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + text + "&types=(cities)&key=YOUR_API_KEY", object : Callback<CityResponse> {
                    override fun onSuccess(result: CityResponse) {
                        city.setCities(result.predictions, text, false)
                    }

                    override fun onError(throwable: ExceptionWrapper) {

                    }
                })
            }

            override fun onPlaceSelected(place: String?) {
                // Looks up the chosen place by its id. If the response has no geometry location,
                // the profile's coordinates stay as they were.
                profileHelper.getPlace("https://maps.googleapis.com/maps/api/place/details/json?placeid=" + place + "&key=YOUR_API_KEY", object : Callback<PlaceResponse> {
                    override fun onSuccess(result: PlaceResponse) {
                        val loc = result.result
                        val location = loc?.geometry?.location
                        if (location != null) {
                            profileHelper.getProfile().latitude = Utils.roundCoordinate(location.lat)
                            profileHelper.getProfile().longitude = Utils.roundCoordinate(location.lng)
                        }
                    }

                    override fun onError(throwable: ExceptionWrapper) {

                    }
                })
            }
        })
        val name = findViewById<EditText>(R.id.edit_name)
        // All three fields share one filter array instance. city_output and about are the same
        // views fetched above as city and about.
        name?.let {
            name.filters = filters
        }
        val city_output = findViewById<EditText>(R.id.city_output)
        city_output?.let {
            city_output.filters = filters
        }
        val about_me = findViewById<EditText>(R.id.about)
        about_me?.let {
            about_me.filters = filters
        }
        // Every view is cast to IProfileValidatable, so a layout view that does not implement it
        // throws at startup. The constructor uses all seven views for validation, the checksum and
        // saving.
        profileConstructor.add(findViewById<View>(R.id.edit_name) as IProfileValidatable)
        profileConstructor.add(findViewById<View>(R.id.edit_email) as IProfileValidatable)
        profileConstructor.add(findViewById<View>(R.id.sex) as IProfileValidatable)
        profileConstructor.add(findViewById<View>(R.id.dob_view) as IProfileValidatable)
        profileConstructor.add(findViewById<View>(R.id.city_output) as IProfileValidatable)
        profileConstructor.add(avatar)
        profileConstructor.add(about)

        // If no stored profile exists, the user is sent to relogin and manager stays null.
        try {
            manager = DatingProfileManager(context, profileHelper, null)
            manager?.addView(avatar)
            manager?.init()
        } catch (ex: EmptyProfileException) {
            relogin()
        }

        // The dialog blocks the screen until getAccount reports success or an error.
        showProgressDialog(getString(R.string.wait), "", false)
        profileHelper.getAccount(1, object : Callback<BaseResponse> {
            override fun onSuccess(result: BaseResponse) {
                hideProgressDialog()
                try {
                    // The baseline checksum is taken before the listener is attached, so filling
                    // the form from the downloaded profile is never counted as an edit.
                    profileConstructor.onProfileDownloaded(profileHelper.getProfile())
                    checkSum = profileConstructor.checkSum
                    Log.d("okh", "checkSum " + checkSum)
                    // Any change in the form is saved in the background
                    profileConstructor.setListener(ProfileConstructor.ChangeListener { saveInBackground() })
                } catch (ex: EmptyProfileException) {
                    relogin()
                }
            }

            override fun onError(throwable: ExceptionWrapper) {
                hideProgressDialog()
                // Codes 401, 403 and 801 trigger a relogin. Every other code replaces the change
                // listener with one that only shows a network-error toast, so background saves
                // never run without a loaded baseline. The 999 branch and the else branch differ
                // only in their log text.
                when (throwable.code) {
                    401, 403, 801 -> {
                        relogin()
                        return
                    }
                    999 -> {
                        profileConstructor.setListener(ProfileConstructor.ChangeListener {
                            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show()
                        })
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show()
                        UaroundApplication.LOG(Enums.LOG_TYPE.WEB_API, "Profile load", "network error: " + throwable.msg)
                    }
                    else -> {
                        profileConstructor.setListener(ProfileConstructor.ChangeListener {
                            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show()
                        })
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show()
                        UaroundApplication.LOG(Enums.LOG_TYPE.WEB_API, "Profile load", "other error: " + throwable.msg)
                    }
                }

            }

        })

    }

    override fun handleGroupGalleryPhoto(path: String) {
        // Records whether the returned path was empty, e.g. "GET_PHOTO_FROM_SOURCE EMPTY".
        reason = "GET_PHOTO_FROM_SOURCE " + if (TextUtils.isEmpty(path)) "EMPTY" else "OK"
        manager?.onFileSelected(File(path))
    }

    override fun handleGalleryError(error: String?) {
        reason = "GET_ERROR_" + error
    }

    override fun handleNoCameraPerm() {
        reason = "NO_CAMERA_PERMISSION"
    }

    override fun handleNoGalleryPerm() {
        reason = "NO_GALLERY_PERMISSION"
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.activity_search_setup_menu, menu)
        return true
    }

    /**
     * Any menu item, whichever is tapped, triggers a save before the default handling runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        saveProfile()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called from the change listener after each form change. It sends nothing when the form
     * hashes to the same value as the last successful save.
     */
    internal fun saveInBackground() {
        val newCheckSum = profileConstructor.checkSum
        if (checkSum != newCheckSum) {
            saveInBackground(newCheckSum)
        }
    }

    // Keeps only letters, whitespace and basic punctuation
    private val filters: Array<InputFilter> = arrayOf<InputFilter>(object : InputFilter {
            // Builds the kept characters into a new string. Example: "Anna2!" becomes "Anna",
            // because digits and "!" are dropped. A null source is returned unchanged, which
            // InputFilter treats as accepting the input as is.
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                if (source != null) {
                    val sb = StringBuilder()
                    for (i in start until end) {
                        val c = source[i]
                        if (Character.isLetter(c) || Character.isWhitespace(c) || c.toString() == "." || c.toString() == "," || c.toString() == ";" || c.toString() == ":" || c.toString() == "-") {
                            sb.append(c)
                        }
                    }
                    return sb.toString()
                }
                return source
            }
        })

    /**
     * Copies the form into the cached profile before saveCurrent sends it. checkSum moves to
     * newCheckSum only on success, so a failed save is retried on the next change.
     */
    private fun saveInBackground(newCheckSum: Int) {
        try {
            profileConstructor.save(profileHelper.getProfile())
        } catch (ex: EmptyProfileException) {
        }
        profileHelper.saveCurrent(object : Callback<BaseResponse> {
            override fun onSuccess(result: BaseResponse) {
                checkSum = newCheckSum
            }

            override fun onError(throwable: ExceptionWrapper) {
                Log.d("okh", throwable.toString())
            }
        })
    }

    private fun saveProfile() {
        // The analytics event is logged only when the avatar is empty, and it carries the latest
        // reason.
        if (::firebaseAnalytics.isInitialized) firebaseAnalytics.run {
            val avatar = findViewById<AvatarView>(R.id.avatar)
            if (avatar.isEmpty) {
                val bundle = Bundle()
                bundle.putString("type_app", "DATING")
                bundle.putString("empty_reason", reason)
                logEvent("save_profile", bundle)
            }
        }
        Utils.hideKeyboard(this)
        if (profileConstructor.isDataValid) {
            // A save with no upload in this session needs an existing web image on the profile.
            // Otherwise it stops with the same toast shown for invalid data.
            if (!uploadPhoto) {
                if (profileHelper.getProfile().webImage.isEmpty()) {
                    Toast.makeText(context, context.resources.getString(R.string.fill_profile), Toast.LENGTH_LONG).show()
                    return
                }
            }
            showProgressDialog(getString(R.string.wait), "", false)
            try {
                profileConstructor.save(profileHelper.getProfile())
            } catch (ex: EmptyProfileException) {
                hideProgressDialog()
                relogin()
                return
            }

            // The worker is only enqueued, not awaited, so the dialog closes right away and the
            // activity moves on while saving continues in the background.
            SaveProfileWorker.save(this)
            hideProgressDialog()
            // During registration the photo-editing screen is opened and this activity stays on
            // the back stack. Otherwise the screen closes.
            if (intent.getBooleanExtra(KEY_REGISTRATION, false)) {
                ActivityEditPhotos.startActivity(context)
            } else {
                finish()
            }
        } else {
            Toast.makeText(context, context.resources.getString(R.string.fill_profile), Toast.LENGTH_LONG).show()
        }
    }

    companion object {

        /**
         * Intent extra key; only its boolean value is read, and it defaults to false.
         */
        private val KEY_REGISTRATION = "TO_MAIN"

        fun startActivity(ctx: Context) {
            ctx.startActivity(Intent(ctx, EditProfileActivity::class.java))
        }

        /**
         * Same as startActivity, but it sets the registration flag so a successful save leads to
         * ActivityEditPhotos instead of finish.
         */
        fun startActivityRegistration(ctx: Context) {
            val intent = Intent(ctx, EditProfileActivity::class.java)
            intent.putExtra(KEY_REGISTRATION, true)
            ctx.startActivity(intent)
        }
    }
}
