/*
 * Turns incoming chat frames into stored messages and events. parseJSONObjectByType looks up the
 * current profile id and branches on the frame type. A message goes to onMessage, which stores it,
 * informs observers and the event bus, may post a notification through notificationBuilder, and
 * ends with the subclass hook messageReceived. A status frame rewrites the stored status of one
 * sent message. Missing required fields throw JSONException to the caller.
 */
package by.zenvelia.uaround.utils.message_parser;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.eventbus.MessageEventBusAction;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.ui.activity.ChatActivity;
import by.zenvelia.uaround.ui.activity.abstr.ChatBaseActivity;
import by.zenvelia.uaround.utils.ContextKt;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the chat frames that arrive over the websocket or by push:
 * {"type":"message","from","name","createdAt","content","body","zip"} is stored, announced and
 * notified; {"type":"status","objectID","createdAt","status"} updates one of our sent messages.
 * Other frame types are left to the caller.
 */
public abstract class MessageParser {

    private static final String TAG = "MessageParser";
    protected final ProfileHelper profileHelper;

    public MessageParser(ProfileHelper profileHelper) {
        this.profileHelper = profileHelper;
    }

    /** A chat message was received and stored; acknowledge it to the server. */
    public abstract void messageReceived(MessageUAround messageUAround);

    public void parseJSONObjectByType(Context context, JSONObject json) throws JSONException {
        String myId;
        // The database is chosen by this id, so without a current profile the frame is logged and
        // dropped rather than thrown.
        try {
            myId = profileHelper.getCurrentProfileId();
        } catch (Exception e) {
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "no user, frame dropped: " + json);
            return;
        }
        // A frame without a type yields an empty string here and ends in the default branch, where
        // it is only logged.
        switch (json.optString("type")) {
            case "message":
                onMessage(context, json, myId);
                break;
            case "status":
                // This object carries only the id, time and new status; the body stays empty
                // because only the status is written and passed to observers.
                MessageUAround sent = new MessageUAround(json.getString("objectID"), "", MessageUAround.CONTENT.MESSAGE);
                sent.setType(MessageUAround.TYPE.FROM_ME);
                sent.setCreatedAt(json.getLong("createdAt"));
                sent.setMessageStatus(json.getInt("status"));
                DBHelper.getInstance(myId).setMessageStatus(sent.getObjectID(), sent.getCreatedAt(), sent.getMessageStatus());
                Observers.Companion.messageChanged(sent);
                break;
            default:
                UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "frame not handled: " + json);
        }
    }

    private void onMessage(Context context, JSONObject json, String myId) throws JSONException {
        String from = json.getString("from");
        String name = json.optString("name");
        MessageUAround.CONTENT content = MessageUAround.CONTENT.valueOf(json.getString("content"));
        // body is a string (text, sticker id, url) or the JSON of the body object
        MessageUAround message = new MessageUAround(from, json.get("body").toString(), content);
        message.setName(name);
        message.setType(MessageUAround.TYPE.TO_ME);
        message.setCreatedAt(json.getLong("createdAt"));
        message.setZipState(json.optInt("zip"));
        // 2: delivered to this device; the chat screen sends "viewed" (3) when it is shown
        message.setMessageStatus(2);

        DBHelper db = DBHelper.getInstance(myId);
        // An unknown sender becomes a contact, under the frame's name, before the message is
        // saved. Storing comes before observers, the bus, the notification and the
        // acknowledgement, so all of them see a message already in the database.
        if (db.getContactByID(from) == null) db.createContact(new UAContact(name, "", from), profileHelper);
        db.saveMessage(message, profileHelper);
        Observers.Companion.messageReceived(message);
        EventBus.getDefault().post(new MessageEventBusAction(MessageEventBusAction.PEER_ACTION.MESSAGE_RECEIVED, message));

        // No notification is shown while this sender's chat is on screen in the running app;
        // otherwise one appears if new-message notifications are enabled.
        boolean chatOpen = UaroundApplication.isRunning && from.equals(ChatBaseActivity.currentChatObjectID);
        if (!chatOpen && SharedPreference.getInstance().isNotifyNewMessage()) {
            // Only unzipped plain text appears as is; any other content or a zipped body shows the
            // generic new-message string.
            String text = content == MessageUAround.CONTENT.MESSAGE && message.getZipState() == 0
                    ? json.getString("body") : context.getString(R.string.new_message);
            // The sender's hash is both the notification id and the PendingIntent request code. A
            // newer message from the same sender therefore replaces the earlier notification, and
            // FLAG_UPDATE_CURRENT refreshes its intent.
            int id = from.hashCode();
            notificationBuilder(context, PendingIntent.getActivity(context, id,
                    ChatActivity.createPushIntent(context, new UAContact(name, "", from)),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                    name.isEmpty() ? context.getString(R.string.app_name) : name, text, id);
        }
        messageReceived(message);
    }

    /** Shows (or replaces, by id) a notification that opens intent when tapped. */
    public void notificationBuilder(Context context, PendingIntent intent, String title, String text, int id) {
        String channel = "messages";
        // Channels exist only from Android 8.0 on; there the helper returns the channel id to use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channel = ContextKt.createNotificationChannel(context, true, channel);
        Notification notification = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        // Posting can throw SecurityException when notifications are not permitted. It is caught
        // and logged, so onMessage still goes on to messageReceived.
        try {
            NotificationManagerCompat.from(context).notify(id, notification);
        } catch (SecurityException e) {
            UaroundApplication.LOG(Enums.LOG_TYPE.MESSAGE_SERVICE, TAG, "notification not allowed");
        }
    }
}
