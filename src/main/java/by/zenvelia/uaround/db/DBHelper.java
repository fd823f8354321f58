/*
 * Holds one shared SQLite helper for the current user, whose database file is named after the user
 * id. The database has a contacts table keyed by a unique user_id and a messages table indexed by
 * chat and creation time. getInstance replaces the shared helper when a different user id is asked
 * for, and onNewUserID does that before it connects the websocket. Contact rows are built by
 * ContactsHelperKt. A message save updates the row with the same chat, createdAt and direction, or
 * inserts one. Status updates only raise a status, and chat reads page backwards twenty messages
 * at a time, newest first.
 */
package by.zenvelia.uaround.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.services.WssManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own store of contacts and 1:1 chat messages, one SQLite database per user id.
 * A message is identified by the other user (object_id) and its client-made createdAt.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String CONTACTS = "contacts";
    private static final String MESSAGES = "messages";

    /**
     * The helper for the user id most recently passed to getInstance.
     */
    private static DBHelper instance;

    private final String userId;

    private DBHelper(Context context, String userId) {
        // Each user gets a separate file at schema version 1; for example, user id 42 opens
        // uaround_42.db.
        super(context, "uaround_" + userId + ".db", null, 1);
        this.userId = userId;
    }

    /** The database of userId; switching user opens that user's database. */
    public static synchronized DBHelper getInstance(String userId) {
        // String.valueOf turns a null id into the text null, so equals below never runs on null
        // and that id gets a file of its own.
        userId = String.valueOf(userId);
        // A new helper is built only when none exists or the id differs, so asking twice for the
        // same id returns the same object.
        if (instance == null || !instance.userId.equals(userId))
            instance = new DBHelper(UaroundApplication.getInstance(), userId);
        return instance;
    }

    /** A user logged in: their database becomes the current one and their websocket opens. */
    public static void onNewUserID(String id) {
        getInstance(id);
        WssManager.getInstance().connect();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is UNIQUE: a second insert for the same user_id is rejected, and both
        // updateContact overloads find rows by this column.
        db.execSQL("CREATE TABLE " + CONTACTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, acc_id TEXT, name TEXT,"
                + " ua_avatar_photo TEXT, phones TEXT, user_id TEXT UNIQUE)");
        db.execSQL("CREATE TABLE " + MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, acc_id TEXT, object_id TEXT,"
                + " created_at INTEGER, type TEXT, content TEXT, body TEXT, status INTEGER, zip INTEGER, name TEXT)");
        // The (object_id, created_at) index serves both the chat page query and the lookup in
        // saveMessage.
        db.execSQL("CREATE INDEX messages_chat ON " + MESSAGES + " (object_id, created_at)");
    }

    /**
     * The constructor always asks for version 1, so files created by onCreate never reach this
     * method.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- contacts ----

    public UAContact getContactByID(String id) {
        // Returns the first row whose user_id matches, or null. The try-with-resources block
        // closes the cursor even if getContact throws.
        try (ContactsCursor cursor = new ContactsCursor(getReadableDatabase().query(CONTACTS, null, "user_id = ?",
                new String[]{id}, null, null, null))) {
            return cursor.moveToFirst() ? cursor.getContact() : null;
        }
    }

    public void createContact(UAContact contact, ProfileHelper profileHelper) {
        // On a duplicate user_id, SQLiteDatabase.insert returns -1 instead of throwing, and the
        // existing row stays as it was.
        getWritableDatabase().insert(CONTACTS, null, ContactsHelperKt.getContentValues(contact, profileHelper));
    }

    public void createContact(UAContact contact, String accId) {
        getWritableDatabase().insert(CONTACTS, null, ContactsHelperKt.getContentValues(contact, accId));
    }

    public void updateContact(UAContact contact, ProfileHelper profileHelper) {
        updateContact(contact, ContactsHelperKt.getContentValues(contact, profileHelper));
    }

    public void updateContact(UAContact contact, String accId) {
        updateContact(contact, ContactsHelperKt.getContentValues(contact, accId));
    }

    private void updateContact(UAContact contact, ContentValues values) {
        // Rows are matched by the contact's object id against user_id, so a contact that was never
        // stored updates nothing.
        getWritableDatabase().update(CONTACTS, values, "user_id = ?", new String[]{contact.getObjectID()});
    }

    /** All stored contacts, by name. */
    public ArrayList<UAContact> getAllUAContacts() {
        ArrayList<UAContact> result = new ArrayList<>();
        // With NOCASE, anna sorts before Boris; plain binary ordering would put Boris first,
        // because uppercase letters sort below lowercase.
        try (ContactsCursor cursor = new ContactsCursor(getReadableDatabase().query(CONTACTS, null, null, null,
                null, null, "name COLLATE NOCASE"))) {
            while (cursor.moveToNext()) result.add(cursor.getContact());
        }
        return result;
    }

    public ArrayList<UAContact> getAllUAContactsAsEntities() {
        // Returns the very list that getAllUAContacts builds.
        return getAllUAContacts();
    }

    // ---- messages ----

    /** Stores a new outgoing message to objectID and returns it, ready to be sent. */
    public MessageUAround saveMessage(String objectID, String text, MessageUAround.CONTENT content, ProfileHelper profileHelper) {
        return saveMessage(new MessageUAround(objectID, text, content), profileHelper);
    }

    public MessageUAround saveMessage(String objectID, String text, MessageUAround.CONTENT content, String accId) {
        return saveMessage(new MessageUAround(objectID, text, content), accId);
    }

    public MessageUAround saveMessage(MessageUAround message, ProfileHelper profileHelper) {
        // profileHelper is not read: acc_id becomes this helper's userId.
        return saveMessage(message, userId);
    }

    /** Stores message; a message already stored (same chat, createdAt and direction) is updated. */
    public synchronized MessageUAround saveMessage(MessageUAround message, String accId) {
        ContentValues values = new ContentValues();
        values.put("acc_id", accId);
        values.put("object_id", message.getObjectID());
        values.put("created_at", message.getCreatedAt());
        values.put("type", message.getType().name());
        values.put("content", message.getContent().name());
        values.put("body", message.getBodyAsString());
        values.put("status", message.getMessageStatus());
        values.put("zip", message.getZipState());
        values.put("name", message.getName());
        SQLiteDatabase db = getWritableDatabase();
        // The key is chat, createdAt and direction. Saving a FROM_ME message to user 7 at
        // createdAt 1000 a second time updates its row, while a TO_ME message from 7 at 1000 gets
        // a row of its own.
        String[] key = {message.getObjectID(), String.valueOf(message.getCreatedAt()), message.getType().name()};
        try (Cursor cursor = db.query(MESSAGES, new String[]{"_id"}, "object_id = ? AND created_at = ? AND type = ?", key,
                null, null, null)) {
            if (cursor.moveToFirst()) {
                // The found _id is written back onto the message, so the returned object refers to
                // the row that was updated.
                message.setID(cursor.getLong(0));
                db.update(MESSAGES, values, "_id = ?", new String[]{String.valueOf(message.getID())});
            } else {
                // insert returns the new _id, or -1 when the insert fails, and that value becomes
                // the message ID.
                message.setID(db.insert(MESSAGES, null, values));
            }
        }
        return message;
    }

    /** Marks the received message created at createdAt as viewed (status 3). */
    public void setMessageRead(String createdAt) {
        ContentValues values = new ContentValues();
        // Rows are matched only on createdAt and the TO_ME direction, so received messages with
        // this time in any chat are marked. The status < 3 condition leaves rows already at 3 or
        // higher unchanged.
        values.put("status", 3);
        getWritableDatabase().update(MESSAGES, values, "created_at = ? AND type = ? AND status < 3",
                new String[]{createdAt, MessageUAround.TYPE.TO_ME.name()});
    }

    /** Raises the status of a message we sent to objectID; a status never goes back. */
    public void setMessageStatus(String objectID, long createdAt, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // The status < ? condition means a status only rises: asking for 2 on a row at 1 sets 2,
        // but on a row already at 3 it matches nothing. SQLite compares the text argument
        // numerically against the INTEGER column.
        getWritableDatabase().update(MESSAGES, values, "object_id = ? AND created_at = ? AND type = ? AND status < ?",
                new String[]{objectID, String.valueOf(createdAt), MessageUAround.TYPE.FROM_ME.name(), String.valueOf(status)});
    }

    public void deleteMessage(long id) {
        getWritableDatabase().delete(MESSAGES, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void removeChatHistory(String objectID) {
        // Deletes every message of the chat with objectID in both directions; the contacts table
        // is not touched.
        getWritableDatabase().delete(MESSAGES, "object_id = ?", new String[]{objectID});
    }

    /** The users we have a chat with, the latest chat first. */
    public ArrayList<String> getAllUsersThatHaveMessages() {
        ArrayList<String> result = new ArrayList<>();
        // Rows are grouped by chat and ordered by each chat's newest created_at, so a chat whose
        // latest message is at 900 comes before one whose latest is at 500.
        try (Cursor cursor = getReadableDatabase().query(MESSAGES, new String[]{"object_id"}, null, null,
                "object_id", null, "MAX(created_at) DESC")) {
            while (cursor.moveToNext()) result.add(cursor.getString(0));
        }
        return result;
    }

    /** A page of up to 20 messages of the chat with objectID older than createdAt, the newest first. */
    public List<MessageUAround> getTwentyMessagesByProfileIDFromMS(String objectID, long createdAt) {
        ArrayList<MessageUAround> result = new ArrayList<>();
        // createdAt is an exclusive upper bound. For the first page, pass a value above every
        // stored time. For the next page, pass the oldest createdAt just read; for example, after
        // a page ending at 1200, passing 1200 returns up to 20 messages older than 1200.
        try (Cursor cursor = getReadableDatabase().query(MESSAGES, null, "object_id = ? AND created_at < ?",
                new String[]{objectID, String.valueOf(createdAt)}, null, null, "created_at DESC", "20")) {
            while (cursor.moveToNext()) {
                // Each row is rebuilt field by field, and valueOf throws if a stored content or
                // type name matches no enum constant.
                MessageUAround message = new MessageUAround(cursor.getString(cursor.getColumnIndexOrThrow("object_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("body")),
                        MessageUAround.CONTENT.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("content"))));
                message.setID(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                message.setCreatedAt(cursor.getLong(cursor.getColumnIndexOrThrow("created_at")));
                message.setType(MessageUAround.TYPE.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type"))));
                message.setMessageStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                message.setZipState(cursor.getInt(cursor.getColumnIndexOrThrow("zip")));
                message.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                result.add(message);
            }
        }
        return result;
    }
}
