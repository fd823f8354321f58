/*
 * Startup screen that routes the user once Firebase Remote Config has been fetched and activated.
 * Fetch completion starts a background thread that waits two seconds, then opens registration, the
 * profile-created step, a chat or the main screen, depending on the stored profile and the
 * launching intent. createIntent builds the notification intent, attaching a contact and the
 * "notification_e" flag that onCreate checks.
 */
package by.zenvelia.uaround.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.EmptyProfileException;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.StoredProfileFinder;
import by.zenvelia.uaround.entity.contacts.UAContact;
import by.zenvelia.uaround.flawor.VersionControllerKt;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class SplashActivity extends AppCompatActivity {
    @Inject
    ProfileHelper profileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        Thread thread = new Thread(() -> {
                            try {
                                // An interrupted sleep is only printed, and routing continues at
                                // once.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // A missing user goes to registration, and a user who is not ready
                            // goes to VersionControllerKt.onProfileCreated; only a ready user can
                            // reach a chat or the main screen.
                            if (!profileHelper.userExist())
                                RegistrationActivity.startActivity(getContext());
                            else if (!profileHelper.userReady())
                                VersionControllerKt.onProfileCreated(getContext());
                            else {
                                UAContact uaContact = (UAContact) getIntent().getSerializableExtra("contact");
                                // The chat opens only when the notification flag and a contact
                                // extra are both present; otherwise the main screen opens.
                                if (getIntent().getBooleanExtra("notification_e", false) && uaContact != null)
                                    ChatActivity.startActivityToFront(getContext(), uaContact);
                                else
                                    MainActivity.startActivity(getContext());
                            }
                        });
                        thread.start();
                    }
                });
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK starts the splash in a fresh task with earlier activities
        // removed, and NO_HISTORY keeps it off the back stack once left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The contact is looked up among stored profiles by the message's object id; when the lookup
     * throws EmptyProfileException or finds nothing, a minimal contact is built from the message's
     * name, object id and image URL.
     */
    public static Intent createIntent(Context context, MessageUAround messageUAround, ProfileHelper helper) {
        Intent intent = new Intent(context, SplashActivity.class);
        UAContact uaContact=null;
        try {
            uaContact = new StoredProfileFinder(messageUAround.getObjectID(),
                    helper.getCurrentProfileId()).findProfile();
        } catch (EmptyProfileException e) {
            e.printStackTrace();
        }
        if (uaContact==null){
            UAContact messageContact = new UAContact();
            messageContact.setName(messageUAround.getName());
            messageContact.setObjectID(messageUAround.getObjectID());
            messageContact.setAvatar(messageUAround.getImage().getUrl());
            intent.putExtra("contact", messageContact);
        } else {
            intent.putExtra("contact", uaContact);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notification_e", true);
        return intent;
    }

    /**
     * Used inside the anonymous listener and lambda, where this would refer to the listener rather
     * than the activity.
     */
    private Context getContext() {
        return SplashActivity.this;
    }
}
