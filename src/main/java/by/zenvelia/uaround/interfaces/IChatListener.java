package by.zenvelia.uaround.interfaces;

import by.zenvelia.uaround.entity.contacts.UAContact;

/** Actions on a row of the chat list. */
public interface IChatListener {
    void onChatItemClick(UAContact uaContact);

    void onRemoveChat(UAContact uaContact);

    void onBlockChat(UAContact uaContact);
}
