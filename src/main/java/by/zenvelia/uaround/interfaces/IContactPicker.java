/*
 * Callback for a contact load: either the picked contacts or a failure.
 */
package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.contacts.UAContact;

import java.util.List;

public interface IContactPicker {
    void onContactsPicked(List<UAContact> contacts);

    void onContactsFailedToLoad();
}
