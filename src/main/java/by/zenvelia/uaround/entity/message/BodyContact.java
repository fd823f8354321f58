/*
 * Carries a shared contact card as a message body, read from received JSON or built from a
 * UAContact, and turned back into either JSON form or into a UAContact. crypt encrypts the four
 * fields in place, and null fields stay null. getDeStatedClone never changes this object: when the
 * message's zipState is 1 it returns a decrypted copy, using the key found for the message's
 * objectID.
 */
package by.zenvelia.uaround.entity.message;

import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.utils.MyLittleCrypter;
import by.zenvelia.uaround.utils.MyMessageCrypter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared contact card: {"name","phone","phone2","photo"}, the same shape group comments use (t 3).
 * phone2 and photo may be null.
 */
public class BodyContact extends AbstractBody {

    private String name;
    private String phone1;
    private String phone2;
    private String photo;

    private BodyContact(String name, String phone1, String phone2, String photo) {
        this.name = name;
        this.phone1 = phone1;
        this.phone2 = phone2;
        this.photo = photo;
    }

    /**
     * optString yields "" for a missing name or phone, while isNull turns a missing or JSON-null
     * phone2 or photo into a Java null, so only those two fields can be null.
     */
    public BodyContact(JSONObject json) {
        this(json.optString("name"), json.optString("phone"),
                json.isNull("phone2") ? null : json.optString("phone2"),
                json.isNull("photo") ? null : json.optString("photo"));
    }

    public BodyContact(UAContact contact) {
        this(contact.getName(), contact.getPhone(), contact.getPhoneWithIndex(1), contact.getAvatar());
    }

    public String getName() {
        return name;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhoto() {
        return photo;
    }

    /** The card as a contact of the given user, with its one or two phones. */
    public UAContact getAsContactUar(String objectID) {
        // Null or empty phones are skipped, so the contact ends up with zero, one or two phones.
        UAContact contact = new UAContact(name, photo, objectID);
        if (phone1 != null && !phone1.isEmpty()) contact.getPhones().add(phone1);
        if (phone2 != null && !phone2.isEmpty()) contact.getPhones().add(phone2);
        return contact;
    }

    @Override
    public void crypt(String keyString) {
        name = enc(name, keyString);
        phone1 = enc(phone1, keyString);
        phone2 = enc(phone2, keyString);
        photo = enc(photo, keyString);
    }

    /**
     * These helpers keep null fields null through encryption and decryption instead of passing
     * null to the crypter.
     */
    private static String enc(String s, String key) {
        return s == null ? null : MyMessageCrypter.encryptAES(s, key);
    }

    private static String dec(String s, String key) {
        return s == null ? null : MyMessageCrypter.decryptAES(s, key);
    }

    @Override
    public AbstractBody getDeStatedClone(MessageUAround message) {
        // For any other zipState the same instance is returned, not a copy, so changing the result
        // changes this body.
        if (message.getZipState() != 1) return this;
        String key = MyLittleCrypter.getInstance().findKey(message.getObjectID());
        return new BodyContact(dec(name, key), dec(phone1, key), dec(phone2, key), dec(photo, key));
    }

    @Override
    public String toJSON() {
        // Android's JSONObject.put drops the key when the value is null, so a null phone2 or photo
        // is left out here and reads back as null through isNull in the JSON constructor.
        try {
            return new JSONObject().put("name", name).put("phone", phone1)
                    .put("phone2", phone2).put("photo", photo).toString();
        } catch (JSONException e) {
            // A JSONException yields an empty object, which the JSON constructor reads as an empty
            // name and phone.
            return "{}";
        }
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        // Unlike toJSON, Gson's addProperty writes a null field as an explicit JSON null rather
        // than leaving the key out.
        json.addProperty("name", name);
        json.addProperty("phone", phone1);
        json.addProperty("phone2", phone2);
        json.addProperty("photo", photo);
        return json;
    }
}
