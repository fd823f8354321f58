/*
 * Registration entry screen that can turn an Instagram login into a saved profile and then hand
 * over to profile editing. A chosen social login is parsed, and its fields are saved through
 * ProfileHelper. The avatar URL is then downloaded to a file and uploaded as the profile photo.
 * Once the profile is saved, every avatar outcome ends in nextRegistrationStep, which opens
 * EditProfileActivity in registration mode and closes this task's activities. onCreate itself also
 * calls nextRegistrationStep right after wiring the buttons.
 */
package by.zenvelia.uaround.ui.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import by.zenvelia.uaround.R
import by.zenvelia.uaround.db.beans.toWebImage
import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.responses.AbstractSocialLoginResponse
import by.zenvelia.uaround.entity.responses.InstragramLoginResponse
import by.zenvelia.uaround.interfaces.IRequestListener
import by.zenvelia.uaround.task.Callback
import by.zenvelia.uaround.task.ExceptionWrapper
import by.zenvelia.uaround.task.responses.BaseResponse
import by.zenvelia.uaround.task.responses.UploadResponse
import by.zenvelia.uaround.ui.activity.EditProfileActivity
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity
import by.zenvelia.uaround.utils.insta.InstagramDialog

import dagger.android.AndroidInjection

import javax.inject.Inject

import org.json.JSONObject

import java.io.File

class RegistrationStart : BaseActivity(), View.OnClickListener {

    @Inject lateinit var profileHelper: ProfileHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so profileHelper is set before any lifecycle code
        // can reach it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_profile)

        findViewById<View>(R.id.facebook_login).setOnClickListener(this)
        findViewById<View>(R.id.instagram_login).setOnClickListener(this)
        findViewById<View>(R.id.uaround_login).setOnClickListener(this)

        nextRegistrationStep()
    }

    /**
     * The progress dialog shown here stays up through the save and avatar steps. It is hidden on a
     * failed save, or by nextRegistrationStep.
     */
    private fun saveProfile(response: AbstractSocialLoginResponse) {
        showProgressDialog(false)
        profileHelper.saveBySocial(
                response.name,
                response.day,
                response.month,
                response.year,
                response.city,
                response.about,
                response.gender,
                object : Callback<BaseResponse> {
                    override fun onSuccess(result: BaseResponse) {
                        downloadAvatar(response.imageUrl)
                    }

                    override fun onError(throwable: ExceptionWrapper) {
                        hideProgressDialog()
                        // A 403 from the save goes to relogin instead of an error message. Any
                        // other code shows the avatar-parsing error and leaves the user on this
                        // screen.
                        if (throwable.code != 403) {
                            showError(R.string.login_unparsing_error_avatar)
                        } else {
                            relogin()
                        }
                    }
                }
        )
    }

    private fun downloadAvatar(avatar: String) {
        // This runs only after the social profile was saved, so a failed download or upload still
        // leaves the text profile stored.
        profileHelper.downloadImage(avatar, object : Callback<File> {
            override fun onSuccess(file: File) {
                profileHelper.postPhotoAvatar(
                        ProgressDialog(this@RegistrationStart), file,
                        object : Callback<UploadResponse> {
                            override fun onSuccess(result: UploadResponse) {
                                // The stored web image is updated only when the response carries
                                // an avatar that toWebImage converts. Otherwise registration
                                // continues without it.
                                result.avatar?.toWebImage()?.let {
                                    profileHelper.setWebImage(it)
                                }
                                done()
                            }

                            override fun onError(throwable: ExceptionWrapper) {
                                showError(R.string.login_unparsing_error_avatar)
                                done()
                            }

                            // Both upload outcomes share this step: the downloaded file is deleted
                            // before moving on, whether or not the upload worked.
                            fun done() {
                                file.delete()
                                nextRegistrationStep()
                            }
                        })
            }

            override fun onError(throwable: ExceptionWrapper) {
                showError(R.string.login_error_avatar)
                // As with a failed upload, registration goes on without the avatar.
                nextRegistrationStep()
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.instagram_login -> {
                // The dialog hands back the raw login response as a string, which is read through
                // a JSONObject into InstragramLoginResponse before saveProfile runs.
                InstagramDialog(context, object : IRequestListener {
                    override fun onResponse(str: String) {
                        saveProfile(InstragramLoginResponse(JSONObject(str)))
                    }

                    override fun onError(e: Exception) {
                        showError(R.string.login_unparsing_error)
                    }

                })
                        .show()
            }

            // Choosing the app's own account skips the social import and goes straight to profile
            // editing.
            R.id.uaround_login -> nextRegistrationStep()
        }
    }

    private fun nextRegistrationStep() {
        hideProgressDialog()
        EditProfileActivity.startActivityRegistration(this)
        // finishAffinity closes this activity and those below it in the same task, so Back from
        // the editor does not return to this chooser.
        finishAffinity()
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, RegistrationStart::class.java)
            // NEW_TASK lets a non-activity Context start this screen. CLEAR_TASK drops whatever
            // activities the task held, so this screen becomes the task's root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

}
