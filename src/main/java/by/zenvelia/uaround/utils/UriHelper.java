package by.zenvelia.uaround.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriHelper {

    /** Uri of a file bundled in assets ("wallpapers/1.jpg"); an absolute path is a local file. */
    public static Uri getAssetUri(Context context, String file) {
        if (file.startsWith("/")) return Uri.fromFile(new File(file));
        return Uri.parse("file:///android_asset/" + file);
    }
}
