/*
 * Holds the metadata of one gallery photo together with its WebImage, and builds it from an
 * org.json object, a Gson JsonObject, an upload response, a bare image or a Parcel. Each
 * constructor fills the same set of fields, and in both JSON paths the image is read from the same
 * object as the metadata rather than from a nested key. Equality and hashing combine the server ID
 * with the image URL. writeToParcel and the Parcel constructor must read and write the fields in
 * the same order.
 */
package by.zenvelia.uaround.entity;

import android.os.Parcel;
import android.os.Parcelable;

import by.zenvelia.uaround.task.responses.UploadResponse;

import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * One photo of a user or group gallery (server shape: db.beans.GalleryItem). Public fields, so Kotlin
 * and Gson (the gallery is stored as JSON in prefs) read and write them directly.
 */
public class GalleryItemEntity implements Parcelable {

    /**
     * A single constant; it travels through the parcel as its ordinal, 0.
     */
    public enum TYPE {ITEM}

    public int ID;
    public String albumID;
    public String copyright;
    public String description;
    public String hash;
    public String title;
    public int lastMod;
    public String to;
    public String miniDescription;
    /**
     * No constructor except the Parcel one assigns type, so every other item keeps ITEM.
     */
    public TYPE type = TYPE.ITEM;
    /**
     * The upload constructor calls setters on this default instance, so it must exist before that
     * constructor runs.
     */
    public WebImage image = new WebImage();

    public GalleryItemEntity() {
    }

    /** A gallery item that only shows the given image (e.g. the avatar of a profile with no gallery). */
    public GalleryItemEntity(WebImage image) {
        this.image = image;
    }

    /**
     * optInt gives 0 when "ID" or "last_mod" is missing. The server keys last_mod and
     * small_description land in lastMod and miniDescription, and the WebImage is built from this
     * same object.
     */
    public GalleryItemEntity(JSONObject json) {
        ID = json.optInt("ID");
        albumID = WebImage.opt(json, "albumID");
        copyright = WebImage.opt(json, "copyright");
        description = WebImage.opt(json, "description");
        hash = WebImage.opt(json, "hash");
        title = WebImage.opt(json, "title");
        lastMod = json.optInt("last_mod");
        to = WebImage.opt(json, "to");
        miniDescription = WebImage.opt(json, "small_description");
        image = new WebImage(json);
    }

    /**
     * Mirrors the org.json constructor: a missing or JSON-null ID or last_mod becomes 0.
     */
    public GalleryItemEntity(JsonObject json) {
        ID = json.has("ID") && !json.get("ID").isJsonNull() ? json.get("ID").getAsInt() : 0;
        albumID = WebImage.str(json, "albumID");
        copyright = WebImage.str(json, "copyright");
        description = WebImage.str(json, "description");
        hash = WebImage.str(json, "hash");
        title = WebImage.str(json, "title");
        lastMod = json.has("last_mod") && !json.get("last_mod").isJsonNull() ? json.get("last_mod").getAsInt() : 0;
        to = WebImage.str(json, "to");
        miniDescription = WebImage.str(json, "small_description");
        image = new WebImage(json);
    }

    /**
     * The response boxes its numbers, so a null ID or last_mod becomes 0 and a null albumID stays
     * null; a numeric albumID of 42 becomes "42". The image fields go into the default WebImage.
     */
    public GalleryItemEntity(UploadResponse r) {
        ID = r.getID() == null ? 0 : r.getID();
        albumID = r.getAlbumID() == null ? null : String.valueOf(r.getAlbumID());
        copyright = r.getCopyright();
        description = r.getDescription();
        hash = r.getHash();
        title = r.getTitle();
        lastMod = r.getLast_mod() == null ? 0 : r.getLast_mod();
        to = r.getTo();
        miniDescription = r.getSmall_description();
        image.setHost(r.getHost());
        image.setDirName(r.getDirname());
        image.setFileName(r.getFilename());
        image.setExtension(r.getExtension());
    }

    public int getID() {
        return ID;
    }

    /**
     * Returns the same value as getID().
     */
    public int getId() {
        return ID;
    }

    public WebImage getImage() {
        return image;
    }

    public String getMiniDescription() {
        return miniDescription;
    }

    public void setMiniDescription(String miniDescription) {
        this.miniDescription = miniDescription;
    }

    /** Same server item (ID) showing the same image; copies passed through an Intent stay equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GalleryItemEntity)) return false;
        GalleryItemEntity that = (GalleryItemEntity) o;
        // Because the image URL is compared as well, two items that both have ID 0 (for example,
        // ones built from a bare image) are equal only when their URLs match.
        return ID == that.ID && image.getUrl().equals(that.image.getUrl());
    }

    @Override
    public int hashCode() {
        // Uses the same two parts as equals, so equal items hash alike; ID 5 gives 155 plus the
        // URL's hash.
        return 31 * ID + image.getUrl().hashCode();
    }

    //region parcelable
    protected GalleryItemEntity(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them, so any field added to
        // one must be added to the other at the same position.
        ID = in.readInt();
        albumID = in.readString();
        copyright = in.readString();
        description = in.readString();
        hash = in.readString();
        title = in.readString();
        lastMod = in.readInt();
        to = in.readString();
        miniDescription = in.readString();
        // The type comes back by ordinal, so reordering TYPE's constants would change what a
        // parceled value means.
        type = TYPE.values()[in.readInt()];
        image = in.readParcelable(WebImage.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(albumID);
        dest.writeString(copyright);
        dest.writeString(description);
        dest.writeString(hash);
        dest.writeString(title);
        dest.writeInt(lastMod);
        dest.writeString(to);
        dest.writeString(miniDescription);
        dest.writeInt(type.ordinal());
        dest.writeParcelable(image, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild items and arrays of them from a Parcel.
     */
    public static final Creator<GalleryItemEntity> CREATOR = new Creator<GalleryItemEntity>() {
        @Override
        public GalleryItemEntity createFromParcel(Parcel in) {
            return new GalleryItemEntity(in);
        }

        @Override
        public GalleryItemEntity[] newArray(int size) {
            return new GalleryItemEntity[size];
        }
    };
    //endregion
}
