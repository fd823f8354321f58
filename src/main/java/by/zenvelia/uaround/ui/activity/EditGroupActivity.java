/*
 * Lets the user create or edit their own group: a name, website, phone, description, comma- or
 * hash-separated tags, an avatar and a background image. onCreate loads the current group from
 * ProfileHelper and then takes one of two paths. An existing group of type MINE is re-checked
 * against the account and its values are shown in the form. Any other group leads to a temporary
 * group request and a fresh MINE entity. Uploads from the gallery update editedGroup as they
 * finish, the menu action sends the form through createGroup, and finish() returns editedGroup to
 * the calling fragment under the "edited_group" extra.
 */
package by.zenvelia.uaround.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.beans.Avatar;
import by.zenvelia.uaround.db.beans.DataKt;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.GroupEntity;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.requests.Group;
import by.zenvelia.uaround.task.requests.GroupRequest;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.task.responses.CreateGroupResponse;
import by.zenvelia.uaround.task.responses.UploadResponse;
import by.zenvelia.uaround.ui.activity.abstr.BaseActivity;
import by.zenvelia.uaround.ui.adapter.chat.ChatHoldersKt;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.Utils;
import by.zenvelia.uaround.view.edit_profile.ViewName;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import dagger.android.AndroidInjection;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class EditGroupActivity extends BaseActivity implements View.OnClickListener {
    protected @Inject
    ProfileHelper profileHelper;
    /**
     * Both image views double as click targets: setListeners routes their taps to onClick, which
     * opens the gallery with a request code per image.
     */
    private AppCompatImageView groupImage;
    private AppCompatImageView backgroundImage;
    private ViewName etGroupName;
    private ViewName etWebSite;
    private ViewName etPhoneNumber;
    private EditText etAboutGroup;
    private EditText etTags;
    /**
     * Reused on every submit; it is cleared before tokenizing, so a second attempt does not append
     * to the first attempt's tags.
     */
    private ArrayList<String> tags = new ArrayList<>();
    private ProgressDialog pDialog;
    /**
     * The group the form edits and returns. It stays null only when getMyGroup throws, and
     * finish() checks for that case.
     */
    private GroupEntity editedGroup;
    /**
     * These four strings are captured when the form is submitted, so the createGroup callback
     * writes exactly the values that were sent.
     */
    private String website;
    private String description;
    private String name;
    private String phone;
    /**
     * Result code sent back by finish(). The default RESULT_OK is used if neither branch in
     * onCreate runs.
     */
    private int resultCode = RESULT_OK;

    /**
     * Starts the editor with request code 228, which matches the result code onCreate picks for an
     * existing group. The activity itself reloads the group from profileHelper rather than reading
     * the extra.
     */
    public static void startActivityEditGroup(Fragment fragment, GroupEntity group) {
        Intent intent = new Intent(fragment.getContext(), EditGroupActivity.class);
        intent.putExtra("edited_group", group);
        fragment.startActivityForResult(intent, 228);
    }

    public static void startActivity(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), EditGroupActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so profileHelper is set before anything in this
        // method uses it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);

        groupImage = findViewById(R.id.iv_add_group_image);
        etGroupName = findViewById(R.id.et_group_name);
        etWebSite = findViewById(R.id.et_web_site);
        etAboutGroup = findViewById(R.id.et_about_group);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etTags = findViewById(R.id.et_tags);
        backgroundImage = findViewById(R.id.iv_add_back_image);

        // If the stored group can't be read, the user is sent to re-login. The early return skips
        // the listeners, and finish() sends no result because editedGroup is still null.
        try {
            editedGroup = profileHelper.getMyGroup();
        } catch (Exception e) {
            relogin();
            finish();
            return;
        }
        // Result code 228 marks an edit of an existing own group and 233 marks a new one. In the
        // create branch init() is never called, so the form starts empty.
        if (editedGroup.getGroupType() == Enums.GROUP_TYPE.MINE) {
            resultCode = 228;
            checkAuthGroupSettings();
        } else {
            resultCode = 233;
            // Success and failure both replace editedGroup with a blank MINE entity, so creation
            // can go on even if the temporary group request fails.
            profileHelper.createTempGroup(new Callback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse data) {
                    editedGroup = new GroupEntity(Enums.GROUP_TYPE.MINE);
                }

                @Override
                public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                    editedGroup = new GroupEntity(Enums.GROUP_TYPE.MINE);
                }
            });
        }


        setListeners();
    }

    /**
     * Fills the form from editedGroup. It runs only after checkAuthGroupSettings has finished.
     * Both images are decoded at 200dp square with an optional circle crop; the avatar uses the
     * 200 size URL and the background uses the 320 one.
     */
    private void init() {
        etGroupName.setText(editedGroup.getName());
        etWebSite.setText(editedGroup.getWebsite());
        etAboutGroup.setText(editedGroup.getDescription());
        etPhoneNumber.setText(editedGroup.getPhone());
        etTags.setText(editedGroup.getTagsAsText());
        Glide.with(groupImage)
                .load(editedGroup.getGroupImage().getUrl(WebImage.RESIZE_VALUE.VALUE200))
                .override(ChatHoldersKt.dpToPx(200), ChatHoldersKt.dpToPx(200))
                .optionalCircleCrop()
                .into(groupImage);
        Glide.with(backgroundImage)
                .load(editedGroup.getBackgroundImage().getUrl(WebImage.RESIZE_VALUE.VALUE320))
                .override(ChatHoldersKt.dpToPx(200), ChatHoldersKt.dpToPx(200))
                .optionalCircleCrop()
                .into(backgroundImage);
        etTags.setText(editedGroup.getTagsAsText());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inflated menu holds the group_create action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.activity_create_group_menu, menu);
        return true;

    }

    private void setListeners() {
        groupImage.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.group_create:
                // Submission needs three things first: a valid name, a non-empty background image
                // and a non-empty group image. Both images come only from the upload callbacks
                // below.
                if (!etGroupName.isDataValid() || editedGroup.getBackgroundImage() == null || editedGroup.getBackgroundImage().isEmpty() || editedGroup.getGroupImage() == null || editedGroup.getGroupImage().isEmpty()) {
                    Toast.makeText(this, getString(R.string.fill_group), Toast.LENGTH_LONG).show();
                } else if (!etWebSite.isDataValid() || etWebSite.getText() == null || Patterns.WEB_URL.matcher(etWebSite.getText()).matches()) {
                    if (!etPhoneNumber.isDataValid() || etPhoneNumber.getText() == null || Patterns.PHONE.matcher(etPhoneNumber.getText()).matches()) {
                        name = etGroupName.getText().toString();
                        website = etWebSite.getText().toString();
                        description = etAboutGroup.getText().toString();
                        phone = etPhoneNumber.getText().toString();
                        tags.clear();
                        // Both ',' and '#' act as delimiters and empty tokens are dropped, but
                        // spaces are kept. For example, "#music,#art" gives ["music", "art"],
                        // while "#a, #b" gives ["a", " b"].
                        StringTokenizer st = new StringTokenizer(etTags.getText().toString(), ",#");
                        while (st.hasMoreTokens()) {
                            tags.add(st.nextToken());
                        }
                        pDialog = new ProgressDialog(this);
                        pDialog.setMessage(getString(R.string.creating_group));
                        pDialog.show();
                        profileHelper.createGroup(new GroupRequest(new Group(name, description, website, phone, tags)), new Callback<CreateGroupResponse>() {
                            @Override
                            public void onSuccess(CreateGroupResponse data) {
                                pDialog.dismiss();
                                // A null ID from the server is stored as 0. The local entity is
                                // then updated and saved through setMyGroup before finish() hands
                                // it back.
                                editedGroup.setID(data.getID() != null ? data.getID().intValue() : 0);
                                editedGroup.setName(name);
                                editedGroup.setDescription(description);
                                editedGroup.setWebsite(website);
                                editedGroup.setPhone(phone);
                                editedGroup.setTags(tags);
                                profileHelper.setMyGroup(editedGroup);
                                finish();
                            }

                            @Override
                            public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                                // On failure the dialog closes and the form stays open with its
                                // input, so the user can submit again.
                                exceptionWrapper.printStackTrace();
                                pDialog.dismiss();
                            }
                        });
                    } else {
                        Toast.makeText(this, getString(R.string.fill_group_phone), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.fill_group_web), Toast.LENGTH_LONG).show();
                }
                return super.onOptionsItemSelected(item);

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handlePhoto(String path) {
        File file = new File(path);
        profileHelper.postPhotoToGroupAvatar(
                new ProgressDialog(getContext()), file, new Callback<UploadResponse>() {
                    @Override
                    public void onSuccess(UploadResponse data) {
                        String url = null;
                        Avatar avatar = data.getAvatar();
                        if (avatar != null) {
                            // The URL joins host, "/", dirname, filename, "." and extension, with
                            // no separator added between dirname and filename. For example, host
                            // "h", dirname "d/", filename "f" and extension "jpg" give "h/d/f.jpg"
                            // before checkHTTPS runs.
                            url = Utils.checkHTTPS(avatar.getHost() + "/" + avatar.getDirname() + avatar.getFilename() + "." + avatar.getExtension());
                            if (editedGroup != null)
                                editedGroup.setGroupImage(DataKt.toWebImage(avatar));
                        }
                        // This load runs even when the response had no avatar, in which case url
                        // is still null.
                        Glide.with(groupImage)
                                .load(url)
                                .override(ChatHoldersKt.dpToPx(200), ChatHoldersKt.dpToPx(200))
                                .optionalCircleCrop()
                                .into(groupImage);
                    }

                    @Override
                    public void onError(@NotNull ExceptionWrapper exceptionWrapper) {

                    }
                }
        );

    }

    @Override
    public void handleGroupBackgroundUpload(String path) {
        File file = new File(path);
        profileHelper.postPhotoToGroupBg(
                new ProgressDialog(getContext()), file, new Callback<UploadResponse>() {
                    @Override
                    public void onSuccess(UploadResponse data) {
                        Avatar background = data.getBackground();
                        if (background != null) {
                            if (editedGroup != null) {
                                editedGroup.setBackgroundImage(DataKt.toWebImage(background));
                                Glide.with(backgroundImage)
                                        .load(editedGroup.getBackgroundImage().getUrl(WebImage.RESIZE_VALUE.VALUE320))
                                        .override(ChatHoldersKt.dpToPx(200), ChatHoldersKt.dpToPx(200))
                                        .optionalCircleCrop()
                                        .into(backgroundImage);
                            }
                        }
                    }

                    @Override
                    public void onError(@NotNull ExceptionWrapper exceptionWrapper) {

                    }
                }
        );

    }


    @Override
    public void onClick(View v) {
        // Each image has its own request code, so the BaseActivity result handling can send the
        // picked file to handlePhoto or to handleGroupBackgroundUpload.
        switch (v.getId()) {
            case R.id.iv_add_group_image:
                // Distinct request codes keep the avatar pick apart from the background pick.
                attachGalleryPhoto(GROUP_AVATAR);
                break;
            case R.id.iv_add_back_image:
                attachGalleryPhoto(GROUP_BACKGROUND);
                break;

            case R.id.tv_up_to_pro:
                // Opens UpGroupActivity without asking for a result. There is no break, but this
                // is the last case.
                startActivity(new Intent(this, UpGroupActivity.class));
        }


    }

    /**
     * Refreshes the account and then fills the form. A blocking progress dialog stays up until the
     * callback runs, and every branch hides it.
     */
    private void checkAuthGroupSettings() {
        showProgressDialog(false);
        profileHelper.getAccount(2, new Callback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                hideProgressDialog();
                // The group is read again after a successful account refresh, so the form shows
                // the server's current values, not the copy loaded in onCreate.
                editedGroup = profileHelper.getMyGroup();
                init();

            }

            @Override
            public void onError(@NotNull ExceptionWrapper exceptionWrapper) {
                Log.d("PPP", exceptionWrapper.toString());
                // Codes 401, 403 and 801 send the user to SplashActivity to sign in again. Any
                // other error falls back to filling the form from the group loaded in onCreate.
                switch (exceptionWrapper.getCode()) {
                    case 401:// no auth
                    case 403:// token forbidden
                    case 801:// no auth
                        hideProgressDialog();
                        Toast.makeText(EditGroupActivity.this, getString(R.string.no_auth), Toast.LENGTH_LONG).show();
                        SplashActivity.startActivity(EditGroupActivity.this);
                        break;
                    default:
                        hideProgressDialog();
                        init();
                        break;
                }
            }
        });
    }

    @Override
    public void finish() {
        if (editedGroup != null) {
            Intent intent = new Intent();
            intent.putExtra("edited_group", editedGroup);
            setResult(resultCode, intent);
        }
        super.finish();
    }
}
