package by.zenvelia.uaround.entity.eventbus;

import by.zenvelia.uaround.entity.MessageUAround;

/** A chat message arrived or was removed, posted on the EventBus. */
public class MessageEventBusAction {

    public enum PEER_ACTION {MESSAGE_RECEIVED, MESSAGE_REMOVED}

    public final PEER_ACTION status;
    public final MessageUAround message;

    public MessageEventBusAction(PEER_ACTION status, MessageUAround message) {
        this.status = status;
        this.message = message;
    }
}
