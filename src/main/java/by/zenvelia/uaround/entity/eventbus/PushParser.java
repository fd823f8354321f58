/*
 * Turns incoming push payloads into app actions and starts call screens. PushParser is a lazily
 * created singleton that keeps the first ProfileHelper it receives and ignores later getInstance
 * arguments. parsePush dispatches on the action: confirmation codes go to EventBus, late
 * audio-call pushes become missed-call notifications, and every other push is parsed as JSON and
 * handed to the inherited parseJSONObjectByType. startCall routes a call through the Android
 * Telecom framework when it can, and otherwise launches CallActivity directly.
 */
package by.zenvelia.uaround.entity.eventbus;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.observer.messages.TimerTrigger;
import by.zenvelia.uaround.services.UarConnectionService;
import by.zenvelia.uaround.services.WssManager;
import by.zenvelia.uaround.ui.activity.ChatActivity;
import by.zenvelia.uaround.ui.activity.call.CallActivity;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.WssUtils;
import by.zenvelia.uaround.utils.message_parser.MessageParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushParser extends MessageParser{

    private static PushParser instance;

    private PushParser(ProfileHelper profileHelper){
        super(profileHelper);
    }

    public static PushParser getInstance(ProfileHelper profileHelper) {
        if(instance == null) {
            instance = new PushParser(profileHelper);
        }
        return instance;
    }

    public static final String TAG = "PUSH";

    /**
     * Only fires the "Push" timer trigger; the message text appears only in the error log.
     */
    public void parseGetuiPush(String message) {
        try {
            Observers.Companion.timerTriggerFired(new TimerTrigger("Push"));
            UaroundApplication.getInstance();

        } catch (Exception e) {
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "error parsing push, message: " + message + ". Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void parsePush(final String action, String message) {
        try {
            Observers.Companion.timerTriggerFired(new TimerTrigger("Push"));

            Context context = UaroundApplication.getInstance();
            switch (action){
                // Confirmation codes bypass JSON parsing entirely.
                case "checkcode":
                    EventBus.getDefault().post(new Confirmation(message));
                    return;
                case "audioCall":
                    JSONObject callJson = new JSONObject(message);
                    // The push's "time" is compared with the device clock in milliseconds, so any
                    // clock difference between server and device shifts the gap.
                    long server_time = callJson.getLong("time");
                    long my_time = System.currentTimeMillis();
                    UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "audio_call push, myTime: " + my_time
                            + ", push time:" + server_time + ", time difference: " + (my_time-server_time));
                    // For example, a device time of 100000 and a push time of 55000 give a gap of
                    // 45000. That is above 40000, so only a missed-call notification is shown. A
                    // gap of 30000 falls through to normal parsing.
                    long time_gap = my_time-server_time;
                    /*
                      If the push arrived more than 40 sec late, show a "missed call"
                      notification instead of handling the call.
                     */
                    if (time_gap > 40000) {
                        JSONObject msgJson = new JSONObject(message);
                        String src = msgJson.getString("src");
                        String name = msgJson.getString("name");
                        // The notification ID, also used as the PendingIntent request code, comes
                        // from the sender and name hashes, so the same sender and name always give
                        // the same ID. FLAG_CANCEL_CURRENT rebuilds the intent with fresh extras.
                        int notificationId = src.hashCode() + name.hashCode();
                        notificationBuilder(context, PendingIntent.getActivity(
                                context,
                                notificationId,
                                ChatActivity.createPushIntent(context, new UAContact(name,"",src)),
                                PendingIntent.FLAG_CANCEL_CURRENT),
                                context.getString(R.string.app_name),
                                context.getString(R.string.missed_call_from) + name,
                                notificationId);
                        return;
                    }
                    //проваливаемся на обычную обработку пушей

            }
            // Reached by every action except checkcode and a late audioCall. Only JSONException is
            // caught, so other exceptions from parsing reach the caller.
            JSONObject jsonObject = new JSONObject(message);
            parseJSONObjectByType(context, jsonObject);
        } catch (JSONException e) {
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "error parsing push, message: " + message + ". Error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void messageReceived(MessageUAround messageUAround) {
        // Acknowledges the message to the server with its object ID and creation time joined by
        // ';'.
        WssManager.sendAcknowledgement(messageUAround.getObjectID() + ";" + messageUAround.getCreatedAt());
    }


    public static void startCall(Context context, String action, String profileId, @Nullable String name, @Nullable  Profile profile){

        // Without a profile nothing happens, not even the busy reply.
        if (profile == null) return;

        // While the call screen is open, a new call is answered with BYE_BUSY instead of opening a
        // second one.
        if(CallActivity.isRunning){
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, PushParser.TAG, "audio activity opened, sending 'busy'");
            WssUtils.sendCallEvent(profileId, CallEventBusEntity.CALL_EVENT.BYE_BUSY, profile);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager mTelecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // The account handle points at UarConnectionService. The address uses the uarcall
            // scheme, with the profile ID as its body and the name as its fragment. The same ID
            // and name are also carried in a nested extras bundle.
            PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(context.getPackageName(), UarConnectionService.class.getName()), "UarCallHandlerId");
            Uri address = Uri.fromParts("uarcall", profileId, name);
            Bundle extra = new Bundle();
            extra.putString("connector.extra", profileId);
            extra.putString("connector.name.extra", name);
            Bundle extras = new Bundle();
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, handle);

            try {
                // Without MANAGE_OWN_CALLS the Telecom path is skipped and the activity is started
                // directly.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.MANAGE_OWN_CALLS) != PackageManager.PERMISSION_GRANTED) {
                    oldWayCall(context, action, profileId);
                    return;
                }

                // callmemaybe places an outgoing call and ringringhello reports an incoming one;
                // any other action does nothing on this path.
                if(action.equals("callmemaybe")){
                    extras.putParcelable(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, extra);
                    mTelecomManager.placeCall(address, extras);
                }
                else if(action.equals("ringringhello")){
                    Log.d("fffjjj", "incoming push");
                    extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, extra);
                    mTelecomManager.addNewIncomingCall(handle, extras);
                }
            } catch (Exception e) {
                Log.d("fffjjj", "incoming push err " + e.toString());

                // Any Telecom failure falls back to launching CallActivity directly.
                oldWayCall(context, action, profileId);
            }
        } else {
            oldWayCall(context, action, profileId);
        }
    }

    private static void oldWayCall(Context context, String action, String profile_id ){
        UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, PushParser.TAG, "starting audio_call");
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("profile_id", profile_id);
        intent.setAction(action);
        // NEW_TASK is needed because the context may be the application rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
