/*
 * Bundles a phone number and device token with device details that default from the running
 * Android build.
 */
package by.zenvelia.uaround.task.requests

import android.os.Build

data class LoginRequest(
        val phone: String,
        val deviceToken: String,
        val deviceOSName: String = "Android",
        val deviceOSVersion: String = Build.VERSION.RELEASE,
        val deviceModel: String = Build.MODEL,
        val latitude: String = getCoordinate(true),
        val longitude: String = getCoordinate(false),
        val applicationID: String = "YOUR_APPLICATION_ID"
)
