/*
 * One shared tracker is created by the first getInstance call. start registers it with every
 * enabled provider, GPS and network, with callbacks on the main looper, and remembers the
 * ProfileHelper. stop unregisters it and forgets the helper, but keeps the last fix. Each fix is
 * stored before it reaches the IOnLocation listener, and is then uploaded while a user exists.
 */
package by.zenvelia.uaround.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.interfaces.IOnLocation;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.Utils;

/**
 * Follows the device location through Android's LocationManager while started. Each fix goes to
 * the listener (who-is-near) and to the server as the user's location.
 */
public class LocationTracker implements LocationListener {

    /**
     * Android's minimum gap between two updates from one provider: one minute.
     */
    private static final long MIN_TIME_MS = 60000;
    /**
     * Minimum movement, in metres, before a provider reports a new fix.
     */
    private static final float MIN_DISTANCE_M = 100;

    private static LocationTracker instance;

    private final LocationManager locationManager;
    private Location location;
    private IOnLocation iOnLocation;
    private ProfileHelper profileHelper;

    private LocationTracker() {
        // getSystemService may return null, so isGPSActive, start and stop each check
        // locationManager first.
        locationManager = (LocationManager) UaroundApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationTracker getInstance() {
        if (instance == null) instance = new LocationTracker();
        return instance;
    }

    /**
     * The latest fix, or the last known one before the first fix; null when there is none.
     */
    public Location getLocation() {
        // Until the first fix, each call asks Utils again. After that the stored fix is returned,
        // even after stop.
        return location != null ? location : Utils.getLastKnownLocation(UaroundApplication.getInstance());
    }

    /**
     * Checks only the GPS provider. A location from the network provider alone still gives false
     * here.
     */
    public boolean isGPSActive() {
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setIOnLocation(IOnLocation iOnLocation) {
        this.iOnLocation = iOnLocation;
    }

    /**
     * Needs the location permission; without it nothing is tracked.
     */
    public void start(ProfileHelper profileHelper) {
        this.profileHelper = profileHelper;
        if (locationManager == null) return;
        // Each enabled provider gets its own registration with this listener, so fixes from both
        // arrive here and the newest from either is kept. A provider that is off at this point is
        // not registered later, because onProviderEnabled does nothing.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider))
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // A SecurityException (no permission) or an IllegalArgumentException skips only
                // that provider, and the loop moves on to the next one.
                UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "LOCATION", "cannot track " + provider + ": " + e.getMessage());
            }
        }
    }

    public void stop() {
        // removeUpdates drops this listener's registrations for both providers at once.
        if (locationManager != null) locationManager.removeUpdates(this);
        // With the helper cleared, a fix still on its way is not uploaded. The IOnLocation
        // listener stays set.
        profileHelper = null;
    }

    @Override
    public void onLocationChanged(@NonNull Location newLocation) {
        location = newLocation;
        if (iOnLocation != null) iOnLocation.onNewLocation(newLocation);
        // No upload while logged out. Success needs no action, and a failed upload is logged and
        // not retried.
        if (profileHelper != null && profileHelper.userExist())
            profileHelper.setLocation(newLocation, new Callback<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse result) {
                }

                @Override
                public void onError(@NonNull ExceptionWrapper throwable) {
                    UaroundApplication.LOG(Enums.LOG_TYPE.DEFAULT, "LOCATION", "location not sent: " + throwable.getMsg());
                }
            });
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }
}
