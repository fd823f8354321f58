/*
 * Forwards content that another app shared into this one to contacts the user picks. onCreate
 * loads contacts once contacts permission is granted and hands them to a ContactPickerLayout. When
 * contacts are picked, onContactsPicked reads the launching intent's action and MIME type and
 * routes it to a text, image, single-file or multi-item handler. Stream items pass through
 * getFile, which turns a Uri into a local File, then through pushImage or pushFile to the
 * ShareViewModel. A multi-item share is uploaded one item at a time, each upload's completion
 * starting the next, and the view model's finish signal closes the screen.
 */
package by.zenvelia.uaround.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.beans.RequestType;
import by.zenvelia.uaround.entity.FilesFactory;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.interfaces.IContactPicker;
import by.zenvelia.uaround.interfaces.IFileReady;
import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.MyUriUtils;
import by.zenvelia.uaround.utils.materialfilepicker.utils.FileTypeUtils;
import by.zenvelia.uaround.utils.video_cache.FileCache;
import by.zenvelia.uaround.utils.video_cache.IVideoDownloadListener;
import by.zenvelia.uaround.utils.video_cache.InputFileTask;
import by.zenvelia.uaround.view.ContactPickerLayout;
import by.zenvelia.uaround.wm.BaseViewModel;
import by.zenvelia.uaround.wm.ShareViewModel;

import dagger.android.AndroidInjection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ShareActivity extends BaseActivity implements IContactPicker {
    @Inject
    ViewModelProvider.Factory viewModelFactory;
    /**
     * Set only by initViewModel or getViewModel; onCreate dereferences it right after
     * super.onCreate, so it must be non-null by then.
     */
    private ShareViewModel shareViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate so viewModelFactory is ready before getViewModel
        // can use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        final ContactPickerLayout contactsPicker = findViewById(R.id.contact_picker_layout);
        // A single-item share keeps this size at 0; only handleSendMultiple replaces it with the
        // item count.
        shareViewModel.setSize(0);
        // Contacts arrive later, after getContacts runs in the permission callback below; null
        // emissions are skipped so the picker only receives a real list.
        shareViewModel.getUAContacts().observe(this, contacts -> {
            if (contacts != null)
                contactsPicker.setContactPicker(this, contacts);
        });
        // The flag is reset to false before finishing so the stored true value is not delivered
        // again to a later observer.
        shareViewModel.getFinish().observe(this, complete -> {
            if (complete != null && complete) {
                shareViewModel.getFinish().postValue(false);
                finish();
            }
        });
        // Contacts load only after access is granted; a denial shows the same toast as a failed
        // contact load.
        requestPermissionIfNeeded(Constants.ACCESS_CONTACTS, 3, new IOnPermission() {
            @Override
            @SuppressLint("MissingPermission")
            public void onAccess() {
                shareViewModel.getContacts();
            }

            @Override
            public void onDenied() {
                onContactsFailedToLoad();
            }
        });
    }

    @Override
    public void onContactsPicked(List<UAContact> contacts) {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // With no MIME type, or an action other than SEND or SEND_MULTIPLE, nothing is sent and no
        // error is shown.
        if (type != null) {
            UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "here comes file with type: " + type);
            if (Intent.ACTION_SEND.equals(action)) {
                // The exact "text/plain" check must come before the "text/" prefix test:
                // "text/plain" becomes a message, while "text/html" falls through to a file
                // upload. "video/mp4" reaches the video branch, and a type matching no branch is
                // ignored.
                if (type.equals("text/plain")) {
                    sendTextMessage(contacts, intent);
                } else if (type.startsWith("image/")) {
                    handleSendImage(contacts, intent);
                } else if (type.startsWith("text/") || type.startsWith("audio/") || type.startsWith("application/") || type.equals("*/*")) {
                    handleSendFile(contacts, intent, FilesFactory.MIME_TYPE.FILE);
                } else if (type.startsWith("video/")) {
                    handleSendFile(contacts, intent, FilesFactory.MIME_TYPE.VIDEO);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // The intent's MIME type is not used for multiple items; startIterate detects each
                // file's type from the file itself.
                handleSendMultiple(contacts, intent);
            }
        }
    }

    @Override
    public void onContactsFailedToLoad() {
        UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "onContactsFailedToLoad call");
        Toast.makeText(getContext(), getString(R.string.no_contacts_acess), Toast.LENGTH_LONG).show();
    }

    @Override
    protected BaseViewModel initViewModel() {
        shareViewModel = shareViewModel == null ? getViewModel() : shareViewModel;
        return shareViewModel;
    }

    @Override
    protected void handleErrorRequest(RequestType requestType, String error) {
        // CONTACTS repeats the onContactsFailedToLoad message, UPLOAD shows the sharing error, and
        // any other request type is ignored.
        switch (requestType) {
            case CONTACTS:
                UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "onContactsFailedToLoad call");
                Toast.makeText(getContext(), getString(R.string.no_contacts_acess), Toast.LENGTH_LONG).show();
                break;
            case UPLOAD:
                UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "upload error");
                showSharingError();
                break;
        }
    }

    @Override
    protected boolean canShowProgress(@Nullable RequestType requestType) {
        // Progress is allowed for every request type, null included.
        return true;
    }

    private ShareViewModel getViewModel() {
        shareViewModel = ViewModelProviders.of(this, viewModelFactory).get(ShareViewModel.class);
        return shareViewModel;
    }

    /**
     * When single is true the share has a single item, so list may be null and nothing follows the
     * upload. Otherwise a successful upload continues the chain at lastIndex + 1.
     */
    private void pushImage(int index, ArrayList<Uri> list, List<UAContact> contacts, File file, boolean single) {
        UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "pushImage call");
        if (single) {
            shareViewModel.sendPhotoToServer(index, contacts, file, new ShareProgressCallback(this), null);
        } else {
            shareViewModel.sendPhotoToServer(index, contacts, file, new ShareProgressCallback(this), (lastIndex) ->
                    startIterate(contacts, list, lastIndex + 1));
        }
    }

    private void pushFile(int index, ArrayList<Uri> list, List<UAContact> contacts, File file, FilesFactory.MIME_TYPE type, boolean single) {
        UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "pushFile call");
        if (single) {
            shareViewModel.sendFileToServer(index, contacts, type, file, new ShareProgressCallback(this), null);
        } else {
            shareViewModel.sendFileToServer(index, contacts, type, file, new ShareProgressCallback(this), (lastIndex) ->
                    startIterate(contacts, list, lastIndex + 1));
        }
    }

    /**
     * Requires a non-empty EXTRA_STREAM list; the view model gets the item count before the chain
     * starts at index 0.
     */
    private void handleSendMultiple(List<UAContact> contacts, Intent intent) {
        UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "handleSendMultiple");
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null && imageUris.size() > 0) {
            shareViewModel.setSize(imageUris.size());
            startIterate(contacts, imageUris, 0);
        } else {
            UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "handleSendMultiple uri null");
            showSharingError();
        }
    }

    /**
     * Handles one item and returns; the next call comes only from the upload callback in pushImage
     * or pushFile, so items go in list order. With three Uris the calls run for indexes 0, 1 and
     * 2, and index 3 fails the bounds check, ending the chain. If getFile fails for an item,
     * fileReady is never called and later items are not sent.
     */
    private void startIterate(List<UAContact> contacts, ArrayList<Uri> list, int index) {
        if (index < list.size()) {
            getFile(list.get(index), (file) -> {
                // Images go through pushImage, videos are uploaded as VIDEO, and anything else,
                // unknown types included, as a plain FILE.
                switch (FileTypeUtils.getFileType(file)) {
                    case IMAGE:
                        pushImage(index, list, contacts, file, false);
                        break;
                    case VIDEO:
                        pushFile(index, list, contacts, file, FilesFactory.MIME_TYPE.VIDEO, false);
                        break;
                    default:
                        pushFile(index, list, contacts, file, FilesFactory.MIME_TYPE.FILE, false);
                        break;
                }
            });
        }
    }

    /**
     * Every String-valued extra is appended with a trailing newline in keySet order, so a share
     * carrying both a subject and a text yields two lines; non-String extras are skipped.
     */
    private void sendTextMessage(List<UAContact> contacts, Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder stringBuilder = new StringBuilder();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    stringBuilder.append(value).append("\n");
                }
            }
            // The text is sent even when no String extra was found, leaving the builder empty.
            shareViewModel.sendText(contacts, stringBuilder);
        } else {
            UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "bundle from intent null");
            showSharingError();
        }
    }

    private void handleSendImage(List<UAContact> contacts, Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // A single image uses index 0, a null list and single set, so no follow-up iteration
            // is scheduled.
            getFile(imageUri, (file -> {
                pushImage(0, null, contacts, file, true);
            }));
        } else {
            UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "handleSendImage uri null");
            showSharingError();
        }
    }

    /**
     * The MIME_TYPE chosen by onContactsPicked is passed on unchanged; unlike startIterate, the
     * file's own type is not checked.
     */
    private void handleSendFile(List<UAContact> contacts, Intent intent, FilesFactory.MIME_TYPE type) {
        Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (fileUri != null) {
            getFile(fileUri, (file) -> {
                UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "handleSendFile onFileReady");
                pushFile(0, null, contacts, file, type, true);
            });
        } else {
            UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "handleSendFile uri null");
            showSharingError();
        }
    }

    /**
     * Reports a local File through fileReady or shows the sharing error; a failure never reaches
     * fileReady. A "content" Uri is copied in the background, so the callback comes later; any
     * other or null scheme is resolved to a path and the callback runs before getFile returns.
     */
    private void getFile(Uri uri, IFileReady fileReady) {
        UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "getFile sheme: " + uri.getScheme());
        if (uri.getScheme() != null && uri.getScheme().equals("content"))
            try {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The extension comes from the provider's MIME type through MimeTypeMap, for
                // example "image/jpeg" maps to "jpg"; InputFileTask copies the stream and
                // onVideoDownloaded hands the cached file's path to fileReady.
                InputFileTask inputFileTask = new InputFileTask(mime.getExtensionFromMimeType(this.getContentResolver().getType(uri)),
                        this.getContentResolver().openInputStream(uri), new IVideoDownloadListener() {
                    @Override
                    public void onVideoDownloaded(FileCache fileCache) {
                        fileReady.onFileReady(new File(fileCache.getPath()));
                    }

                    @Override
                    public void onError() {
                        UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "getFile error");
                        showSharingError();
                    }

                    @Override
                    public void onProgress(int i) {

                    }
                });
                inputFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showSharingError();
            }
        else try {
            // A failure in path resolution, the data-directory check or the callback itself lands
            // in the catch below and shows the sharing error.
            File file = new File(MyUriUtils.getRealPathFromURI(this.getContext(), uri));
            // A path inside this app's own data directory is refused, so a share intent cannot
            // point the upload at the app's private files.
            if (isInAppDataDir(file)) {
                UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "getFile app data path");
                showSharingError();
                return;
            }
            fileReady.onFileReady(file);
        } catch (Exception e) {
            UaroundApplication.LOG(Enums.LOG_TYPE.FILES_API, "sharing", "getFile error ");
            e.printStackTrace();
            showSharingError();
        }
    }

    /**
     * Both paths are canonicalised, resolving ".." segments and symbolic links before comparing.
     * With data directory /data/data/pkg, both the directory itself and /data/data/pkg/files/a.txt
     * match, while /data/data/pkg2/a.txt does not, because the prefix includes the separator.
     */
    private boolean isInAppDataDir(File file) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
    }

    /**
     * runOnUiThread lets this be called from any thread; on the UI thread the toast shows
     * immediately.
     */
    private void showSharingError() {
        runOnUiThread(() -> {
            Toast.makeText(getContext(), getString(R.string.sharing_error), Toast.LENGTH_LONG).show();
        });
    }
}
