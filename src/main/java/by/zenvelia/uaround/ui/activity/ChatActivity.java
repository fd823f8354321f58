/*
 * onCreate reads the contact extra and marks this chat as the one on screen through
 * currentChatObjectID. It then loads one page of history and subscribes to Observers for this
 * contact's messages. History goes in at the front of the adapter list, and live messages are
 * appended at the end. Each change or removal finds its row through indexOf. onResume and onPause
 * set and clear the on-screen mark, and onDestroy ends the subscription. Calls go through
 * PayedEventCall, which pays first when needed, and then PushParser.startCall.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.db.profile.EmptyProfileException;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.entity.StoredProfileFinder;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.eventbus.PushParser;
import by.zenvelia.uaround.entity.purchases.CallPurchase;
import by.zenvelia.uaround.entity.user_events.PayedEventCall;
import by.zenvelia.uaround.flawor.VersionControllerKt;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.observer.messages.MessageChanged;
import by.zenvelia.uaround.observer.messages.MessageDeleted;
import by.zenvelia.uaround.observer.messages.MessageReceived;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.TransactionResponse;
import by.zenvelia.uaround.ui.activity.abstr.ChatBaseActivity;
import by.zenvelia.uaround.ui.adapter.chat.AbstractChatHolder;
import by.zenvelia.uaround.ui.adapter.chat.ChatMessageAdapter;
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.view.ChatSender;
import by.zenvelia.uaround.view.pagination.ChatMessageRecyclerView;
import by.zenvelia.uaround.view.toolbars.MyDefaultToolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One-to-one chat with the user in the "contact" extra: the history comes from DBHelper 20 at a
 * time, new and changed messages from Observers, and the ChatSender bar sends over the websocket.
 */
public class ChatActivity extends ChatBaseActivity {

    /**
     * Taken from the intent. When it is null the screen finishes at once, so every later use can
     * rely on it.
     */
    private UAContact contact;
    private ChatMessageAdapter adapter;
    private ChatMessageRecyclerView recyclerView;
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact = (UAContact) getIntent().getSerializableExtra("contact");
        // Finishing before setContentView leaves the views and adapter unset, so onResume, onPause
        // and onDestroy guard against that.
        if (contact == null) {
            finish();
            return;
        }
        // The inherited marker of the chat on screen. onPause clears it and onResume sets it back.
        currentChatObjectID = contact.getObjectID();
        setContentView(R.layout.activity_chat);
        ((MyDefaultToolbar) findViewById(R.id.my_toolbar)).setToolbarText(contact.getName());
        recyclerView = findViewById(R.id.messages);
        recyclerView.setProfileHelper(profileHelper);
        // The adapter subclass keeps the usual binding and only changes the visibility of the
        // delete button per row.
        adapter = new ChatMessageAdapter(this, contact.getAvatar(), this, profileHelper) {
            @Override
            public void onBindViewHolder(@NotNull AbstractChatHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                // One's own messages carry the delete button (deleteMessage below).
                if (holder.getDeleteButton() != null)
                    holder.getDeleteButton().setVisibility(getData().get(position).isMine() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        recyclerView.setAdapter(adapter);
        ChatSender sender = findViewById(R.id.sender);
        sender.init(this, profileHelper);
        messageLayout = sender;
        try {
            // Inserting each message at index 0 reverses the page, so a page [c, b, a] shows as a,
            // b, c. Live messages are then appended after it.
            List<MessageUAround> page = DBHelper.getInstance(profileHelper.getCurrentProfileId())
                    .getTwentyMessagesByProfileIDFromMS(contact.getObjectID(), Long.MAX_VALUE);
            for (MessageUAround message : page) adapter.getData().add(0, message);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } catch (EmptyProfileException e) {
            // The subscription below is still set up when the history cannot be loaded.
            relogin();
        }
        // Updates arrive on the main thread. Messages whose objectID is not this contact's are
        // ignored, so other chats never reach the list.
        subscription = Observers.Companion.getObserverMessages()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> {
                    MessageUAround message = wrapper.getMessageUAround();
                    if (!contact.getObjectID().equals(message.getObjectID())) return;
                    if (wrapper instanceof MessageReceived) addMessage(message, true);
                    else if (wrapper instanceof MessageChanged) messageChanged(message);
                    else if (wrapper instanceof MessageDeleted) removeMessage(message);
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UAContact other = (UAContact) intent.getSerializableExtra("contact");
        // The same contact, or no contact, keeps the current screen as it is. setIntent must come
        // before recreate, because onCreate reads getIntent.
        if (other != null && !other.getObjectID().equals(contact.getObjectID())) {
            setIntent(intent);
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contact != null) currentChatObjectID = contact.getObjectID();
    }

    /**
     * The marker is cleared only if it still names this chat, so a value set by another chat
     * screen is kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Another screen is in front: messages of this chat should notify again.
        if (contact != null && contact.getObjectID().equals(currentChatObjectID)) currentChatObjectID = null;
    }

    @Override
    protected void onDestroy() {
        // Once disposed, no further Observer updates reach the adapter after the activity is gone.
        if (subscription != null) subscription.dispose();
        super.onDestroy();
    }

    /**
     * received is false for a message this device has just sent. The same message (chat,
     * createdAt, direction) is never shown twice.
     */
    @Override
    public void addMessage(MessageUAround message, boolean received) {
        // A message added here and then echoed back through Observers is found by indexOf and
        // skipped.
        if (indexOf(message) >= 0) return;
        adapter.getData().add(message);
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void messageChanged(MessageUAround message) {
        int index = indexOf(message);
        if (index < 0) return;
        // Only the status is copied onto the shown message. For example, when WssManager queues a
        // message it sets status 1 and posts messageChanged, and the row is redrawn.
        adapter.getData().get(index).setMessageStatus(message.getMessageStatus());
        adapter.notifyItemChanged(index);
    }

    private void removeMessage(MessageUAround message) {
        int index = indexOf(message);
        if (index < 0) return;
        adapter.getData().remove(index);
        adapter.notifyItemRemoved(index);
    }

    /**
     * Linear scan that returns the first row whose createdAt and type both equal the given
     * message's, or -1. Two messages with the same createdAt but different types stay distinct.
     */
    private int indexOf(MessageUAround message) {
        List<MessageUAround> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            MessageUAround m = data.get(i);
            if (m.getCreatedAt() == message.getCreatedAt() && m.getType() == message.getType()) return i;
        }
        return -1;
    }

    @Override
    public void messageDeleted(MessageUAround messageUAround) {
        removeMessage(messageUAround);
    }

    /**
     * A one-to-one message is deleted from this phone only.
     */
    @Override
    public void deleteMessage(final MessageUAround message) {
        // On confirm, the message is deleted from the local database by getID and then removed
        // from the list. Cancel does nothing.
        new ConfirmDialogPattern(this, getString(R.string.delete_message_q), getString(R.string.delete),
                getString(R.string.dont_delete), new ConfirmDialogOptionSelected() {
            @Override
            public void onConfirm(Object... o) {
                try {
                    DBHelper.getInstance(profileHelper.getCurrentProfileId()).deleteMessage(message.getID());
                    messageDeleted(message);
                } catch (EmptyProfileException e) {
                    relogin();
                }
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_chat_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.make_call:
                makeCall();
                return true;
            case R.id.crypto:
                // Opens the password screen for this contact's chat.
                MessageCryptoPasswordActivity.startActivity(this, contact.getObjectID());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A call is free with a user in the phone book, else it is paid for first (CALL_50).
     */
    private void makeCall() {
        try {
            String myId = profileHelper.getCurrentProfileId();
            // The first lambda is the path without payment. The second pays first and starts the
            // call only after the server accepts the payment.
            new PayedEventCall(myId, this, contact.getObjectID(), () -> {
                startCall();
                // A Java lambda for a Kotlin function returning Unit must return a value, and null
                // is accepted.
                return null;
            }, () -> {
                profileHelper.makePayment(new CallPurchase(contact.getObjectID()).getBody(), new Callback<TransactionResponse>() {
                    @Override
                    public void onSuccess(TransactionResponse result) {
                        // The local balance is changed by CALL_50's value only after the payment
                        // succeeds.
                        profileHelper.concatBalance(Enums.OPERATION.CALL_50.value);
                        startCall();
                    }

                    @Override
                    public void onError(@NotNull ExceptionWrapper throwable) {
                        // Error codes 400 and 4200 are read as a lack of coins and offer the
                        // purchase. Any other error leaves the user with no message.
                        if (throwable.getCode() == 400 || throwable.getCode() == 4200)
                            new ConfirmDialogPattern(getContext(), getString(R.string.need_coins_desc), getString(R.string.buy),
                                    getString(R.string.cancel), new ConfirmDialogOptionSelected() {
                                @Override
                                public void onConfirm(Object... o) {
                                    // ChatActivity.this is needed because plain this is the inner
                                    // dialog listener.
                                    VersionControllerKt.notEnoughCoins(ChatActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            }).show();
                    }
                });
                return null;
            });
        } catch (EmptyProfileException e) {
            relogin();
        }
    }

    private void startCall() {
        try {
            // A missing profile sends the user to relogin instead of starting the call.
            PushParser.startCall(this, "callmemaybe", contact.getObjectID(), contact.getName(), profileHelper.getProfile());
        } catch (EmptyProfileException e) {
            relogin();
        }
    }

    /**
     * The chat's intent for the message's sender, for a notification to start.
     */
    public static Intent createIntent(Context context, MessageUAround message, ProfileHelper helper) {
        UAContact contact = null;
        try {
            // If the stored profile cannot be found, or there is no current profile, a contact is
            // built from the message itself. An image without a URL source becomes an empty
            // string.
            contact = new StoredProfileFinder(message.getObjectID(), helper.getCurrentProfileId()).findProfile();
        } catch (EmptyProfileException e) {
            e.printStackTrace();
        }
        if (contact == null) contact = new UAContact(message.getName(), message.getImage() == null ? "" : message.getImage().getUrl(),
                message.getObjectID());
        return new Intent(context, ChatActivity.class).putExtra("contact", contact);
    }

    public static void startActivity(Context context, Profile profile) {
        startActivityWithExtraUAContact(context, new UAContact(profile.getName(), profile.getWebImage().getUrl(),
                profile.getObjectID()), ChatActivity.class);
    }

    /**
     * Opens the chat over a fresh main screen, which Back then returns to.
     */
    public static void startActivityToFront(Context context, UAContact contact) {
        // NEW_TASK with CLEAR_TASK empties the existing task. startActivities then places the main
        // screen under the chat.
        Intent main = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivities(new Intent[]{main, new Intent(context, ChatActivity.class).putExtra("contact", contact)});
    }

    /**
     * For a notification: the app starts as usual (splash) and then opens this chat.
     */
    public static Intent createPushIntent(Context context, UAContact contact) {
        // The contact and the notification_e flag travel on the splash intent, which also starts a
        // fresh task.
        return new Intent(context, SplashActivity.class).putExtra("contact", contact).putExtra("notification_e", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
