/*
 * A lazily created singleton over one private SharedPreferences file, with a typed getter and
 * setter for each setting. Setters use apply(), so later reads see the new value at once while the
 * disk write happens in the background. Settings that belong to one item are stored under a prefix
 * plus an id, such as unsentText.<chatId>.
 */
package by.zenvelia.uaround.utils;

import android.content.Context;
import android.content.SharedPreferences;

import by.zenvelia.uaround.UaroundApplication;
import by.zenvelia.uaround.flawor.VersionControllerKt;

/**
 * Process-wide settings store (the app's older preferences, apart from the PrefHelper data).
 */
public class SharedPreference {

    /**
     * Created on the first getInstance() call from the application object, so it never holds an
     * Activity.
     */
    private static SharedPreference instance;
    private final SharedPreferences prefs;

    private SharedPreference(Context context) {
        prefs = context.getSharedPreferences("uaround_settings", Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads racing on the first call cannot build two instances.
     */
    public static synchronized SharedPreference getInstance() {
        if (instance == null) instance = new SharedPreference(UaroundApplication.getInstance());
        return instance;
    }

    /**
     * Package-private access to the raw file. MyLittleCrypter uses it to store chatKey.<objectID>
     * entries alongside these settings.
     */
    SharedPreferences prefs() {
        return prefs;
    }

    public String getAuthToken() { return prefs.getString("authToken", ""); }

    public void setAuthToken(String token) { prefs.edit().putString("authToken", token).apply(); }

    public boolean isFirstReg() { return prefs.getBoolean("firstReg", false); }

    public void setFirstReg(boolean value) { prefs.edit().putBoolean("firstReg", value).apply(); }

    public void setShowUArWelcomeDialog(boolean value) { prefs.edit().putBoolean("showUArWelcomeDialog", value).apply(); }

    public boolean isAutoLoadWifi() { return prefs.getBoolean("autoLoadWifi", false); }

    public void setAutoLoadWifi(boolean value) { prefs.edit().putBoolean("autoLoadWifi", value).apply(); }

    public boolean isAutoLoadMobile() { return prefs.getBoolean("autoLoadMobile", false); }

    public void setAutoLoadMobile(boolean value) { prefs.edit().putBoolean("autoLoadMobile", value).apply(); }

    /** Draft text of a chat input, keyed by chat (group) id. */
    public String getUnsentText(String chatId) { return prefs.getString("unsentText." + chatId, ""); }

    public void setUnsentText(String chatId, String text) { prefs.edit().putString("unsentText." + chatId, text).apply(); }

    /** The PIN of the lock screen; null when none is set. */
    public String getPassword() { return prefs.getString("password", null); }

    /**
     * Storing null through apply removes the key, so getPassword then returns its null default.
     */
    public void setPassword(String password) { prefs.edit().putString("password", password).apply(); }

    /**
     * The two notification settings default to on; the other booleans here default to off.
     */
    public boolean isNotifyNewMessage() { return prefs.getBoolean("notifyNewMessage", true); }

    public void setNotifyNewMessage(boolean value) { prefs.edit().putBoolean("notifyNewMessage", value).apply(); }

    public boolean isNotifyNewContact() { return prefs.getBoolean("notifyNewContact", true); }

    public void setNotifyNewContact(boolean value) { prefs.edit().putBoolean("notifyNewContact", value).apply(); }

    /** Drawer position opened at start; nothing stores one yet, so the menu default is used. */
    public int getLastCategory() { return prefs.getInt("lastCategory", VersionControllerKt.getMenuDefaultItem(this)); }

    /**
     * ReferralRegistration sets this after the server accepts a referral code; it reads false
     * until then.
     */
    public boolean getRegisteredReferral() { return prefs.getBoolean("registeredReferral", false); }

    public void setRegisteredReferral(boolean value) { prefs.edit().putBoolean("registeredReferral", value).apply(); }
}
