/*
 * Prepares the device before a call. initPreCall starts listening for call-state changes, requests
 * music audio focus, and then tells the IPreCall callback it is ready; if an A2DP Bluetooth device
 * is connected, it reports onBluetoothConnected first. While registered, onCallStateChanged
 * compares each state with the static PhoneCallReceiver.lastState, turns ringing and idle changes
 * into EventBus posts, and records the new state there. finish undoes both registrations, and it
 * does nothing for a manager that was never initialised.
 */
package by.zenvelia.uaround.entity.manager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity;
import by.zenvelia.uaround.interfaces.IPreCall;
import by.zenvelia.uaround.receiver.PhoneCallReceiver;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PreCallManager extends PhoneStateListener implements AudioManager.OnAudioFocusChangeListener {

    private TelephonyManager telephonyManager;
    private AudioManager audioManager;

    public void initPreCall(Context context, final IPreCall preCall) {

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registers this object for call-state changes until finish().
        telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested with this object as the listener, but onAudioFocusChange ignores
        // every change, so losing focus has no effect here.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter or a disabled one, onReady fires synchronously inside initPreCall;
        // otherwise it arrives later from the profile proxy callback.
        if (null == mBluetoothAdapter) {
            preCall.onReady();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                preCall.onReady();
            } else {

                // getProfileProxy answers asynchronously; if the A2DP proxy never connects,
                // onReady is never called, since onServiceDisconnected does nothing.
                mBluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                    @Override
                    public void onServiceConnected(int profile, BluetoothProfile proxy) {
                        if (profile == BluetoothProfile.A2DP) {
                            BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
                            List<BluetoothDevice> connectedDevices = a2dp.getConnectedDevices();
                            // Any non-zero count of connected A2DP devices triggers one
                            // onBluetoothConnected, always before onReady.
                            if (connectedDevices.size() != 0) {
                                preCall.onBluetoothConnected();
                            }
                            // The proxy is released right after the query, so the device list is
                            // only a snapshot taken at init time.
                            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                            preCall.onReady();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(int profile) {
                    }
                }, BluetoothProfile.A2DP);

            }
        }
    }

    /**
     * Both fields stay null until initPreCall runs, so these checks let finish be called before
     * it, or without it.
     */
    public void finish() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        // The last state lives in a static field shared with PhoneCallReceiver, so a state already
        // recorded there is not posted again.
        if (PhoneCallReceiver.lastState == state) {
            return;
        } else {
            switch (state) {
                // Example: RINGING then IDLE posts INCOMING_GSM_CALL and then ENDED_GSM_CALL; a
                // second IDLE in a row posts nothing.
                case TelephonyManager.CALL_STATE_IDLE:
                    EventBus.getDefault().post(new CallEventBusEntity(CallEventBusEntity.CALL_EVENT.ENDED_GSM_CALL));
                    break;
                // OFFHOOK posts nothing, but it still updates lastState below, so a following IDLE
                // counts as a change.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    EventBus.getDefault().post(new CallEventBusEntity(CallEventBusEntity.CALL_EVENT.INCOMING_GSM_CALL));
                    break;
                default:
            }
            // Recorded for every new state, including OFFHOOK and unknown values, after any post
            // is made.
            PhoneCallReceiver.lastState = state;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }
}
