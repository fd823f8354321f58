/*
 * Base for the app's screens, covering three jobs. First, if a subclass returns a view model from
 * initViewModel, its request state drives a progress dialog. A running request shows a percent bar
 * for uploads with known progress and a spinner otherwise; success hides the dialog, and failure
 * hides it and reports through handleErrorRequest. Second, the picker hub starts gallery, file and
 * camera intents under the codes declared here. onActivityResult turns each result into a file
 * path and calls the matching handle* method, first on this activity and then on the one
 * registered IFileIncoming. Third, the camera's output path survives recreation through the saved
 * state.
 */
package by.zenvelia.uaround.ui.activity.abstr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.NetworkState;
import by.zenvelia.uaround.db.beans.RequestType;
import by.zenvelia.uaround.entity.GalleryItemEntity;
import by.zenvelia.uaround.entity.GroupEntity;
import by.zenvelia.uaround.entity.Sticker;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.interfaces.IFileIncoming;
import by.zenvelia.uaround.interfaces.IOnPermission;
import by.zenvelia.uaround.run.UriFileResolver;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.ContextKt;
import by.zenvelia.uaround.utils.MyUriUtils;
import by.zenvelia.uaround.wm.BaseViewModel;

import java.io.File;
import java.io.InputStream;

/**
 * Base of the app's screens: progress dialogs and errors, the view model's request state, and the
 * picker hub that turns gallery, camera, file, contact and sticker results into handle* calls on
 * the activity and on the registered fragment.
 */
public abstract class BaseActivity extends CryptoWatcher implements IFileIncoming {

    // Request codes of the picker hub; the result of each goes to the handler named beside it.
    public static final int PHOTO_CAMERA = 1100, PHOTO_GALLERY = 1101; // handlePhoto
    public static final int GROUP_AVATAR = 1102; // handlePhoto
    public static final int GROUP_BACKGROUND = 1103; // handleGroupBackgroundUpload
    public static final int VIDEO_CAMERA = 1104, VIDEO_GALLERY = 1105; // handleVideo
    public static final int WALLPAPER_CAMERA = 1106, WALLPAPER_GALLERY = 1107; // handleWallpaper
    public static final int FILE = 1108; // handleFile
    /**
     * The codes run consecutively from PHOTO_CAMERA to PROFILE_GALLERY. onActivityResult treats
     * only that range as picker results, so a new code must stay inside it and also get a case in
     * dispatchFile.
     */
    public static final int PROFILE_CAMERA = 1109, PROFILE_GALLERY = 1110; // handleGroupGalleryPhoto

    /**
     * The one dialog in use. It is replaced whenever the needed style, spinner or percent bar,
     * changes.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds a single outside receiver, so setting a new one replaces the old one.
     */
    private IFileIncoming fileIncoming;
    /**
     * Path of the temp file the camera writes a photo to. It is saved with the instance state
     * because the activity may be recreated while the camera app is in front.
     */
    private String cameraPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the path lets a photo taken during recreation still reach its handler.
        if (savedInstanceState != null) cameraPath = savedInstanceState.getString("camera_path");
        BaseViewModel viewModel = initViewModel();
        // Subclasses that return null get no automatic progress or error handling.
        if (viewModel != null) viewModel.getRequestState().observe(this, this::onRequestState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", cameraPath);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    private void onRequestState(NetworkState state) {
        if (state == null) return;
        switch (state.getStatus()) {
            case RUNNING:
                // canShowProgress lets a subclass keep its own progress UI for some request types.
                // Returning false leaves any dialog already shown as it is.
                if (!canShowProgress(state.getType())) return;
                // Only an upload with a known progress gets the percent bar, and intValue drops
                // any fraction. For example, 42.7 shows 42.
                if (state.getType() == RequestType.UPLOAD && state.getProgress() != null)
                    showProgressDialog(state.getProgress().intValue());
                else showProgressDialog();
                break;
            case SUCCESS:
                hideProgressDialog();
                break;
            case FAILED:
                hideProgressDialog();
                handleErrorRequest(state.getType(), state.getMsg());
                break;
        }
    }

    /**
     * The screen's view model, whose request state this class follows. Null means none.
     */
    protected BaseViewModel initViewModel() {
        return null;
    }

    protected boolean canShowProgress(@Nullable RequestType type) {
        return true;
    }

    protected void handleErrorRequest(RequestType type, String msg) {
        // A null or empty message shows nothing.
        if (msg != null && !msg.isEmpty()) Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showProgressDialog() {
        showProgressDialog(null, getString(R.string.wait), false);
    }

    public void showProgressDialog(boolean cancelable) {
        showProgressDialog(null, getString(R.string.wait), cancelable);
    }

    public void showProgressDialog(String title, String msg, boolean cancelable) {
        // Posted to the UI thread so callers on any thread can use it. A finishing activity gets
        // no dialog.
        runOnUiThread(() -> {
            if (isFinishing()) return;
            // A missing dialog or a percent bar is replaced by a fresh indeterminate one. An
            // existing spinner is reused with only its texts changed, so repeated calls never
            // stack dialogs.
            if (progressDialog == null || !progressDialog.isIndeterminate()) {
                hideDialog();
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(cancelable);
            if (!progressDialog.isShowing()) progressDialog.show();
        });
    }

    /**
     * Percent progress of an upload or download, 0 to 100.
     */
    public void showProgressDialog(int progress) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            // This is the opposite check: a spinner is swapped for a horizontal bar from 0 to 100,
            // while an existing bar only receives the new value.
            if (progressDialog == null || progressDialog.isIndeterminate()) {
                hideDialog();
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setMessage(getString(R.string.wait));
                progressDialog.setCancelable(false);
            }
            progressDialog.setProgress(progress);
            if (!progressDialog.isShowing()) progressDialog.show();
        });
    }

    public void hideProgressDialog() {
        runOnUiThread(this::hideDialog);
    }

    /**
     * Runs only on the UI thread, from the posted lambdas and hideProgressDialog. Clearing the
     * field makes the next show build a fresh dialog.
     */
    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    /**
     * Takes a string resource id and shows it with a single OK button.
     */
    public void showError(@StringRes int error) {
        runOnUiThread(() -> {
            if (!isFinishing()) new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(error)
                    .setPositiveButton(android.R.string.ok, null).show();
        });
    }

    /**
     * Asks to turn notifications on and opens the app's notification settings.
     */
    public void showNotifyDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.enable_notifications)
                .setPositiveButton(android.R.string.ok, (d, w) -> ContextKt.goPushSettings(this))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Asks to turn automatic date and time on and opens the date settings.
     */
    public void showTimeDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.enable_auto_time)
                .setPositiveButton(android.R.string.ok, (d, w) -> ContextKt.goTimeSettings(this))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public static void startActivityWithExtraUAContact(Context context, UAContact contact, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("contact", contact);
        // Starting from a context that is not an activity, such as a service, needs a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The picture behind a content URI (such as a phone contact's photo), or null if it cannot be
     * read.
     */
    @Nullable
    public static Bitmap getContactBitmapFromURI(Context context, Uri uri) {
        // The stream is closed by try-with-resources. Any exception while opening or decoding
        // gives null, and so does data that does not decode as an image.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- picker hub ----

    public void setFileIncomingInterface(IFileIncoming fileIncoming) {
        this.fileIncoming = fileIncoming;
    }

    public void removeFileIncomingInterface(IFileIncoming fileIncoming) {
        // Clears the receiver only if it is still the registered one. This way a leaving receiver
        // cannot unregister one that registered after it.
        if (this.fileIncoming == fileIncoming) this.fileIncoming = null;
    }

    public void attachGalleryPhoto(int requestCode) {
        pick("image/*", requestCode);
    }

    public void attachGalleryVideo(int requestCode) {
        pick("video/*", requestCode);
    }

    public void attachFile(int requestCode) {
        pick("*/*", requestCode);
    }

    public void attachCameraPhoto(int requestCode) {
        capture(MediaStore.ACTION_IMAGE_CAPTURE, requestCode);
    }

    public void attachCameraVideo(int requestCode) {
        capture(MediaStore.ACTION_VIDEO_CAPTURE, requestCode);
    }

    private void pick(String type, int requestCode) {
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // If no app can handle the intent, the exception message goes to handleGalleryError.
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            handleGalleryError(e.getMessage());
        }
    }

    private void capture(String action, int requestCode) {
        // The camera intent is sent only after the camera permission is granted; a refusal goes to
        // handleNoCameraPerm.
        requestPermissionIfNeeded(Constants.ACCESS_CAMERA, 4, new IOnPermission() {
            @Override
            public void onAccess() {
                Intent intent = new Intent(action);
                try {
                    // Only photos get a fixed output file. A video capture returns its own URI in
                    // data, and onActivityResult resolves it like a gallery pick.
                    if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                        // The external cache is preferred, with the internal cache as the fallback
                        // when external storage is unavailable and getExternalCacheDir returns
                        // null.
                        File file = File.createTempFile("photo", ".jpg", getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir());
                        cameraPath = file.getAbsolutePath();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, MyUriUtils.getUriFromFile(BaseActivity.this, cameraPath));
                        // The camera app needs write access to the URI in order to fill the file.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    handleGalleryError(e.getMessage());
                }
            }

            @Override
            public void onDenied() {
                handleNoCameraPerm();
            }
        });
    }

    /**
     * Public, because fragments forward their results here. Picked files are copied or resolved to
     * a path first; results carrying a contact, sticker, gallery item or group are handed on as
     * they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras != null) {
            // Setting the class loader lets the bundle read the app's own classes.
            extras.setClassLoader(getClassLoader());
            // Each extra is checked on its own, so one result can carry several of them. These
            // checks run for every request code and result code.
            if (extras.get("contact") instanceof UAContact) dispatchContact((UAContact) extras.get("contact"));
            if (extras.get("sticker") instanceof Sticker) dispatchSticker((Sticker) extras.get("sticker"));
            if (extras.get("gallery item extra") instanceof GalleryItemEntity)
                dispatchGalleryItem((GalleryItemEntity) extras.get("gallery item extra"));
            if (extras.get("edited_group") instanceof GroupEntity) dispatchGroup((GroupEntity) extras.get("edited_group"));
        }
        // Past this point, only picker codes with RESULT_OK continue, and a cancelled pick is
        // dropped without a message.
        if (requestCode < PHOTO_CAMERA || requestCode > PROFILE_GALLERY || resultCode != RESULT_OK) return;
        // Camera photo codes use the cameraPath stored by capture. For example, PHOTO_CAMERA with
        // a stored path calls handlePhoto with that temp file, while a missing path reports
        // NO_CAMERA_FILE.
        if (requestCode == PHOTO_CAMERA || requestCode == WALLPAPER_CAMERA || requestCode == PROFILE_CAMERA) {
            if (cameraPath != null) dispatchFile(requestCode, cameraPath);
            else handleGalleryError("NO_CAMERA_FILE");
        } else if (data == null || data.getData() == null) {
            handleGalleryError("NO_DATA");
        } else {
            // The URI is resolved to a file through a callback, and the dispatch is posted back to
            // the UI thread.
            new UriFileResolver(this).getFile(data.getData(), file -> runOnUiThread(() -> dispatchFile(requestCode, file.getAbsolutePath())));
        }
    }

    private void dispatchFile(int requestCode, String path) {
        // The activity handles the file first, then the registered receiver, and a null receiver
        // is skipped.
        IFileIncoming[] targets = {this, fileIncoming};
        for (IFileIncoming target : targets) {
            if (target == null) continue;
            switch (requestCode) {
                case PHOTO_CAMERA: case PHOTO_GALLERY: case GROUP_AVATAR: target.handlePhoto(path); break;
                case GROUP_BACKGROUND: target.handleGroupBackgroundUpload(path); break;
                case VIDEO_CAMERA: case VIDEO_GALLERY: target.handleVideo(path); break;
                case WALLPAPER_CAMERA: case WALLPAPER_GALLERY: target.handleWallpaper(path); break;
                case FILE: target.handleFile(path); break;
                // The default covers PROFILE_CAMERA and PROFILE_GALLERY, the only codes of the
                // range left.
                default: target.handleGroupGalleryPhoto(path);
            }
        }
    }

    /**
     * Follows the same order as dispatchFile: this activity first, then the registered receiver if
     * there is one.
     */
    private void dispatchContact(UAContact contact) {
        handleGetContactCode(contact);
        if (fileIncoming != null) fileIncoming.handleGetContactCode(contact);
    }

    private void dispatchSticker(Sticker sticker) {
        handleSticker(sticker);
        if (fileIncoming != null) fileIncoming.handleSticker(sticker);
    }

    private void dispatchGalleryItem(GalleryItemEntity item) {
        handleGroupGalleryItemChange(item);
        if (fileIncoming != null) fileIncoming.handleGroupGalleryItemChange(item);
    }

    private void dispatchGroup(GroupEntity group) {
        handleGroupEditCode(group);
        if (fileIncoming != null) fileIncoming.handleGroupEditCode(group);
    }

    // Handlers; screens override the ones they use.

    @Override public void handleFile(String path) {}
    @Override public void handlePhoto(String path) {}
    @Override public void handleVideo(String path) {}
    @Override public void handleWallpaper(String path) {}
    @Override public void handleGetContactCode(UAContact contact) {}
    @Override public void handleSticker(Sticker sticker) {}
    @Override public void handleGroupGalleryPhoto(String path) {}
    @Override public void handleGroupEditCode(GroupEntity entity) {}
    @Override public void handleGroupBackgroundUpload(String path) {}
    @Override public void handleGroupGalleryItemChange(GalleryItemEntity galleryItemEntity) {}
    /**
     * The error is either an exception message or one of the codes NO_CAMERA_FILE and NO_DATA from
     * onActivityResult.
     */
    public void handleGalleryError(String error) {}
    public void handleNoCameraPerm() {}
    public void handleNoGalleryPerm() {}
}
