/*
 * Unrelated static helpers: location and network checks, age and Russian plural math, session
 * teardown, receipt JSON, URL and intent launching, keyboard hiding and number formatting. Session
 * teardown has two entry points. noAuth drops the user at once, while logout asks the server first
 * and drops the user whatever the answer is. Several helpers read the application singleton
 * instead of taking a context.
 */
package by.zenvelia.uaround.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.task.Callback;
import by.zenvelia.uaround.task.ExceptionWrapper;
import by.zenvelia.uaround.task.responses.BaseResponse;
import by.zenvelia.uaround.ui.activity.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

public class Utils {

    /** The most precise last fix of the enabled providers, or null (also without permission). */
    @Nullable
    public static Location getLastKnownLocation(Context context) {
        // The application context keeps the system service lookup free of any Activity.
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        try {
            // Only enabled providers are asked, and each may have no stored fix and return null.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // Accuracy is a radius in meters, so the smaller value wins: a 20 m network fix
                // beats a 50 m GPS fix.
                if (l != null && (best == null || l.getAccuracy() < best.getAccuracy())) best = l;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return best;
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** Full years from birth until today. */
    public static int calculateAge(Calendar birth) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // This handles a birthday not yet reached this year. Born on day 200 and checked on day
        // 150 of a year 30 years later gives 30, then 29.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    /** Russian plural form for number: 1, 21 -> one; 2-4, 22 -> few; 0, 5-20, 25 -> many. */
    public static String russianNumberPostfixText(int number, @StringRes int one, @StringRes int few, @StringRes int many) {
        int n = Math.abs(number) % 100, last = n % 10;
        // The teens take the many form whatever their last digit. 112 gives n = 12, so many; 104
        // gives n = 4, so few. Negative numbers use their absolute value.
        int res = (n >= 11 && n <= 14) ? many : last == 1 ? one : (last >= 2 && last <= 4) ? few : many;
        return UaroundApplication.getInstance().getString(res);
    }

    /** The server no longer accepts the session: drop the user locally and start over. */
    public static void noAuth(ProfileHelper profileHelper) {
        profileHelper.clearUser(false);
        // The splash screen is started from the application object, since no Activity is passed
        // in.
        SplashActivity.startActivity(UaroundApplication.getInstance());
    }

    /** Logs out on the server, then drops the user locally and restarts from the splash screen. */
    public static void logout(Activity activity, ProfileHelper profileHelper) {
        // Both outcomes run done(), so the local logout happens even when the server call fails.
        profileHelper.logoutUser(new Callback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse result) {
                done();
            }

            @Override
            public void onError(ExceptionWrapper throwable) {
                done();
            }

            private void done() {
                profileHelper.clearUser(false);
                SplashActivity.startActivity(activity);
                activity.finish();
            }
        });
    }

    /** Receipt frame for a received message: {"type":"status","to","createdAt","status"}. */
    public static JSONObject generateStatusMessage(MessageUAround message, int status, ProfileHelper profileHelper) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", "status");
            json.put("to", message.getObjectID());
            json.put("createdAt", message.getCreatedAt());
            // A failing put is logged, and the object is returned with whatever fields were
            // already set.
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** "http://h/x" and "h/x" become "https://h/x". */
    public static String checkHTTPS(String url) {
        // null, and URLs already on https, pass through unchanged.
        if (url == null || url.startsWith("https://")) return url;
        if (url.startsWith("http://")) return "https://" + url.substring(7);
        return "https://" + url;
    }

    public static void openBrowser(Context context, String url) {
        if (context == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Calls the number; without the call permission the dialer opens with it instead. */
    public static void makePhoneCall(Context context, String phone) {
        Uri uri = Uri.parse("tel:" + phone);
        try {
            context.startActivity(new Intent(Intent.ACTION_CALL, uri));
        } catch (SecurityException | ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When no view has focus, the decor view still supplies a window token for the input
        // manager.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A coordinate rounded to 6 decimals (about 0.1 m), as stored for the profile's city. */
    public static double roundCoordinate(double value) {
        // Example: 53.9045678 times 1e6 is 53904567.8, which rounds to 53904568 and divides back
        // to 53.904568.
        return Math.round(value * 1e6) / 1e6;
    }

    public static boolean isPasswordActive(Context context) {
        return !TextUtils.isEmpty(SharedPreference.getInstance().getPassword());
    }

    /** Distance in km (as the server gives it) as "850 m" or "1.3 km"; empty when unknown. */
    public static String getFormattedDistance(Double km) {
        if (km == null) return "";
        // 0.85 gives "850 m" and 1.34 gives "1.3 km". Locale.US fixes the decimal separator as a
        // dot.
        if (km < 1) return String.format(Locale.US, "%d m", Math.round(km * 1000));
        return String.format(Locale.US, "%.1f km", km);
    }
}
