package by.zenvelia.uaround.entity.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Checks the installed app version against the lowest version still supported, read from Remote
 * Config ("min_version_code"; absent means every version is supported).
 */
public class VersionManager {

    private static VersionManager instance;
    private final VersionChecker versionChecker;

    private VersionManager(Context context) {
        versionChecker = new VersionChecker(context.getApplicationContext());
    }

    public static synchronized VersionManager getInstance(Context context) {
        if (instance == null) instance = new VersionManager(context);
        return instance;
    }

    public VersionChecker getVersionChecker() {
        return versionChecker;
    }

    public static class VersionChecker {
        static final String MIN_VERSION_KEY = "min_version_code";

        private final Context context;
        /** The store is opened at most once per run, so coming back to the app does not loop. */
        private boolean storeShown;

        VersionChecker(Context context) {
            this.context = context;
        }

        long installedVersion() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.getLongVersionCode();
            } catch (Exception e) {
                return Long.MAX_VALUE;
            }
        }

        /** An outdated install is sent to the app's store page; otherwise nothing happens. */
        public void check(Activity activity) {
            long minVersion = FirebaseRemoteConfig.getInstance().getLong(MIN_VERSION_KEY);
            if (storeShown || activity == null || activity.isFinishing() || installedVersion() >= minVersion) return;
            storeShown = true;
            String pkg = context.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (Exception e) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                } catch (Exception ignored) {
                    // no store and no browser: the app keeps running
                }
            }
        }
    }
}
