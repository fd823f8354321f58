package by.zenvelia.uaround.utils;

import android.content.Context;

import by.zenvelia.uaround.UaroundApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat wallpapers: the pictures bundled in assets/wallpapers, or a photo of the user's (absolute
 * path). The chosen one is kept in SharedPreference.
 */
public class Wallpapers {

    private static final String DIR = "wallpapers";

    public static class Wallpaper {
        private final String file;

        public Wallpaper(String file) {
            this.file = file;
        }

        /** Asset path ("wallpapers/x.jpg") or absolute file path; see UriHelper.getAssetUri. */
        public String getFile() {
            return file;
        }
    }

    public static List<Wallpaper> getWallpapers(Context context) {
        List<Wallpaper> list = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(DIR);
            if (names != null) for (String name : names) list.add(new Wallpaper(DIR + "/" + name));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The chosen wallpaper; the first bundled one when none was chosen. */
    public static Wallpaper getPreferredWallpaper() {
        String file = SharedPreference.getInstance().prefs().getString("wallpaper", null);
        if (file != null) return new Wallpaper(file);
        List<Wallpaper> all = getWallpapers(UaroundApplication.getInstance());
        return all.isEmpty() ? new Wallpaper("") : all.get(0);
    }

    public static void setPreferredWallpaper(String file) {
        SharedPreference.getInstance().prefs().edit().putString("wallpaper", file).apply();
    }
}
