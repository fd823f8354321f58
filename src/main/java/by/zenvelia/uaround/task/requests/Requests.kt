/*
 * Returns the current latitude, or the longitude when the flag is false, as text. The result is
 * the text "null" when BuildConfig.IS_DATING is off or LocationTracker has no location.
 */
package by.zenvelia.uaround.task.requests

import by.zenvelia.uaround.BuildConfig
import by.zenvelia.uaround.services.LocationTracker

fun getCoordinate(latitude: Boolean): String {
    var coordinate = "null"
    if (BuildConfig.IS_DATING) {
        val userLocation = LocationTracker.getInstance().location
        coordinate = if (latitude)
            userLocation?.latitude.toString()
        else
            userLocation?.longitude.toString()
    }
    return coordinate
}
