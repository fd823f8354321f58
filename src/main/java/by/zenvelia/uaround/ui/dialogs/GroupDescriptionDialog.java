/*
 * Dialog describing a group. onCreate sizes the window to full width and 70 percent of screen
 * height, loads the background, group image and admin avatar with Glide, and fills the text fields
 * from the GroupEntity. Between onStart and onStop it subscribes to profile trigger events and
 * reloads the admin avatar when an event's id matches the group's admin profile. The subscription
 * container is created in onStart and disposed in onStop, so each start gets a fresh one.
 */
package by.zenvelia.uaround.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.GroupEntity;
import by.zenvelia.uaround.entity.StoredProfileFinder;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.observer.messages.ProfileTrigger;
import by.zenvelia.uaround.ui.activity.ProfileActivity;
import by.zenvelia.uaround.ui.dialog.SpaceDialog;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class GroupDescriptionDialog extends SpaceDialog {
    private GroupEntity groupEntity;
    private ProfileHelper profileHelper;
    /**
     * Null while the dialog is stopped; it is created in onStart, then disposed and cleared in
     * onStop.
     */
    private CompositeDisposable subscriptions;

    public GroupDescriptionDialog(Context context, GroupEntity groupEntity, ProfileHelper profileHelper) {
        super(context);
        this.groupEntity = groupEntity;
        this.profileHelper = profileHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.group_description_dialog);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Multiplying before dividing keeps integer precision: a 1080 by 2340 screen gives a 1080
        // by 1638 window, while 7 / 10 alone would be zero.
        getWindow().setLayout(screenWidth, screenHeight * 7 / 10);
        this.setCoordinates();
        AppCompatImageView admin_avatar = findViewById(R.id.admin_avatar);
        Glide.with(findViewById(R.id.background)).load(groupEntity.getBackgroundImage().getUrl(WebImage.RESIZE_VALUE.VALUE1024)).optionalCenterCrop().into((ImageView) findViewById(R.id.background));
        Glide.with(findViewById(R.id.img_group)).load(groupEntity.getGroupImage().getUrl(WebImage.RESIZE_VALUE.VALUE200)).optionalCircleCrop().into((ImageView) findViewById(R.id.img_group));
        admin_avatar.setOnClickListener(v -> {
            try {
                // If the group has no profile, the exception is caught and printed, and nothing
                // opens.
                ProfileActivity.Companion.startActivityWithID(getContext(), profileHelper, groupEntity.getProfile().getObjectID());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        Log.d("ggghhh", "cr - " + groupEntity.getCreated());
        Log.d("ggghhh", "m - " + groupEntity.getModifyed());
        ((TextView) findViewById(R.id.admin_name)).setText(groupEntity.getProfile() != null ? groupEntity.getProfile().getName() : "");
        ((TextView) findViewById(R.id.group_name)).setText(groupEntity.getName());
        ((TextView) findViewById(R.id.creation_time)).setText(groupEntity.getCreatedAsText());
        ((TextView) findViewById(R.id.web)).setText(groupEntity.getWebsite());
        ((TextView) findViewById(R.id.phone)).setText(groupEntity.getPhone());
        ((TextView) findViewById(R.id.group_id)).setText(String.valueOf(groupEntity.getID()));
        ((TextView) findViewById(R.id.tags)).setText(groupEntity.getTagsAsText());
        ((TextView) findViewById(R.id.group_description)).setText(groupEntity.getDescription());
        ((TextView) findViewById(R.id.tv_count)).setText(String.valueOf(groupEntity.getFollowers()));

        // The contact button only closes the dialog.
        findViewById(R.id.contact_me_btn).setOnClickListener(v -> {
            this.dismiss();
        });

        // Without an admin profile no avatar is loaded into admin_avatar.
        if (groupEntity.getProfile() != null) {
            try {

                // A locally stored contact for the admin, looked up with the current profile id,
                // takes priority. If none is found or the lookup throws, the avatar from the group
                // profile's web image is used.
                UAContact contact = new StoredProfileFinder(groupEntity.getProfile().getObjectID(), profileHelper.getCurrentProfileId()).findProfile();
                if (contact != null) {
                    Glide.with(admin_avatar).load(WebImage.resize(contact.getAvatar(), WebImage.RESIZE_VALUE.VALUE200)).optionalCircleCrop().into(admin_avatar);
                } else {
                    Glide.with(admin_avatar).load(groupEntity.getProfile().getWebImage().getUrl(WebImage.RESIZE_VALUE.VALUE200)).optionalCircleCrop().into(admin_avatar);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Glide.with(admin_avatar).load(groupEntity.getProfile().getWebImage().getUrl(WebImage.RESIZE_VALUE.VALUE200)).optionalCircleCrop().into(admin_avatar);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a stop this field is null, because onStop clears it. A disposed
        // CompositeDisposable would immediately dispose anything added to it, so a new one is
        // needed.
        if (subscriptions == null) subscriptions = new CompositeDisposable();
        subscriptions.add(Observers.Companion.getProfileTrigger().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ProfileTrigger>() {
            @Override
            public void accept(ProfileTrigger profileTrigger) throws Exception {
                try {
                    if (profileTrigger == null) return;
                    // Triggers for other profiles are ignored; a missing group profile throws here
                    // and is caught below.
                    if (profileTrigger.getId().equals(groupEntity.getProfile().getObjectID())) {
                        UAContact contact = new StoredProfileFinder(groupEntity.getProfile().getObjectID(), profileHelper.getCurrentProfileId()).findProfile();
                        // When no stored contact is found, the current avatar is left as it is.
                        if (contact != null) {
                            AppCompatImageView admin_avatar = findViewById(R.id.admin_avatar);
                            Glide.with(admin_avatar).load(WebImage.resize(contact.getAvatar(), WebImage.RESIZE_VALUE.VALUE200)).optionalCircleCrop().into(admin_avatar);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (subscriptions != null) {
            // Disposing stops avatar updates while the dialog is not started.
            subscriptions.dispose();
            subscriptions = null;
        }
    }

    @Override
    public void setCoordinates() {

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Sets top and start gravity with a zero horizontal offset on the window's layout
        // parameters object.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
    }
}
