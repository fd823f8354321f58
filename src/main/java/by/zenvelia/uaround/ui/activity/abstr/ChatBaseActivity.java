/*
 * Provides the shared behaviour of chat screens. Taps, long presses, avatar clicks and delete
 * requests arrive from the message list through the RecyclerViewMessageClick callbacks, and picked
 * videos, photos, files, contacts and stickers are passed on to messageLayout. Tapping a file
 * opens a cached copy, or starts downloadFile, which reports progress and completion back to the
 * tapped holder. Subclasses must set messageLayout before any handle* callback runs, and must
 * implement messageDeleted, which is called once a server-side delete succeeds. The static
 * currentChatObjectID is shared by every instance and is read into complaint emails.
 */
package by.zenvelia.uaround.ui.activity.abstr;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
import android.widget.Toast;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.FilesFactory;
import by.zenvelia.uaround.entity.GroupMessageUAround;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.Sticker;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.message.BodyContact;
import by.zenvelia.uaround.entity.message.BodyFile;
import by.zenvelia.uaround.entity.message.BodyFiles;
import by.zenvelia.uaround.entity.message.BodyVideo;
import by.zenvelia.uaround.interfaces.ConfirmDialogOptionSelected;
import by.zenvelia.uaround.interfaces.IBodyType;
import by.zenvelia.uaround.interfaces.IContactPicker;
import by.zenvelia.uaround.interfaces.IOnMessageAdded;
import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.interfaces.RecyclerViewMessageClick;
import by.zenvelia.uaround.services.LocationTracker;
import by.zenvelia.uaround.services.WssManager;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.DownloadCallback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.requests.BanRequest;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.ui.activity.GoogleMapActivity;
import by.zenvelia.uaround.ui.activity.GroupActivity;
import by.zenvelia.uaround.ui.activity.ImageViewActivity;
import by.zenvelia.uaround.ui.activity.ProfileActivity;
import by.zenvelia.uaround.ui.activity.VideoActivity;
import by.zenvelia.uaround.ui.adapter.chat.AbstractChatHolder;
import by.zenvelia.uaround.ui.adapter.chat.HolderFilable;
import by.zenvelia.uaround.ui.dialog.UAContactPicker;
import by.zenvelia.uaround.ui.dialog.confirm.ConfirmDialogPattern;
import by.zenvelia.uaround.ui.dialog.confirm.ContactPickedDialog;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.KotlinUtilsKt;
import by.zenvelia.uaround.utils.MyUriUtils;
import by.zenvelia.uaround.utils.video_cache.FileCache;
import by.zenvelia.uaround.utils.video_cache.VideoCache;
import by.zenvelia.uaround.view.BaseSender;
import by.zenvelia.uaround.view.ChatSender;

import dagger.android.AndroidInjection;

import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Class is used for chat activities. Contains base methods and functions for displaying messages.
 *
 */
public abstract class ChatBaseActivity extends BaseActivity implements RecyclerViewMessageClick,
        IOnMessageAdded {
    
    /**
     * Injected by AndroidInjection in onCreate. It supplies the current profile ID and the server
     * calls for deleting, banning and downloading, so reading the profile ID can throw, which the
     * callers answer with relogin.
     */
    @Inject protected ProfileHelper profileHelper;

    // macks current opened chat object ID according current opened activity.
    public static String currentChatObjectID;

    /**
     * The sender view used to send media, stickers and contacts and to show a reply preview. The
     * handle* methods use it without a null check; only the reply menu item checks it for null.
     */
    protected BaseSender messageLayout;

    /**
     * Runs from the server callback after a delete succeeds, so an implementation removes the
     * message from what is shown.
     */
    public abstract void messageDeleted(MessageUAround messageUAround);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must run before super.onCreate so that profileHelper is set before the
        // permission callback below can use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        // Asks for coarse location with request code 2. Location tracking starts only once access
        // is granted; a denial does nothing and the chat still works.
        requestPermissionIfNeeded(Constants.ACCESS_COARSE_LOCATION, 2, new IOnPermission() {
            @Override
            public void onAccess() {
                LocationTracker.getInstance().start(profileHelper);
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Override
    public void onItemClick(MessageUAround m, AbstractChatHolder holder) {
        // Chooses the action by message content type; any type without a case here ignores the
        // tap.
        switch (m.getContent()) {
            case IMAGE:
                ImageViewActivity.startActivity(getContext(), m, this instanceof GroupActivity);
                break;
            case COORDINATE:
                GoogleMapActivity.startActivity(getContext(), m);
                break;
            case CONTACT:
                showContactActionDialog(m);
                break;
            case FILES:
                // A file message with a null body, or whose cloned body has a null first entry, is
                // ignored. Only the first file of the message is acted on.
                if (m.getMessageBody() == null)
                    return;
                BodyFiles files = (BodyFiles) m.getMessageBody().getDeStatedClone(m);
                if (files.get(0) == null)
                    return;
                // checkBodyType calls video or file for the entry. Either way a cached copy opens
                // at once; otherwise the holder is cast to HolderFilable and a download starts, so
                // file messages need a holder of that type.
                BodyFile.checkBodyType(files.get(0), new IBodyType() {
                    @Override
                    public void video(BodyVideo video) {
                        // For a video, the cache is looked up by its inner video file rather than
                        // by the body itself.
                        FileCache fileCache = VideoCache.get().checkFile(video.getVideoFile());
                        if (fileCache != null) {
                            VideoActivity.startActivity(getContext(), m, video);
                        } else {
                            downloadFile(video.getVideoFile(), (HolderFilable) holder);
                        }
                    }

                    @Override
                    public void file(BodyFile file) {
                        FileCache fileCache = VideoCache.get().checkFile(file);
                        if (fileCache != null) {
                            String ext = file.getExt();
                            String filePath = fileCache.getPath();
                            // A cached image opens in the in-app viewer, so only other file kinds
                            // reach the external-app branch.
                            if (KotlinUtilsKt.checkFileIsImage(filePath)) {
                                ImageViewActivity
                                        .startActivity(getContext(), m);
                            } else {
                                // Non-image files are opened in an external app chosen by mime type
                                String mime = MimeTypeMap.getSingleton()
                                        .getMimeTypeFromExtension(ext.toLowerCase());
                                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                // Builds the Uri for the viewer intent from the cached file path;
                                // the MIME type comes from the lower-cased extension.
                                Uri uri = MyUriUtils.getUriFromFile(getContext(), filePath);
                                newIntent.setDataAndType(uri, mime);
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                newIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                newIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // When no installed app handles the type, startActivity throws
                                // ActivityNotFoundException and a long toast is shown instead.
                                try {
                                    startActivity(newIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getContext(),
                                            getString(R.string.no_po_to_open_file),
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        } else {
                            downloadFile(file, (HolderFilable) holder);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onLongItemClick(final MessageUAround m, final View view) {
        // The popup menu's handled actions depend on the content type: text messages get reply,
        // copy and complaint, and image and file messages get forward and complaint. Other types
        // show no menu.
        switch (m.getContent()) {
            case MESSAGE:
                PopupMenu popupMenu = new PopupMenu(this, view);
                popupMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.reply:
                            String message = m.getMessageBody().toJSON().toString();
                            //the cut text because of massive one.
                            if (message.length() > 25) {
                                message = message.substring(
                                        0, 25);
                            }
                            if (messageLayout != null) {
                                messageLayout.setReply(message);
                            }
                            return true;

                        case R.id.copy:
                            // Below Honeycomb the older android.text ClipboardManager takes the
                            // text; from Honeycomb on, the same JSON text is set as a plain-text
                            // ClipData.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(
                                        CLIPBOARD_SERVICE);
                                clipboard.setText(m.getMessageBody().toJSON().toString());
                            } else {
                                android.content.ClipboardManager clipboard = (android.content
                                        .ClipboardManager) getSystemService(
                                        CLIPBOARD_SERVICE);
                                android.content.ClipData clip = ClipData
                                        .newPlainText("text label",
                                                m.getMessageBody().toJSON().toString());
                                clipboard.setPrimaryClip(clip);
                            }
                            Toast.makeText(ChatBaseActivity.this, getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
                            return true;

                        case R.id.claim:
                            // The complaint opens a mail chooser whose body lists the message ID,
                            // the message JSON, currentChatObjectID, the view tag as group ID, the
                            // current profile ID, device model, OS release and app version.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", "support@mail.example", null));
                            // Any failure while building or starting the mail, such as
                            // getCurrentProfileId throwing, is printed and swallowed, and the menu
                            // item still counts as handled.
                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.letter_from_user));
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "Complain messageId = " + m.getObjectID() +
                                        "\nComplain messageText = " + m.getMessageBody().toJSON().toString() +
                                        "\nComplain messageChatId = " + currentChatObjectID + "\nComplain groupId = " + view.getTag() + "\nobjectID= " + profileHelper.getCurrentProfileId() +
                                        "\ndevice name= " + Build.MODEL + "\n" +
                                        "device os= " + Build.VERSION.RELEASE + "\n" +
                                        "apk versionCode : " + pInfo.versionCode + ", versionName : " + pInfo.versionName + "\n");
                                startActivity(Intent.createChooser(emailIntent, getString(R.string.write_email)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;

                    }
                    // Item IDs not handled above return false, so the menu reports the click as
                    // not consumed.
                    return false;
                });
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.group_claim, popupMenu.getMenu());
                popupMenu.show();
                break;

            case IMAGE:
            case FILES:
                PopupMenu popupMenu1 = new PopupMenu(this, view);
                popupMenu1.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.send:
                            // Forwarding needs the contacts permission (request code 3); the
                            // contact picker opens only after access is granted.
                            requestPermissionIfNeeded(Constants.ACCESS_CONTACTS, 3, new IOnPermission() {
                                @SuppressLint("MissingPermission")
                                @Override
                                public void onAccess() {
                                    new UAContactPicker(profileHelper, getContext(), new IContactPicker() {
                                        @Override
                                        public void onContactsPicked(List<UAContact> currentContacts) {
                                            try {
                                                // Each picked contact gets its own copy of the
                                                // message, with its object ID set to that contact's
                                                // ID and marked FROM_ME. The copy is saved in the
                                                // current profile's local database, then sent
                                                // through WssManager.
                                                for (UAContact contact : currentContacts) {
                                                    MessageUAround mes = new MessageUAround(m);
                                                    mes.setObjectID(contact.getObjectID());
                                                    mes.setType(MessageUAround.TYPE.FROM_ME);
                                                    DBHelper.getInstance(profileHelper.getCurrentProfileId())
                                                            .saveMessage(mes, profileHelper);
                                                    WssManager.sendChatMessage(mes);

                                                    // A copy is added to this screen only when the open
                                                    // chat is a ChatSender whose object ID equals the
                                                    // contact's. For example, forwarding to contacts A
                                                    // and B from the chat with A adds one message here.
                                                    if (messageLayout instanceof ChatSender && ((ChatSender) messageLayout).getObjectID().equals(
                                                            contact.getObjectID())) {
                                                        addMessage(mes, false);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                relogin();
                                            }
                                        }

                                        @Override
                                        public void onContactsFailedToLoad() {
                                            Toast.makeText(getContext(), getContext().getString(R.string.failed_to_download_contacts),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    ).show();
                                }

                                @Override
                                public void onDenied() {

                                }
                            });
                            return true;

                        case R.id.claim:
                            // Same complaint mail as for text messages, except that the body JSON
                            // is labelled as the message path.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", "support@mail.example", null));
                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.letter_from_user));
                                emailIntent.putExtra(Intent.EXTRA_TEXT, "Complain messageId = " + m.getObjectID() +
                                        "\nComplain messagePath = " + m.getMessageBody().toJSON().toString() +
                                        "\nComplain messageChatId = " + currentChatObjectID + "\nComplain groupId = " + view.getTag() + "\nobjectID= " + profileHelper.getCurrentProfileId() +
                                        "\ndevice name= " + Build.MODEL + "\n" +
                                        "device os= " + Build.VERSION.RELEASE + "\n" +
                                        "apk versionCode : " + pInfo.versionCode + ", versionName : " + pInfo.versionName + "\n");
                                startActivity(Intent.createChooser(emailIntent, getString(R.string.write_email)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;

                    }
                    return false;
                });
                MenuInflater inflater1 = popupMenu1.getMenuInflater();
                // Inflates the image and file menu, whose items are handled by the listener set
                // above.
                inflater1.inflate(R.menu.group_cliam_i, popupMenu1.getMenu());
                popupMenu1.show();
                break;
        }
    }

    @Override
    public void onAvatarClick(MessageUAround m) {
        // Own messages open the current profile's page, and if reading that ID throws, relogin is
        // called. Other messages open the profile named by the message's object ID.
        if (m.getType() == MessageUAround.TYPE.FROM_ME) {
            try {
                ProfileActivity.Companion.startActivityWithID(getContext(), profileHelper,
                        profileHelper.getCurrentProfileId());
            } catch (Exception e) {
                relogin();
            }
        } else {
            ProfileActivity.Companion.startActivityWithID(getContext(), profileHelper,
                    m.getObjectID());
        }
    }

    @Override
    public void deleteMessage(final MessageUAround message) {
        // A message whose object ID matches the current profile gets a delete-only dialog. Any
        // other message gets a dialog where confirm deletes and cancel blocks the sender. Both
        // delete paths cast the message to GroupMessageUAround and pass getGroupID(), and server
        // errors are ignored.
        try {
            if (message.getObjectID().equals(profileHelper.getCurrentProfileId())) {
                new ConfirmDialogPattern(this, getString(R.string.delete_photo_q),
                        getString(R.string.delete),
                        getString(R.string.dont_delete),
                        new ConfirmDialogOptionSelected() {
                            @Override
                            public void onConfirm(Object... params) {
                                profileHelper.deleteMsgFromGroup(getGroupID(),
                                        ((GroupMessageUAround) message).getGroupMessageID(),
                                        new Callback<BaseResponse>() {
                                            @Override
                                            public void onSuccess(BaseResponse baseResponse) {
                                                messageDeleted(message);
                                            }

                                            @Override
                                            public void onError(@NotNull ExceptionWrapper exceptionWrapper) {

                                            }
                                        });
                            }

                            @Override
                            public void onCancel() {

                            }
                        }
                ).show();
                // Returning here keeps the delete-or-block dialog from also opening for the user's
                // own message.
                return;
            }
        } catch (Exception e) {
            // If the current profile ID cannot be read, relogin is called and no dialog is shown.
            relogin();
            return;
        }
        new ConfirmDialogPattern(this, getString(R.string.delete_or_block_q),
                getString(R.string.delete),
                getString(R.string.block2),
                new ConfirmDialogOptionSelected() {
                    @Override
                    public void onConfirm(Object... params) {
                        profileHelper.deleteMsgFromGroup(getGroupID(),
                                ((GroupMessageUAround) message).getGroupMessageID(),
                                new Callback<BaseResponse>() {
                                    @Override
                                    public void onSuccess(BaseResponse baseResponse) {
                                        messageDeleted(message);
                                    }

                                    @Override
                                    public void onError(@NotNull ExceptionWrapper exceptionWrapper) {

                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        // The block choice sends a BanRequest built with 2 and the sender's object
                        // ID, and a long toast is shown only on success.
                        profileHelper.insertToBanList(
                                new BanRequest(2, message.getObjectID()),
                                new Callback<BaseResponse>() {
                                    @Override
                                    public void onSuccess(BaseResponse baseResponse) {
                                        Toast.makeText(ChatBaseActivity.this,
                                                getString(R.string.user_blocked),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }

                                    @Override
                                    public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                                    }
                                });
                    }
                }
        ).show();
    }

    /**
     * Returns 0 here; a subclass can override it to give the group ID used by both delete paths.
     */
    public int getGroupID() {
        return 0;
    }

    /**
     * Method displays contact sharing dialog window.
     *
     * @param message Current message that clicked.
     */
    public void showContactActionDialog(final MessageUAround message) {
        // A null body shows nothing. Otherwise the cloned body is cast to BodyContact and turned
        // into a UAContact using the message's object ID.
        if (message.getMessageBody() != null) {
            UAContact contact = ((BodyContact) message.getMessageBody().getDeStatedClone(message))
                    .getAsContactUar(message.getObjectID());
            new ContactPickedDialog(this, contact).show();
        }
    }

    @Override
    public void handleVideo(String path) {
        // Video and plain files both go through sendFile and differ only in the MIME_TYPE passed.
        messageLayout.sendFile(path, FilesFactory.MIME_TYPE.VIDEO);
    }

    @Override
    public void handlePhoto(String path) {
        messageLayout.sendPhoto(path);
    }

    @Override
    public void handleGetContactCode(UAContact uaContact) {
        messageLayout.sendContact(uaContact);
    }

    @Override
    public void handleSticker(Sticker sticker) {
        messageLayout.sendSticker(sticker);
    }

    @Override
    public void handleFile(String path) {
        messageLayout.sendFile(path, FilesFactory.MIME_TYPE.FILE);
    }

    /**
     * The download starts inside the lambda given to VideoCache.checkFileNew together with the
     * holder. profileHelper fetches the file from getUrlToFile. On a true result the cache is
     * checked again and the holder gets the new entry. Progress from 0 to 100 goes to the holder;
     * values such as -1 or 101 are dropped. Errors and setUrl are ignored.
     */
    private void downloadFile(BodyFile file, HolderFilable holder) {
        VideoCache.get().checkFileNew(file, holder, fileCache -> {
            profileHelper.downloadFile(file, new Callback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        FileCache cache = VideoCache.get().checkFile(file);
                        if (cache != null) {
                            holder.onVideoDownloaded(cache);
                        }
                    }
                }

                @Override
                public void onError(@NotNull ExceptionWrapper exceptionWrapper) {

                }
            }, new DownloadCallback<Integer>() {
                @Override
                public String getUrl() {
                    return file.getUrlToFile();
                }

                @Override
                public void setUrl(@NotNull String url) {

                }

                @Override
                public void onSuccess(Integer param) {
                    if (param >= 0 && param < 101) {
                        holder.onProgress(param);
                    }
                }

                @Override
                public void onError(ExceptionWrapper error) {
                }
            });
        });
    }
}
