/*
 * Callback that receives each new device location fix, for example from LocationTracker.
 */
package by.zenvelia.uaround.interfaces;

import android.location.Location;

public interface IOnLocation {
    void onNewLocation(Location location);
}
