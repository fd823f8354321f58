package by.zenvelia.uaround.utils;

/**
 * Per-chat encryption passwords (keyed by the other side's objectID), kept in SharedPreference.
 */
public class MyLittleCrypter {

    private static MyLittleCrypter instance;

    public static synchronized MyLittleCrypter getInstance() {
        if (instance == null) instance = new MyLittleCrypter();
        return instance;
    }

    /** The chat's password, or null when the chat is not encrypted. */
    public String findKey(String objectID) {
        return SharedPreference.getInstance().prefs().getString("chatKey." + objectID, null);
    }

    public void addKey(String objectID, String password) {
        SharedPreference.getInstance().prefs().edit().putString("chatKey." + objectID, password).apply();
    }
}
