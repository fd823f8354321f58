/*
 * Forwards screen on and off broadcasts to Observers as a ScreenState, with true for on and false
 * for off. Any other action, or a null intent, is only logged.
 */
package by.zenvelia.uaround.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import by.zenvelia.uaround.observer.Observers
import by.zenvelia.uaround.observer.messages.ScreenState

class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent ?) {
        Log.d("WSS", "onReceive Screen Event")
        if (intent?.action == Intent.ACTION_SCREEN_OFF) {
            Observers.screenStateChanged(ScreenState(false))
        }else if (intent?.action == Intent.ACTION_SCREEN_ON) {
            Observers.screenStateChanged(ScreenState(true))
        }
    }
}
