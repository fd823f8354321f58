package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.contacts.UAContact;

import java.util.List;

/** Contact sync: the phone's own contacts first, then the contacts known to the server. */
public interface IPhoneContactPicker {
    void onPhoneContacts(List<UAContact> list);

    void onServerContacts(List<UAContact> list);

    void onFailed();
}
