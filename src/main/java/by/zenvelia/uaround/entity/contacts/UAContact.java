package by.zenvelia.uaround.entity.contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A contact: a phone-book entry, an app user (objectID) or both. avatar is a URL or a local
 * photo URI. Passed between screens as a Serializable extra ("contact").
 */
public class UAContact implements Serializable {

    /** Separates the phones in the stored string form. */
    private static final String PHONES_SEPARATOR = ";";

    private String name = "";
    private String avatar = "";
    private String objectID = "";
    private List<String> phones = new ArrayList<>();
    private boolean isPhoneContact;

    public UAContact() {
    }

    public UAContact(String name, String avatar, String objectID) {
        this.name = name == null ? "" : name;
        this.avatar = avatar;
        this.objectID = objectID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones == null ? new ArrayList<>() : new ArrayList<>(phones);
    }

    /** Reads the stored form written by getPhonesAsString. */
    public void setPhones(String phones) {
        this.phones = new ArrayList<>();
        if (phones == null || phones.isEmpty()) return;
        for (String phone : Arrays.asList(phones.split(PHONES_SEPARATOR))) {
            if (!phone.isEmpty()) this.phones.add(phone);
        }
    }

    public String getPhonesAsString() {
        return android.text.TextUtils.join(PHONES_SEPARATOR, phones);
    }

    /** The first phone, or "" when there is none. */
    public String getPhone() {
        return phones.isEmpty() ? "" : phones.get(0);
    }

    /** The phone at index, or null when there are fewer phones. */
    public String getPhoneWithIndex(int index) {
        return index >= 0 && index < phones.size() ? phones.get(index) : null;
    }

    public boolean isPhoneContact() {
        return isPhoneContact;
    }

    public void setIsPhoneContact(boolean isPhoneContact) {
        this.isPhoneContact = isPhoneContact;
    }
}
