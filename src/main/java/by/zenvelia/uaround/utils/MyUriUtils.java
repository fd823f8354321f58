package by.zenvelia.uaround.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class MyUriUtils {

    /** File path behind a file:// or media content:// uri; null when the provider gives none. */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A uri other apps may open for a local file: through the app's FileProvider
     * (authority "<package>.fileprovider"), or a plain file:// uri when that is not configured.
     */
    public static Uri getUriFromFile(Context context, String path) {
        File file = new File(path);
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            return Uri.fromFile(file);
        }
    }
}
