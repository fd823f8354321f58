package by.zenvelia.uaround.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An image on a file host, stored as its four parts (same JSON keys as db.beans.Avatar). The URL is
 * https://host/dirname filename.ext, and a resized copy puts the resize segment right after the host,
 * as Avatar.getUrl(RESIZE_VALUE) does. Serializable too, because messages carrying it travel as
 * Serializable extras.
 */
public class WebImage implements Parcelable, Serializable {

    public enum RESIZE_VALUE {
        VALUE180("180x180/"), VALUE200("200x200/"), VALUE270("270x270/"), VALUE300("300x300/"),
        VALUE320("320x320/"), VALUE500("500x500/"), VALUE1024("1024x1024/");

        /** Path segment placed between the host and dirname. */
        public final String resizeValue;

        RESIZE_VALUE(String resizeValue) {
            this.resizeValue = resizeValue;
        }
    }

    private String host = "";
    private String dirName = "";
    private String fileName = "";
    private String extension = "";

    public WebImage() {
    }

    public WebImage(JSONObject json) {
        host = opt(json, "host");
        dirName = opt(json, "dirname");
        fileName = opt(json, "filename");
        extension = opt(json, "extension");
    }

    public WebImage(JsonObject json) {
        host = str(json, "host");
        dirName = str(json, "dirname");
        fileName = str(json, "filename");
        extension = str(json, "extension");
    }

    /** The string at key, or "" when it is absent or JSON null (optString would give "null"). */
    static String opt(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Empty when there is no host or no file name, since no URL can be built then. */
    public boolean isEmpty() {
        return host == null || host.isEmpty() || fileName == null || fileName.isEmpty();
    }

    /** The full URL, or "" for an empty image. */
    public String getUrl() {
        if (isEmpty()) return "";
        return "https://" + host + "/" + nn(dirName) + fileName + "." + nn(extension);
    }

    public String getUrl(RESIZE_VALUE resizeValue) {
        if (isEmpty()) return "";
        return "https://" + host + "/" + resizeValue.resizeValue + nn(dirName) + fileName + "." + nn(extension);
    }

    /**
     * Inserts the resize segment after the host of an http(s) URL. Anything else (null, "", a local
     * path or a content:// URI) comes back unchanged.
     */
    public static String resize(String url, RESIZE_VALUE resizeValue) {
        if (url == null) return null;
        int scheme = url.startsWith("https://") ? 8 : url.startsWith("http://") ? 7 : -1;
        if (scheme < 0) return url;
        int slash = url.indexOf('/', scheme);
        if (slash < 0) return url;
        return url.substring(0, slash + 1) + resizeValue.resizeValue + url.substring(slash + 1);
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    //region parcelable
    protected WebImage(Parcel in) {
        host = in.readString();
        dirName = in.readString();
        fileName = in.readString();
        extension = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(dirName);
        dest.writeString(fileName);
        dest.writeString(extension);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebImage> CREATOR = new Creator<WebImage>() {
        @Override
        public WebImage createFromParcel(Parcel in) {
            return new WebImage(in);
        }

        @Override
        public WebImage[] newArray(int size) {
            return new WebImage[size];
        }
    };
    //endregion
}
