package by.zenvelia.uaround.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows the phone's own calls (PHONE_STATE broadcasts). Like PreCallManager, it announces a GSM
 * call ringing or ending once per change, so a running app call can pause and resume.
 */
public class PhoneCallReceiver extends BroadcastReceiver {

    /** Last call state seen, shared with PreCallManager. */
    public static int lastState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (extra == null) return;
        int state = TelephonyManager.EXTRA_STATE_RINGING.equals(extra) ? TelephonyManager.CALL_STATE_RINGING
                : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extra) ? TelephonyManager.CALL_STATE_OFFHOOK
                : TelephonyManager.CALL_STATE_IDLE;
        if (state == lastState) return;
        if (state == TelephonyManager.CALL_STATE_RINGING)
            EventBus.getDefault().post(new CallEventBusEntity(CallEventBusEntity.CALL_EVENT.INCOMING_GSM_CALL));
        else if (state == TelephonyManager.CALL_STATE_IDLE)
            EventBus.getDefault().post(new CallEventBusEntity(CallEventBusEntity.CALL_EVENT.ENDED_GSM_CALL));
        lastState = state;
    }
}
