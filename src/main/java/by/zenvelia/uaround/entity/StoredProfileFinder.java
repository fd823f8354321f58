package by.zenvelia.uaround.entity;

import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.observer.messages.ProfileTrigger;

/**
 * Looks up the user objectID among the contacts stored for the account myId.
 */
public class StoredProfileFinder {

    private final String objectID;
    private final String myId;

    public StoredProfileFinder(String objectID, String myId) {
        this.objectID = objectID;
        this.myId = myId;
    }

    /** The stored contact, or null when the user is not among them. */
    public UAContact findProfile() {
        if (myId == null || objectID == null) return null;
        return DBHelper.getInstance(myId).getContactByID(objectID);
    }

    /**
     * Refreshes the stored contact's name and avatar from a freshly loaded profile and tells the
     * screens showing that user (Observers.profileTrigger). Users not stored are left alone.
     */
    public void updateProfile(Profile profile) {
        UAContact contact = findProfile();
        if (contact == null) return;
        String avatar = profile.getWebImage().getUrl();
        if (contact.getName().equals(profile.getName()) && avatar.equals(contact.getAvatar())) return;
        if (!profile.getName().isEmpty()) contact.setName(profile.getName());
        if (!avatar.isEmpty()) contact.setAvatar(avatar);
        DBHelper.getInstance(myId).updateContact(contact, myId);
        Observers.Companion.profileTriggerFired(new ProfileTrigger(objectID));
    }
}
