package by.zenvelia.uaround.entity;

import android.text.format.DateUtils;

import by.zenvelia.uaround.entity.message.AbstractBody;
import by.zenvelia.uaround.entity.message.BodyContact;
import by.zenvelia.uaround.entity.message.BodyCoordinate;
import by.zenvelia.uaround.entity.message.BodyFiles;
import by.zenvelia.uaround.entity.message.BodyMessage;
import by.zenvelia.uaround.entity.message.BodyReferral;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One 1:1 chat message. objectID is the other user. createdAt (ms) is made by the sending client and
 * identifies the message on the wire and in the local store; ID is the local database row.
 * messageStatus: 0 pending, 1 sent, 2 on the server, 3 or more delivered/viewed.
 * zipState 1 means the body fields are encrypted with the chat's key.
 */
public class MessageUAround implements Serializable {

    public enum TYPE {TO_ME, FROM_ME}

    public enum CONTENT {MESSAGE, IMAGE, CONTACT, COORDINATE, FILES, REFERRAL, STICKER}

    /** A pending message with no answer from the server after this long is shown as not sent. */
    private static final long SEND_TIMEOUT = 60_000;
    private static long lastCreatedAt;

    public long ID;
    private String objectID = "";
    private String name = "";
    private long createdAt;
    private CONTENT content = CONTENT.MESSAGE;
    private TYPE type = TYPE.FROM_ME;
    private int messageStatus;
    private int zipState;
    private String localPath;
    private WebImage image = new WebImage();
    private AbstractBody messageBody;
    /** Upload/download progress shown by the row, -1 when none. */
    private transient int progress = -1;

    protected MessageUAround() {
    }

    /** A new outgoing message to objectID; body is the wire form of the content (see parseBody). */
    public MessageUAround(String objectID, String body, CONTENT content) {
        this.objectID = objectID;
        this.content = content;
        this.createdAt = nextCreatedAt();
        this.messageBody = parseBody(body, content);
    }

    /** A new outgoing copy of message (forwarding): new createdAt, not sent yet, plain body. */
    public MessageUAround(MessageUAround message) {
        this.objectID = message.objectID;
        this.name = message.name;
        this.content = message.content;
        this.type = message.type;
        this.localPath = message.localPath;
        this.image = message.image;
        this.createdAt = nextCreatedAt();
        this.messageBody = message.messageBody == null ? null : message.messageBody.getDeStatedClone(message);
    }

    /** Unique, increasing client ids even for messages made within the same millisecond. */
    private static synchronized long nextCreatedAt() {
        lastCreatedAt = Math.max(System.currentTimeMillis(), lastCreatedAt + 1);
        return lastCreatedAt;
    }

    /**
     * Parses the wire form of a body: text for MESSAGE, IMAGE (the URL) and STICKER (its number),
     * a JSON object for CONTACT, COORDINATE and REFERRAL, a JSON array for FILES. Malformed JSON is
     * kept as text.
     */
    public static AbstractBody parseBody(String body, CONTENT content) {
        if (body == null) body = "";
        try {
            switch (content) {
                case CONTACT:
                    return new BodyContact(new JSONObject(body));
                case COORDINATE:
                    return new BodyCoordinate(new JSONObject(body));
                case REFERRAL:
                    return new BodyReferral(new JSONObject(body));
                case FILES:
                    return new BodyFiles(new JSONArray(body));
                default:
                    return new BodyMessage(body);
            }
        } catch (JSONException e) {
            return new BodyMessage(body);
        }
    }

    /** The wire form of the body, "" without one. */
    public String getBodyAsString() {
        return messageBody == null ? "" : messageBody.toJSON().toString();
    }

    public boolean isMine() {
        return type == TYPE.FROM_ME;
    }

    public boolean isErrored() {
        return messageStatus == 0 && isMine() && System.currentTimeMillis() - createdAt > SEND_TIMEOUT;
    }

    /** The time for today's messages, otherwise the date and time. */
    public String getLastModifiedAsText() {
        String pattern = DateUtils.isToday(createdAt) ? "HH:mm" : "dd.MM.yy HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(createdAt));
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public CONTENT getContent() {
        return content;
    }

    public void setContent(CONTENT content) {
        this.content = content;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getZipState() {
        return zipState;
    }

    public void setZipState(int zipState) {
        this.zipState = zipState;
    }

    public String getLocalPath() {
        return localPath;
    }

    /** Also given to a text-like body, whose row shows the local copy until the upload is done. */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        if (messageBody instanceof BodyMessage) ((BodyMessage) messageBody).setLocalPath(localPath);
    }

    public WebImage getImage() {
        return image;
    }

    public void setImage(WebImage image) {
        this.image = image == null ? new WebImage() : image;
    }

    public AbstractBody getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(AbstractBody messageBody) {
        this.messageBody = messageBody;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
