/*
 * Sorts a file by the text after its last dot, ignoring case, into image, video or document, and
 * maps each kind to a system drawable. DOCUMENT lists no extensions, so it is reached only as the
 * fallback.
 */
package by.zenvelia.uaround.utils.materialfilepicker.utils;

import androidx.annotation.DrawableRes;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Kind of a file judged by its extension, and the icon (a system one) the chat shows for it. */
public class FileTypeUtils {

    public enum FileType {
        IMAGE(android.R.drawable.ic_menu_gallery, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"),
        VIDEO(android.R.drawable.ic_media_play, "mp4", "3gp", "mkv", "webm", "avi", "mov", "m4v"),
        DOCUMENT(android.R.drawable.ic_menu_agenda);

        @DrawableRes
        final int icon;
        final List<String> extensions;

        FileType(@DrawableRes int icon, String... extensions) {
            this.icon = icon;
            this.extensions = Arrays.asList(extensions);
        }
    }

    public static FileType getFileTypeByExt(String ext) {
        // Locale.ROOT keeps lower-casing the same in every device language. A null extension
        // becomes empty and falls through to DOCUMENT.
        String e = ext == null ? "" : ext.toLowerCase(Locale.ROOT);
        for (FileType type : FileType.values()) if (type.extensions.contains(e)) return type;
        return FileType.DOCUMENT;
    }

    public static FileType getFileType(File file) {
        String name = file.getName();
        // photo.JPG gives JPG and so IMAGE; archive.tar.gz gives gz and so DOCUMENT; a name
        // without a dot gives an empty extension.
        int dot = name.lastIndexOf('.');
        return getFileTypeByExt(dot < 0 ? "" : name.substring(dot + 1));
    }

    @DrawableRes
    public static int getUArFileImage(String ext) {
        return getFileTypeByExt(ext).icon;
    }
}
