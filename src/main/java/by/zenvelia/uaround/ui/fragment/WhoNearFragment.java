/*
 * Shows nearby users one at a time, each time the device is shaken. Once location permission is
 * held, init gets the sensor manager and registers with LocationTracker. It then either offers
 * location settings or asks the server for users near the current position, and every later
 * location update asks again. Results replace mUsers without the signed-in profile, are sorted
 * farthest first, and start shake detection if any remain. Each shake shows the last, nearest
 * entry and refetches when the list empties; onPause halts detection and pending restarts, and
 * onStop drops the location callback.
 */
package by.zenvelia.uaround.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import by.zenvelia.uaround.R;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.WebImage;
import by.zenvelia.uaround.entity.WhoNearProfile;
import by.zenvelia.uaround.interfaces.IOnLocation;
import by.zenvelia.uaround.observer.Observers;
import by.zenvelia.uaround.observer.messages.TimerTrigger;
import by.zenvelia.uaround.services.LocationTracker;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.UserResponse;
import by.zenvelia.uaround.ui.activity.ProfileActivity;
import by.zenvelia.uaround.utils.Constants;
import by.zenvelia.uaround.utils.Utils;

import com.bumptech.glide.Glide;
import com.squareup.seismic.ShakeDetector;

import dagger.android.support.AndroidSupportInjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class WhoNearFragment extends Fragment implements ShakeDetector.Listener, IOnLocation, View.OnClickListener {

    @Inject
    ProfileHelper profileHelper;

    /**
     * Bound to the main looper; it runs the delayed shake-detector restart, and onPause clears it.
     */
    private Handler mHandler;
    /**
     * Stays null until init runs; onUsersReady hands it to the detector, and the delayed restart
     * in hearShake checks it for null.
     */
    private SensorManager mSensorManager;

    private ShakeDetector mShakeDetector;

    private TextView mBottomText;
    private TextView mUserName;
    private TextView mUserAge;
    private TextView mUserDistance;
    private AppCompatImageView mUserAvatar;
    private Button gpsSettings;

    /**
     * Candidates sorted farthest first and consumed from the end by hearShake; when empty, start
     * refetches instead of reusing them.
     */
    private List<WhoNearProfile> mUsers;

    /**
     * The profile on screen; null until the first shake that finds a user, and viewProfile does
     * nothing while it is null.
     */
    private WhoNearProfile currentProfile;

    public WhoNearFragment() {
        mUsers = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fills profileHelper, which viewProfile and requestProfilesFromServer depend on.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Sends a TimerTrigger tagged with this fragment's name to observers on every attach.
        Observers.Companion.timerTriggerFired(new TimerTrigger("WhoNearFragment"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.activity_who_near, container, false);

        // Registers this fragment as the shake listener, so hearShake fires, but detection stays
        // off until onUsersReady finds users.
        mShakeDetector = new ShakeDetector(this);

        mBottomText = result.findViewById(R.id.tv_bottom);
        mUserAvatar = result.findViewById(R.id.avatar);
        mUserName = result.findViewById(R.id.tv_user_name);
        mUserAge = result.findViewById(R.id.tv_user_age);
        mUserDistance = result.findViewById(R.id.tv_user_distance);

        mUserAvatar.setOnClickListener(view -> viewProfile());

        gpsSettings = result.findViewById(R.id.btn_settings);
        gpsSettings.setOnClickListener(this);

        return result;
    }

    private void viewProfile() {
        if (currentProfile == null) {
            return;
        }

        ProfileActivity.Companion.startActivityWithID(getContext(), profileHelper, currentProfile.getObjectID());
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 matches the location request made in onStart. In either case a full grant runs
        // init at once, while a refusal only shows a toast.
        switch (requestCode) {
            case 2:
                if (isUserAllowed(grantResults)) {
                    init();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_location_acess), Toast.LENGTH_LONG).show();
                }
                return;
            case 7:
                if (isUserAllowed(grantResults)) {
                    init();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_sensor_acess), Toast.LENGTH_LONG).show();
                }
                return;
            default:
                // Ignore all other requests.
        }
    }

    private void init() {
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        LocationTracker locationTracker = LocationTracker.getInstance();
        locationTracker.setIOnLocation(this);

        // With GPS off, no request is made and the settings button is offered; returning to the
        // fragment runs onResume, and so start, again.
        if (!locationTracker.isGPSActive()) {
            gpsSettings.setVisibility(View.VISIBLE);
            mBottomText.setText(R.string.no_gps);
        } else {
            gpsSettings.setVisibility(View.GONE);
            mBottomText.setText(R.string.can_shake);

            // No fix yet means no request here; the request comes later through onNewLocation,
            // since this fragment is now the tracker's listener.
            Location currentLocation = locationTracker.getLocation();
            if (currentLocation != null) {
                requestProfilesFromServer(currentLocation);
            }
        }
    }

    /**
     * Keeps a non-empty list across pause and resume and only restarts shake detection; an empty
     * list goes through init to fetch anew.
     */
    private void start() {
        if (mUsers.isEmpty()) {
            init();
        } else {
            onUsersReady();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // From API 23 location is a runtime permission; if missing, it is requested with code 2
        // and onRequestPermissionsResult runs init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isPermissionGranted = (ContextCompat
                    .checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);
            if (!isPermissionGranted) {
                requestPermissions(Constants.ACCESS_COARSE_LOCATION, 2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Below API 23 the permission was granted at install, so start runs unconditionally.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A null token removes every pending callback, including the delayed detector restart, so
        // detection cannot resume while paused.
        mHandler.removeCallbacksAndMessages(null);

        mShakeDetector.stop();
    }

    @Override
    public void onStop() {
        super.onStop();

        LocationTracker locationTracker = LocationTracker.getInstance();
        // Stops onNewLocation calls while the fragment is not visible; init registers it again.
        locationTracker.setIOnLocation(null);
    }

    private void onUsersReady() {
        // Descending distance: distances 5, 1 and 3 become 5, 3, 1, so the first shake shows the
        // user at distance 1.
        Collections.sort(mUsers, new WhoNearComparator());

        if (mUsers.size() > 0) {
            mShakeDetector.start(mSensorManager);
        } else {
            mBottomText.setText(getContext().getString(R.string.nobody_near));
        }
    }

    @Override
    public void hearShake() {
        // Detection is stopped and restarted 1000 ms later so one physical shake is not reported
        // several times.
        mShakeDetector.stop();

        mHandler.postDelayed(() -> {
            if (mSensorManager != null) {
                mShakeDetector.start(mSensorManager);
            }

        }, 1_000);

        if (getContext() != null) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(300);
            }
        }

        mBottomText.setText(R.string.can_shake_again);
        // The prompt is updated even with nothing to show.
        if (mUsers.size() < 1) {
            return;
        }

        // Taking the last element gives the nearest remaining user, and removing it makes the next
        // shake show the next nearest.
        currentProfile = mUsers.get(mUsers.size() - 1);
        mUsers.remove(currentProfile);

        // Once the list empties, a new server request refills it in the background.
        if (mUsers.size() < 1) {
            Location currentLocation = LocationTracker.getInstance().getLocation();
            if (currentLocation != null) {
                requestProfilesFromServer(currentLocation);
            }
        }

        if (currentProfile != null) {
            mUserAvatar.setVisibility(View.VISIBLE);

            // Loads the 500-size variant of the avatar, cropped to a circle, with a placeholder
            // while loading.
            Glide.with(mUserAvatar)
                    .load(currentProfile.getWebImage().getUrl(WebImage.RESIZE_VALUE.VALUE500))
                    .optionalCircleCrop()
                    .placeholder(R.drawable.no_av_contacts)
                    .into(mUserAvatar);

            mUserName.setText(currentProfile.getName());
            mUserAge.setText(currentProfile.getAgeAsText());
            mUserDistance.setText(Utils.getFormattedDistance(currentProfile.distance));
        }
    }

    /**
     * ANDs every result, so one denied permission makes the whole request count as refused.
     */
    private boolean isUserAllowed(@NonNull int[] grantResults) {
        boolean isUserAllowed = true;
        for (int i = 0; i < grantResults.length; i++) {
            isUserAllowed &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }

        return isUserAllowed;
    }

    private void enableGps() {
        Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
        intent.putExtra("enabled", true);
        getActivity().sendBroadcast(intent);
    }

    private void disableGps() {
        Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
        intent.putExtra("enabled", false);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onNewLocation(Location location) {
        if (location != null) {
            requestProfilesFromServer(location);
        }
    }

    /**
     * A response without user data leaves mUsers and the screen unchanged, and errors are ignored,
     * so a failed request shows nothing new.
     */
    private void requestProfilesFromServer(@NonNull Location location) {
        profileHelper.getUsersNear(location, new Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                if (response.getUsers() == null || response.getUsers().getData() == null) {
                    return;
                }

                // The new response replaces the old list rather than adding to it.
                mUsers.clear();
                for (int i = 0; i < response.getUsers().getData().size(); i++) {
                    WhoNearProfile profile = new WhoNearProfile(response.getUsers().getData().get(i));
                    try {
                        // Skips the signed-in user; a profile whose check throws, for example one
                        // without an ID, is logged and left out.
                        if (!profile.getObjectID().equals(profileHelper.getCurrentProfileId())) {
                            mUsers.add(profile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sorts the new list and starts shake detection, or shows the nobody-near text
                // when nothing is left.
                onUsersReady();
            }

            @Override
            public void onError(@NotNull ExceptionWrapper error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings:
                try {
                    // Opens the system location settings; the catch covers a device with no
                    // activity for that intent.
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.shaker_image:
                hearShake();
                break;
        }
    }

    /**
     * Orders profiles by descending distance, so the nearest users end up at the end of the list.
     */
    private static class WhoNearComparator implements Comparator<WhoNearProfile> {

        @Override
        public int compare(WhoNearProfile o1, WhoNearProfile o2) {
            return Double.compare(o2.distance, o1.distance);
        }
    }
}
