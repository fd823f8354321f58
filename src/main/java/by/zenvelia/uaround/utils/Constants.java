package by.zenvelia.uaround.utils;

import android.Manifest;

public class Constants {

    public static final String EMPTY = "";
    /** Characters that do not count as text: "  \n" stripped of these is empty. */
    public static final String NON_CHAR = "\\s+";

    /** Upload size limits in bytes: on Wi-Fi, on EDGE ("e") and on any other mobile network. */
    public static final long FILE_MAX_WIFI_SIZE = 100L * 1024 * 1024;
    public static final long VIDEO_MAX_E = 10L * 1024 * 1024;
    public static final long VIDEO_MAX_LTE = 50L * 1024 * 1024;

    public static final String[] ACCESS_COARSE_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] ACCESS_CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    public static final String[] ACCESS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] ACCESS_PHONE_CALL = {Manifest.permission.CALL_PHONE};
    public static final String[] ACCESS_CAMERA = {Manifest.permission.CAMERA};
}
