/*
 * Sends for a one-to-one chat whose id is copied at init from the static
 * ChatBaseActivity.currentChatObjectID into objectID. That id keys the saved draft and addresses
 * every stored message. sendMessage is the single end point: text, coordinate JSON, contact JSON,
 * sticker names, uploaded image URLs and file-list JSON all pass through it. Photos are resized,
 * uploaded with a progress dialog and sent as a URL. Other files go through sendFileToServer, and
 * onFileSent sends their list.
 */
package by.zenvelia.uaround.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.Toast;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.DBHelper;
import by.zenvelia.uaround.entity.ApplicationError;
import by.zenvelia.uaround.entity.FilesFactory;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.Profile;
import by.zenvelia.uaround.entity.Sticker;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.message.BodyContact;
import by.zenvelia.uaround.entity.message.BodyCoordinate;
import by.zenvelia.uaround.entity.message.BodyFiles;
import by.zenvelia.uaround.flawor.VersionControllerKt;
import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.services.LocationTracker;
import by.zenvelia.uaround.services.WssManager;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.ProgressCallback;
import by.zenvelia.uaround.task.responses.UploadFileResponse;
import by.zenvelia.uaround.task.responses.UploadResponse;
import by.zenvelia.uaround.ui.activity.abstr.ChatBaseActivity;
import by.zenvelia.uaround.ui.dialogs.AttachDialog;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.SharedPreference;
import by.zenvelia.uaround.utils.samsung_camera_path.CameraImage;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Input bar of a one-to-one chat with the user ChatBaseActivity.currentChatObjectID names at
 * init. Every message is stored (DBHelper.saveMessage), sent over the websocket
 * (WssManager.sendChatMessage(message)) and shown in the chat; photos and files are uploaded first and
 * sent as their URLs.
 */
public class ChatSender extends BaseSender {

    /**
     * Stays at its default until initView runs.
     */
    private String objectID = "";

    public ChatSender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getObjectID() {
        return objectID;
    }

    @Override
    void initView() {
        // Read only once, so a later change to the static field does not move this bar to another
        // chat.
        objectID = ChatBaseActivity.currentChatObjectID;
    }

    @Override
    void restoreText() {
        mMessageBody.setText(SharedPreference.getInstance().getUnsentText(objectID));
    }

    @Override
    void saveText() {
        SharedPreference.getInstance().setUnsentText(objectID, mMessageBody.getText().toString());
    }

    @Override
    public boolean sendMessage(String message, MessageUAround.CONTENT content) {
        ChatBaseActivity activity = mActivity.get();
        // Empty text or a missing screen returns true without storing or sending anything.
        if (message.isEmpty() || activity == null) return true;
        try {
            // The message is stored first, so the saved object is the one sent and shown. If any
            // of these three steps throws, the method returns false and the input is kept.
            MessageUAround saved = DBHelper.getInstance(profileHelper.getCurrentProfileId())
                    .saveMessage(objectID, message, content, profileHelper);
            WssManager.sendChatMessage(saved);
            activity.addMessage(saved, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only plain text clears the box, so sending an attachment leaves the typed draft in
        // place.
        if (content == MessageUAround.CONTENT.MESSAGE) mMessageBody.getText().clear();
        return true;
    }

    @Override
    public void showMessageAttachmentDialog() {
        // Passes this bar as the IOnOptionClick that receives the chosen option.
        new AttachDialog(getContext(), this).show();
    }

    @Override
    public void sendLocation() {
        // Asks for coarse location first. onDenied is empty, so a refusal sends nothing.
        mActivity.get().requestPermissionIfNeeded(Constants.ACCESS_COARSE_LOCATION, 2, new IOnPermission() {
            @Override
            public void onAccess() {
                // Uses the tracker's current location. If there is none, an ApplicationError is
                // posted on the EventBus instead of a message.
                Location location = LocationTracker.getInstance().getLocation();
                if (location != null) {
                    sendMessage(new BodyCoordinate(location.getLatitude(), location.getLongitude()).toJSON().toString(),
                            MessageUAround.CONTENT.COORDINATE);
                } else {
                    EventBus.getDefault().post(new ApplicationError(7701));
                }
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Override
    public void sendPhoto(String path) {
        ChatBaseActivity activity = mActivity.get();
        // Resizing and rotating happen before the activity check. A null result stops the send.
        File resized = new CameraImage(getContext(), path).resizeAndRotateFileToServer();
        if (activity == null || resized == null) return;
        profileHelper.postPhotoContact(resized, new ProgressCallback<UploadResponse>() {
            @Override
            public void onProgress(int progress) {
                // Progress is moved to the UI thread before the dialog is updated.
                activity.runOnUiThread(() -> activity.showProgressDialog(progress));
            }

            @Override
            public void onSuccess(UploadResponse result) {
                activity.hideProgressDialog();
                // The resized copy is deleted only after a successful upload.
                resized.delete();
                // The image URL is built from the host, directory, file name and extension
                // returned by the upload.
                WebImage image = new WebImage();
                image.setHost(result.getHost());
                image.setDirName(result.getDirname());
                image.setFileName(result.getFilename());
                image.setExtension(result.getExtension());
                sendMessage(image.getUrl(), MessageUAround.CONTENT.IMAGE);
            }

            @Override
            public void onError(@NotNull ExceptionWrapper throwable) {
                activity.hideProgressDialog();
                Toast.makeText(getContext(), R.string.photo_load_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void sendContact(UAContact uaContact) {
        // The contact is sent as its JSON text.
        sendMessage(new BodyContact(uaContact).toJSON().toString(), MessageUAround.CONTENT.CONTACT);
    }

    @Override
    public void sendSticker(Sticker sticker) {
        // Only the sticker's name is sent.
        sendMessage(sticker.getName(), MessageUAround.CONTENT.STICKER);
    }

    @Override
    public void onFileSent(BodyFiles bodyFiles) {
        sendMessage(bodyFiles.toJSON().toString(), MessageUAround.CONTENT.FILES);
    }

    @Override
    public void enqueueVideo(MessageUAround.CONTENT content, String localPath, FilesFactory.MIME_TYPE mimeType) {
        // If the response has no file list, nothing is sent and no error is shown.
        sendFileToServer(profileHelper, mActivity.get(), new File(localPath), mimeType, new Callback<UploadFileResponse>() {
            @Override
            public void onSuccess(UploadFileResponse response) {
                if (response.getFiles() != null) onFileSent(new BodyFiles(response.getFiles(), mimeType));
            }

            @Override
            public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                Toast.makeText(getContext(), R.string.check_inet_and_try_later, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    void sendReferralInvite() {
        VersionControllerKt.sendReferralInvite(mActivity.get(), this, profileHelper);
    }

    @Override
    void transferCoins() {
        // A Profile with only objectID set identifies the chat partner who receives the coins.
        Profile profile = new Profile();
        profile.setObjectID(objectID);
        VersionControllerKt.transferCoins(getContext(), profile);
    }
}
