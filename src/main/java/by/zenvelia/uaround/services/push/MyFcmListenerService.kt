package by.zenvelia.uaround.services.push

import by.zenvelia.uaround.db.profile.ProfileHelper
import by.zenvelia.uaround.entity.eventbus.PushParser

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import dagger.android.AndroidInjection

import javax.inject.Inject

/**
 * Receives the app's pushes: each data message carries "action" and "message", which PushParser
 * handles (confirmation code, incoming call, chat message).
 */
class MyFcmListenerService : FirebaseMessagingService() {

    @Inject lateinit var profileHelper: ProfileHelper

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        PushParser.getInstance(profileHelper).parsePush(data["action"] ?: "", data["message"] ?: "")
    }
}
