package by.zenvelia.uaround;

/**
 * Written by hand: Maven has no Android Gradle plugin to generate it. This is the dating
 * flavour (its DatingProfileManager, who-is-near and flawor/ code are the ones in the tree).
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "by.zenvelia.uaround";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean IS_JWT = true;
    public static final boolean IS_DATING = true;
    public static final boolean IS_POLITIC = false;
    public static final boolean LOG_ENABLED = false;
    public static final boolean SHOW_ME_IN_PUBLIC_SEARCH_V = true;
    public static final boolean IN_APP_ENABLED = true;
}
