/*
 * Sends a chat row's actions to the screen: delete, avatar tap, tap and long press, each with its
 * message. A tap also passes the row's holder, and a long press passes its view.
 */
package by.zenvelia.uaround.interfaces;

import android.view.View;

import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.ui.adapter.chat.AbstractChatHolder;

/** Clicks on a chat message row. */
public interface RecyclerViewMessageClick {
    void deleteMessage(MessageUAround message);

    void onAvatarClick(MessageUAround message);

    void onItemClick(MessageUAround message, AbstractChatHolder holder);

    void onLongItemClick(MessageUAround message, View view);
}
