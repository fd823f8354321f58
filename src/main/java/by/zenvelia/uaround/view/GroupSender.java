/*
 * Message composer for a group chat. Each kind of content becomes a map with a type code under "t"
 * and a payload under "d", is wrapped in a MessageRequest and is posted to the current group
 * through profileHelper.postMsgToGroup. Text uses code 1, photo URLs 2, contacts 3, location 4 and
 * uploaded files 5. Photos and videos are uploaded first, and the returned location or file list
 * becomes the payload of a second post. The group comes from the hosting activity, and the unsent
 * draft for that group is kept in SharedPreference under its id.
 */
package by.zenvelia.uaround.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.entity.ApplicationError;
import by.zenvelia.uaround.entity.FilesFactory;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.Sticker;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.entity.message.BodyFiles;
import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.services.LocationTracker;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.requests.MessageRequest;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.task.responses.UploadFileResponse;
import by.zenvelia.uaround.task.responses.UploadResponse;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.ui.dialogs.AttachGroupsDialog;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.SharedPreference;
import by.zenvelia.uaround.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class GroupSender extends BaseSender {

    /**
     * Id of the group that every post goes to and the key of the saved draft; it stays 0 until
     * initView reads it from the activity.
     */
    private int groupID;

    public GroupSender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    void restoreText() {
        // Drafts are stored per group under the id as a string, for example group 42 uses the key
        // "42".
        mMessageBody.setText(SharedPreference.getInstance().getUnsentText(String.valueOf(groupID)));
    }

    @Override
    void saveText() {
        SharedPreference.getInstance().setUnsentText(String.valueOf(groupID), mMessageBody.getText().toString());
    }

    /**
     * restoreText and saveText both read groupID, so they reach the right draft only once this has
     * run.
     */
    @Override
    void initView() {
        groupID = mActivity.get().getGroupID();

        mMessageBody.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onClick(View view) {
        // When the activity reference returns null, no click is handled, so neither the dialog nor
        // a send starts.
        if(mActivity.get() == null) return;
        switch (view.getId()) {
            case R.id.attach:
                showMessageAttachmentDialog();
                break;
            case R.id.send_message:
                sendMessage(mMessageBody.getText().toString(), MessageUAround.CONTENT.MESSAGE);
                break;
        }
    }

    /**
     * Casts the context to BaseActivity, so this view must sit in one. The toast goes through
     * runOnUiThread so that callers on any thread can use it.
     */
    private void requestErrored() {
        BaseActivity activity = ((BaseActivity) getContext());
        activity.runOnUiThread(() -> Toast.makeText(getContext(),
                getContext().getString(R.string.check_inet_and_try_later),
                Toast.LENGTH_LONG).show());
    }

    /**
     * Empty text is not posted, and the result is true whether or not a post was made.
     */
    public boolean sendMessage(String message, MessageUAround.CONTENT content) {
        if (!message.isEmpty()) {
            Map<String, Object> request = new HashMap<>();
            request.put("d", message);
            request.put("t", 1);
            profileHelper.postMsgToGroup(groupID, new MessageRequest(request), new Callback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    // The input is cleared only when the server reports status "OK", so with any
                    // other status or an error the text stays for another try.
                    if(response.getStatus() != null && response.getStatus().equals("OK")){
                        mMessageBody.getText().clear();
                    }
                }
                @Override
                public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                    requestErrored();
                }
            });
        }
        return true;
    }

    @Override
    void sendReferralInvite() {
    }

    @Override
    public void showMessageAttachmentDialog() {
        new AttachGroupsDialog(getContext(), this).show();
    }

    @Override
    public void sendLocation() {
        // The post is built only after the coarse location permission is granted; on denial
        // nothing is sent.
        mActivity.get().requestPermissionIfNeeded(Constants.ACCESS_COARSE_LOCATION,
                2, new IOnPermission() {
            @Override
            public void onAccess() {
                // Uses the tracker's current location; when there is none, an ApplicationError is
                // posted on the EventBus instead of a message.
                Location currentLocation = LocationTracker.getInstance().getLocation();
                if (currentLocation != null) {
                    Map<String, Object> map = new HashMap<>();
                    Map<String, Object> coordinatesMap = new HashMap<>();
                    // The payload for code 4 is a nested map with the keys "lat" and "lon".
                    coordinatesMap.put("lat", currentLocation.getLatitude());
                    coordinatesMap.put("lon", currentLocation.getLongitude());
                    map.put("d", coordinatesMap);
                    map.put("t", 4);
                    profileHelper.postMsgToGroup(groupID, new MessageRequest(map), new Callback<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                        }

                        @Override
                        public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                            requestErrored();
                        }
                    });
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
        File file = new File(path);

        // The file is uploaded first with a progress dialog, and only an upload with status "OK"
        // leads to the group post.
        profileHelper.postPhotoToGroup(new ProgressDialog(getContext()), file, new Callback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse response) {
                if (response.getStatus() != null && response.getStatus().equals("OK")) {
                    String targetUrl = Utils.checkHTTPS(
                            response.getHost() +
                                    response.getDirname() +
                                    response.getFilename() +
                                    "." + response.getExtension());
                    Map<String, Object> request = new HashMap<>();
                    request.put("d", targetUrl);
                    request.put("t", 2);
                    profileHelper.postMsgToGroup(groupID, new MessageRequest(request), new Callback<BaseResponse>() {
                        @Override
                        public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                            requestErrored();
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {

                        }
                    });
                } else {
                    // An upload with a status other than "OK" shows the photo error toast rather
                    // than the connection toast used for request errors.
                    Toast.makeText(getContext(), getContext().getString(R.string.photo_load_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                requestErrored();
            }
        });
    }

    @Override
    public void sendContact(UAContact uaContact) {
        // The contact payload carries the name, the phone entries at index 0 and 1, and the
        // avatar.
        Map<String, Object> request = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("name", uaContact.getName());
        map.put("phone", uaContact.getPhoneWithIndex(0));
        map.put("phone2", uaContact.getPhoneWithIndex(1));
        map.put("photo", uaContact.getAvatar());
        request.put("d", map);
        request.put("t", 3);
        profileHelper.postMsgToGroup(groupID, new MessageRequest(request), new Callback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                requestErrored();
            }
        });
    }

    @Override
    public void sendSticker(Sticker sticker) {

    }

    @Override
    public void onFileSent(BodyFiles bodyFiles) {
        // Posts the uploaded file description, serialised by BodyFiles.toJson, with code 5.
        Map<String, Object> map = new HashMap<>();
        map.put("d", bodyFiles.toJson());
        map.put("t", 5);

        profileHelper.postMsgToGroup(groupID, new MessageRequest(map), new Callback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
            }

            @Override
            public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                requestErrored();
            }
        });
    }

    @Override
    public void enqueueVideo(MessageUAround.CONTENT content, String localPath, FilesFactory.MIME_TYPE mimeType) {
        File file = new File(localPath);
        // Uploads the local file with its MIME type, then pairs the local path with the server's
        // file list in a BodyFiles and posts it through onFileSent.
        sendFileToServer(profileHelper, mActivity.get(), file, mimeType, new Callback<UploadFileResponse>() {
            @Override
            public void onSuccess(UploadFileResponse response) {
                BodyFiles bodyFiles = new BodyFiles(localPath, response.getFiles(), mimeType);
                onFileSent(bodyFiles);
            }

            @Override
            public void onError(@NotNull ExceptionWrapper exceptionWrapper) {

            }
        });
    }

    @Override
    void transferCoins() {
    }

}
