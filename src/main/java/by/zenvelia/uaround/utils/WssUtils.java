package by.zenvelia.uaround.utils;

import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.entity.eventbus.CallEventBusEntity;
import by.zenvelia.uaround.services.WssManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call signalling over the websocket: {"type":"call","to":<objectID>,"event":<CALL_EVENT>,"data":..}.
 * The server tells the callee who is calling, so profile (the caller) adds nothing to the frame.
 */
public class WssUtils {

    public static void sendCallEvent(String connector, CallEventBusEntity.CALL_EVENT event, Profile profile) {
        sendCallEvent(connector, event, profile, null);
    }

    /** data carries the WebRTC payload (sdp / ice candidate) when there is one. */
    public static void sendCallEvent(String connector, CallEventBusEntity.CALL_EVENT event, Profile profile, JSONObject data) {
        try {
            JSONObject json = new JSONObject()
                    .put("type", "call")
                    .put("to", connector)
                    .put("event", event.name());
            if (data != null) json.put("data", data);
            WssManager.getInstance().sendMessage(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
