/*
 * Abstract chat input bar that inflates its own layout and sends clicks on the attach button to
 * showMessageAttachmentDialog and clicks on the send button to sendMessage. init stores the screen
 * and helper, then calls initView before restoreText, so a subclass can set its chat key before
 * the draft is read. Attachment choices reach onOptionClick, which either asks the screen to pick
 * media, starts the contacts or sticker screen, or calls a subclass hook. Files pass from sendFile
 * to enqueueVideo, and sendFileToServer hands the upload to ProfileHelper.
 */
package by.zenvelia.uaround.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.FilesFactory;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.Sticker;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.message.BodyFiles;
import by.zenvelia.uaround.interfaces.IOnOptionClick;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.responses.UploadFileResponse;
import by.zenvelia.uaround.ui.activity.ContactsActivity;
import by.zenvelia.uaround.ui.activity.StickerActivity;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.ui.activity.abstr.ChatBaseActivity;
import by.zenvelia.uaround.utils.Enums;

import java.io.File;
import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

/**
 * The input bar of a chat screen (layout view_sender: attach, message, send_message). The screen
 * calls init once it knows its chat. Picked attachments come back to the screen, which hands them
 * to sendPhoto/sendFile/sendContact/sendSticker. The draft text is kept while the bar is away.
 */
public abstract class BaseSender extends LinearLayout implements View.OnClickListener, IOnOptionClick {

    /**
     * Request code for the sticker screen. The activity, not this view, receives the result with
     * this code.
     */
    private static final int STICKER = 235;

    protected EditText mMessageBody;
    /**
     * A weak reference, so the bar does not keep a closed screen alive. It is null until init, and
     * get() can return null later.
     */
    protected WeakReference<ChatBaseActivity> mActivity;
    protected ProfileHelper profileHelper;

    public BaseSender(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below find them.
        inflate(context, R.layout.view_sender, this);
        mMessageBody = findViewById(R.id.message);
        findViewById(R.id.attach).setOnClickListener(this);
        findViewById(R.id.send_message).setOnClickListener(this);
    }

    /** Binds the bar to its chat screen and restores the chat's draft. */
    public void init(ChatBaseActivity activity, ProfileHelper profileHelper) {
        mActivity = new WeakReference<>(activity);
        this.profileHelper = profileHelper;
        // This order matters: restoreText reads the draft under the key that initView sets, so
        // reversing them would restore the wrong chat's draft.
        initView();
        restoreText();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null reference means init never ran, so there is no chat to save a draft for.
        if (mActivity != null) saveText();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.attach) {
            showMessageAttachmentDialog();
        } else if (view.getId() == R.id.send_message) {
            // Sends the whole text as typed; sendMessage decides what happens with empty input and
            // whether the box is cleared.
            sendMessage(mMessageBody.getText().toString(), MessageUAround.CONTENT.MESSAGE);
        }
    }

    /** Starts what the chosen attachment option needs; picked media come back to the screen. */
    @Override
    public void onOptionClick(@NotNull Enums.OPTION option) {
        // Does nothing if init never ran or the screen is gone.
        ChatBaseActivity activity = mActivity == null ? null : mActivity.get();
        if (activity == null) return;
        switch (option) {
            // Each picker gets its own BaseActivity request code, so the screen can tell which
            // picker answered.
            case PHOTO_CAMERA: activity.attachCameraPhoto(BaseActivity.PHOTO_CAMERA); break;
            case PHOTO_GALLERY: activity.attachGalleryPhoto(BaseActivity.PHOTO_GALLERY); break;
            case VIDEO_CAMERA: activity.attachCameraVideo(BaseActivity.VIDEO_CAMERA); break;
            case VIDEO_GALLERY: activity.attachGalleryVideo(BaseActivity.VIDEO_GALLERY); break;
            case FILE: activity.attachFile(BaseActivity.FILE); break;
            case CONTACT: ContactsActivity.Companion.startActivity(activity); break;
            case GEO: sendLocation(); break;
            case GIFT: activity.startActivityForResult(new Intent(activity, StickerActivity.class), STICKER); break;
            case REFERRAL: sendReferralInvite(); break;
            case MONEY_TRANSFER: transferCoins(); break;
        }
    }

    /** Puts a quoted message into the input, for a reply. */
    public void setReply(String reply) {
        // Replaces any draft. For example, a reply of hi becomes the text "hi" in quotes followed
        // by a newline; the next line moves the caret to the end so typing continues after the
        // quote.
        mMessageBody.setText(String.format("\"%s\"\n", reply));
        mMessageBody.setSelection(mMessageBody.getText().length());
    }

    public void sendFile(String path, FilesFactory.MIME_TYPE type) {
        // Every file type takes this path with CONTENT.FILES; only the MIME type differs.
        enqueueVideo(MessageUAround.CONTENT.FILES, path, type);
    }

    /** Uploads a file to the file server (POST /upload) with a progress dialog. */
    public void sendFileToServer(ProfileHelper profileHelper, ChatBaseActivity activity, File file,
                                 FilesFactory.MIME_TYPE type, Callback<UploadFileResponse> callback) {
        // Builds a new ProgressDialog on the given activity for each upload.
        profileHelper.postFileToServer(new ProgressDialog(activity), file, type, callback);
    }

    /**
     * Package-private hooks called only from init, onDetachedFromWindow and onOptionClick.
     * restoreText and saveText must use the key that initView sets.
     */
    abstract void restoreText();

    abstract void saveText();

    abstract void initView();

    abstract void sendReferralInvite();

    abstract void transferCoins();

    public abstract void showMessageAttachmentDialog();

    public abstract void sendLocation();

    public abstract void sendPhoto(String path);

    public abstract void sendContact(UAContact uaContact);

    public abstract void sendSticker(Sticker sticker);

    public abstract void onFileSent(BodyFiles bodyFiles);

    /**
     * Called by sendFile with a local path, and expected to upload the file and send the result.
     */
    public abstract void enqueueVideo(MessageUAround.CONTENT content, String localPath, FilesFactory.MIME_TYPE mimeType);

    /**
     * The result is ignored by onClick and by the other send methods here.
     */
    public abstract boolean sendMessage(String message, MessageUAround.CONTENT content);
}
