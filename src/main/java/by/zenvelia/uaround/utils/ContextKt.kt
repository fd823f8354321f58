/*
 * Context helpers that animate a ConstraintLayout to another layout's constraints, read a
 * dimension as whole pixels, and open the system notification, app or date settings screens. They
 * also create a notification channel on Android 8.0 and later.
 */
@file:JvmName("ContextKt")

package by.zenvelia.uaround.utils

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.transition.TransitionManager

import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

fun Context.animateLayout(layout: ConstraintLayout, @LayoutRes to: Int) {
    val tempLayout = ConstraintSet()
    // Only the constraints are copied from the layout resource; the views in the target layout
    // stay the same.
    tempLayout.clone(this,to)

    // The transition has to begin before applyTo so that the constraint change is captured and
    // animated. On API 18 and lower, the change is applied without animation.
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) TransitionManager.beginDelayedTransition(layout)

    tempLayout.applyTo(layout)
}

/** Call form with the context as first argument. */
@JvmName("animateLayoutWith")
fun animateLayout(context: Context, layout: ConstraintLayout, @LayoutRes to: Int) = context.animateLayout(layout, to)

/**
 * getDimension already converts to pixels, and toInt truncates, so 12.7px becomes 12.
 */
fun Context.fromDPToPX(@DimenRes res: Int) = resources.getDimension(res).toInt()

fun Context.goPushSettings() {
    val intent = Intent()
    when {
        // API 26 and above use the package extra key. API 21–25 use the app_package and app_uid
        // extras. Older versions open the app details screen instead.
        Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 -> {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        else -> {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + this.packageName)
        }
    }

    this.startActivity(intent)
}

/**
 * The channel id is name, returned for the notification builder. Re-creating an existing id keeps
 * the user's importance, so highImportance only applies on first creation.
 */
@TargetApi(26)
@Synchronized fun createNotificationChannel(context: Context, highImportance: Boolean, name: String): String {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    val importance = if(highImportance) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_LOW
    val notificationChannel = NotificationChannel(name, "Uaround", importance)
    notificationChannel.description = "Notification settings Uaround"
    notificationChannel.lightColor = Color.RED
    notificationChannel.enableLights(true)
    notificationChannel.enableVibration(true)
    // If the service is not a NotificationManager, the cast gives null and no channel is created.
    // The name is still returned.
    notificationManager?.createNotificationChannel(notificationChannel)
    return name
}

fun Context.goTimeSettings() {
    this.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
}
