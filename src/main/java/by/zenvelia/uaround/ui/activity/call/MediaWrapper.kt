package by.zenvelia.uaround.ui.activity.call

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer

import androidx.annotation.RawRes

/**
 * The call screen's sounds (ringing, waiting tones) and the speakerphone / Bluetooth routing.
 */
class MediaWrapper(private val context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var player: MediaPlayer? = null

    fun playMedia(@RawRes sound: Int, loop: Boolean, bluetooth: Boolean) {
        stopMediaPlaying()
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        if (bluetooth) {
            audioManager.startBluetoothSco()
            audioManager.isBluetoothScoOn = true
        }
        val attributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
        // A device without audio output (or a sound that cannot be opened) leaves the call silent.
        player = try {
            MediaPlayer.create(context, sound, attributes, audioManager.generateAudioSessionId())
                    ?.apply { isLooping = loop; start() }
        } catch (e: Exception) {
            null
        }
    }

    fun stopMediaPlaying() {
        player?.run {
            if (isPlaying) stop()
            release()
        }
        player = null
    }

    fun playFromSpeakerphone(on: Boolean) {
        audioManager.isSpeakerphoneOn = on
    }

    /**
     * Gives the audio routing back when the call screen closes.
     */
    fun release() {
        stopMediaPlaying()
        if (audioManager.isBluetoothScoOn) {
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_NORMAL
    }
}
