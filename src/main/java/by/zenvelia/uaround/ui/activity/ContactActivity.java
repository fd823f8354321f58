/*
 * Shows one contact passed in the intent and lets the user call, message or invite it, or open its
 * profile. onCreate reads the contact and an invite text, then sets up one of three layouts. A
 * group invitation shows only the join button. A phone-book contact gets an invite button instead
 * of in-app chat and call. An app contact has its card view hidden. onClick routes the taps; chat
 * and in-app call go through PayedEventChat and PayedEventCall, and their paying callback charges
 * a CallPurchase through ProfileHelper. When the server answers code 400 or 4200, that callback
 * offers the coin shop. The static startActivity always supplies both extras.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.db.profile.EmptyProfileException;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.eventbus.PushParser;
import by.zenvelia.uaround.entity.purchases.CallPurchase;
import by.zenvelia.uaround.entity.user_events.PayedEventCall;
import by.zenvelia.uaround.entity.user_events.PayedEventChat;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.services.WssManager;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.TransactionResponse;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.ui.adapter.chat.ChatHoldersKt;
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.KotlinUtilsKt;
import by.zenvelia.uaround.view.toolbars.MyDefaultToolbar;

import com.bumptech.glide.Glide;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ContactActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the "contact" extra. onCreate finishes early when it is missing, so onClick and
     * sendInvite can rely on it.
     */
    UAContact contact;
    /**
     * Text that sendInvite sends, either as an in-app chat message or as an SMS body.
     */
    private String inviteMessage;

    @Inject
    ProfileHelper profileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Must be non-null for the contains check below; startActivity supplies the invite_to_uar
        // string when no message is given.
        inviteMessage = getIntent().getStringExtra("custom_invite");
        contact = (UAContact) getIntent().getSerializableExtra("contact");
        if(contact == null) {
            finish();
            return;
        }
        MyDefaultToolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setToolbarText(contact.getName());
        TextView phone = findViewById(R.id.phone);
        ImageView imageView = findViewById(R.id.avatar);
        phone.setText(contact.getPhoneWithIndex(0));
        // Loads the avatar scaled to a 150 dp square and cropped to a circle, showing the
        // no_av_contacts placeholder while it loads.
        Glide.with(imageView).load(contact.getAvatar()).override(ChatHoldersKt.dpToPx(150), ChatHoldersKt.dpToPx(150)).optionalCircleCrop()
                .placeholder(R.drawable.no_av_contacts).into(imageView);
        View phoneCall = findViewById(R.id.make_phone_call), writeUAround = findViewById(R.id.write_uar),
                callUAround = findViewById(R.id.make_uar_call);
        Button joinUAround = findViewById(R.id.join_uar);
        // Group invitations only relabel, show and wire the join button. They return before the
        // visibility branches and before the other click listeners are attached.
        if(inviteMessage.contains("в группу")) {
            joinUAround.setText(getString(R.string.uaround_join_group));
            joinUAround.setVisibility(View.VISIBLE);
            joinUAround.setOnClickListener(this);
            return;
        }
        // A phone-book contact cannot be reached inside the app, so the join button replaces
        // in-app chat and call. App contacts lose card_view instead.
        if (contact.isPhoneContact()) {
            joinUAround.setVisibility(View.VISIBLE);
            writeUAround.setVisibility(View.GONE);
            callUAround.setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.card_view).setVisibility(View.GONE);
        }
        phoneCall.setOnClickListener(this);
        joinUAround.setOnClickListener(this);
        imageView.setOnClickListener(this);
        writeUAround.setOnClickListener(this);
        callUAround.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // After a group invitation only join_uar has this listener, so the other cases run only in
        // the regular layouts.
        switch (v.getId()) {
            case R.id.avatar:
                // Phone-book contacts have no profile to open, so tapping their avatar does
                // nothing.
                if(!contact.isPhoneContact()) {
                    ProfileActivity.Companion.startActivityWithID(getContext(), profileHelper, contact.getObjectID());
                }
                break;
            case R.id.make_phone_call:
                KotlinUtilsKt.callUAroundContact(this, contact);
                break;
            case R.id.join_uar:
                // finish runs right after sendInvite in every case: the message was sent, the SMS
                // app was opened, or the phone was empty.
                sendInvite();
                finish();
                break;
            case R.id.write_uar:
                try {
                    // getCurrentProfileId can throw EmptyProfileException, caught below, in which
                    // case no chat event is created. The first callback opens the chat directly
                    // and the second pays first. Inside these lambdas, this still refers to the
                    // activity.
                    new PayedEventChat(profileHelper.getCurrentProfileId(), getContext(), contact.getObjectID(), () -> {
                        startActivityWithExtraUAContact(this, contact, ChatActivity.class);
                        finish();
                        return null;
                    }, () -> {
                        // Charges a CallPurchase for this contact, the same purchase type the
                        // in-app call uses.
                        profileHelper.makePayment(new CallPurchase(contact.getObjectID()).getBody(), new Callback<TransactionResponse>() {
                            @Override
                            public void onError(@NotNull ExceptionWrapper throwable) {
                                // Only codes 400 and 4200 lead to the buy dialog. Any other error
                                // is dropped silently and the screen stays open.
                                if(throwable.getCode() == 400 || throwable.getCode() == 4200)
                                    new ConfirmDialogPattern(getContext(), getString(R.string.need_coins_desc), getString(R.string.buy), getString(R.string.cancel), new ConfirmDialogOptionSelected() {
                                        @Override
                                        public void onConfirm(Object... o) {
                                            CoinsActivity.Companion.startActivity(getContext());
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }).show();
                            }
                            @Override
                            public void onSuccess(TransactionResponse ignored) {
                                // Applies the CALL_50 operation value to the locally stored
                                // balance before opening the chat. ContactActivity.this is needed
                                // because this here is the Callback.
                                profileHelper.concatBalance(Enums.OPERATION.CALL_50.value);
                                startActivityWithExtraUAContact(ContactActivity.this, contact, ChatActivity.class);
                                finish();
                            }
                        });
                        return null;
                    });
                } catch (EmptyProfileException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.make_uar_call:
                try {
                    // Same two-callback shape as the chat case: the first starts the call at once,
                    // and the second pays first and starts the call on success.
                    new PayedEventCall(profileHelper.getCurrentProfileId(), getContext(), contact.getObjectID(), () -> {
                        try {
                            // getProfile can throw EmptyProfileException; the call is then not
                            // started and only the stack trace is printed.
                            PushParser.startCall(getContext(), "callmemaybe", contact.getObjectID(), contact.getName(), profileHelper.getProfile());
                        } catch (EmptyProfileException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }, () -> {
                        profileHelper.makePayment(new CallPurchase(contact.getObjectID()).getBody(), new Callback<TransactionResponse>() {
                            @Override
                            public void onError(@NotNull ExceptionWrapper throwable) {
                                if(throwable.getCode() == 400 || throwable.getCode() == 4200)
                                    new ConfirmDialogPattern(getContext(), getString(R.string.need_coins_desc), getString(R.string.buy), getString(R.string.cancel), new ConfirmDialogOptionSelected() {
                                        @Override
                                        public void onConfirm(Object... o) {
                                            CoinsActivity.Companion.startActivity(getContext());
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }).show();
                            }
                            @Override
                            public void onSuccess(TransactionResponse ignored) {
                                profileHelper.concatBalance(Enums.OPERATION.CALL_50.value);
                                try {
                                    PushParser.startCall(getContext(), "callmemaybe", contact.getObjectID(), contact.getName(), profileHelper.getProfile());
                                } catch (EmptyProfileException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return null;
                    });
                } catch (EmptyProfileException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void sendInvite() {
        if (!contact.isPhoneContact()) {
            try {
                // For app contacts the invite is first saved to this profile's message database,
                // and the saved message is then sent over the socket. Any exception in that chain,
                // including a missing profile, leads to relogin.
                WssManager.sendChatMessage(DBHelper.getInstance(profileHelper.getCurrentProfileId())
                        .saveMessage(contact.getObjectID(), inviteMessage, MessageUAround.CONTENT.MESSAGE, profileHelper));
            } catch (Exception e) {
                relogin();
            }

        }
        else {
            String phone = contact.getPhoneWithIndex(0);
            // With no phone number nothing is sent, though onClick still closes the screen.
            if(phone.isEmpty()) return;
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
            sendIntent.putExtra("sms_body", inviteMessage);
            // startActivity throws ActivityNotFoundException when no app handles the sms: intent;
            // catching it keeps the screen from crashing.
            try {
               startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Packs the contact and the invite text into the intent. A null message falls back to
     * invite_to_uar, so onCreate always receives a string.
     */
    public static void startActivity(Context context, UAContact contact, String message) {
        Intent intent = new Intent(context, ContactActivity.class);
        intent.putExtra("contact", contact);
        intent.putExtra("custom_invite",
                message == null ? context.getString(R.string.invite_to_uar) : message);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        // Calls BaseActivity's unregisterEventBus directly. The empty override below makes calls
        // dispatched through this activity do nothing, so this explicit call on pause is what
        // reaches the base implementation.
        super.onPause();
        super.unregisterEventBus();
    }

    /**
     * Left empty so that unregisterEventBus calls on this activity do nothing, apart from the
     * explicit super call in onPause.
     */
    @Override
    public void unregisterEventBus() {}
}
