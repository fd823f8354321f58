package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.MessageUAround;

/** A chat screen showing a new message; received is false for one this device just sent. */
public interface IOnMessageAdded {
    void addMessage(MessageUAround message, boolean received);
}
