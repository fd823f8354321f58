package by.zenvelia.uaround.entity.message;

import by.zenvelia.uaround.entity.MessageUAround;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * The content of a chat message. Serializable because messages travel between screens as
 * Serializable extras.
 */
public abstract class AbstractBody implements Serializable {

    /** Encrypts the body's fields in place with the chat's key (zipState 1 on the wire). */
    public abstract void crypt(String keyString);

    /** The body as it should be shown for this message: decrypted when the message's zipState is 1. */
    public abstract AbstractBody getDeStatedClone(MessageUAround message);

    /** The wire form: a String for plain and object bodies, a JSONArray for a file list. */
    public abstract Object toJSON();

    /** The same as a Gson tree, for the group comment requests. */
    public abstract JsonElement toJson();
}
