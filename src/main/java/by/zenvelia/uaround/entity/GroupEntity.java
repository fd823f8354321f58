/*
 * Models a group with its text fields, timestamps, follower count, two images, tags and gallery,
 * built from org.json, Gson, a Parcel or just a group type. Both JSON constructors first chain to
 * this(groupType), so empty strings, empty lists and blank images are already set before any key
 * is read, and missing keys leave those defaults in place. The group type never comes from JSON;
 * the caller always supplies it. Identity is the server ID alone, which equals and hashCode share.
 * The Parcel constructor mirrors writeToParcel field by field.
 */
package by.zenvelia.uaround.entity;

import android.os.Parcel;
import android.os.Parcelable;

import by.zenvelia.uaround.utils.Enums;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group as shown in the lists, parsed by hand from the server's Group JSON (db.beans.Group shape).
 * The own group is stored in prefs as Gson JSON and passed between screens as a Parcelable. Java, so
 * Kotlin sees both the public field ID and getID().
 */
public class GroupEntity implements Parcelable {

    /**
     * Becomes 0 when the server omits the key, in both JSON paths.
     */
    public int ID;
    /** The group's admin; ProfileHelper.getMyGroup sets it to the current profile. */
    public Profile author;
    /**
     * With these empty-string defaults, a group made from a type alone returns "" rather than null
     * from its getters, until a setter stores something else.
     */
    private String name = "";
    private String description = "";
    private String website = "";
    private String phone = "";
    private long created;
    /**
     * Filled from the server key "last_mod".
     */
    private long modifyed;
    private int followers;
    private WebImage groupImage = new WebImage();
    private WebImage backgroundImage = new WebImage();
    /**
     * The constructors and the parcel reader add to these existing lists rather than replacing
     * them.
     */
    private List<String> tags = new ArrayList<>();
    private List<GalleryItemEntity> gallery = new ArrayList<>();
    private Enums.GROUP_TYPE groupType;

    /** Used by Gson when it reads the stored group, so absent keys keep these defaults. */
    private GroupEntity() {
        this(Enums.GROUP_TYPE.MINE_NOT_CREATED);
    }

    public GroupEntity(Enums.GROUP_TYPE groupType) {
        this.groupType = groupType;
    }

    /**
     * Missing numbers read as 0, and the server's singular "follower" key feeds followers. The
     * avatar and background images replace their defaults only when an object is present.
     */
    public GroupEntity(JSONObject json, Enums.GROUP_TYPE groupType) {
        this(groupType);
        ID = json.optInt("ID");
        name = WebImage.opt(json, "name");
        description = WebImage.opt(json, "description");
        website = WebImage.opt(json, "website");
        phone = WebImage.opt(json, "phone");
        created = json.optLong("created");
        modifyed = json.optLong("last_mod");
        followers = json.optInt("follower");
        JSONObject o = json.optJSONObject("avatar");
        if (o != null) groupImage = new WebImage(o);
        o = json.optJSONObject("background");
        if (o != null) backgroundImage = new WebImage(o);
        o = json.optJSONObject("author");
        try {
            if (o != null) author = new Profile(o);
        } catch (Exception ignored) {
            // an author without objectID or with malformed fields leaves the group without an admin
        }
        JSONArray a = json.optJSONArray("tags");
        // The a != null test inside the loop condition makes a missing "tags" array add nothing.
        for (int i = 0; a != null && i < a.length(); i++) tags.add(a.optString(i));
        a = json.optJSONArray("gallery");
        for (int i = 0; a != null && i < a.length(); i++) {
            // Entries that are not objects are skipped, so the gallery holds only parsed items.
            JSONObject item = a.optJSONObject(i);
            if (item != null) gallery.add(new GalleryItemEntity(item));
        }
    }

    /**
     * Follows the same key mapping and defaults as the org.json constructor, through the num and
     * obj helpers.
     */
    public GroupEntity(JsonObject json, Enums.GROUP_TYPE groupType) {
        this(groupType);
        ID = num(json, "ID").intValue();
        name = WebImage.str(json, "name");
        description = WebImage.str(json, "description");
        website = WebImage.str(json, "website");
        phone = WebImage.str(json, "phone");
        created = num(json, "created").longValue();
        modifyed = num(json, "last_mod").longValue();
        followers = num(json, "follower").intValue();
        if (obj(json, "avatar") != null) groupImage = new WebImage(obj(json, "avatar"));
        if (obj(json, "background") != null) backgroundImage = new WebImage(obj(json, "background"));
        JsonObject a = obj(json, "author");
        // As in the org.json constructor, a Profile that fails to build leaves author null.
        try {
            if (a != null) author = new Profile(a);
        } catch (Exception ignored) {
        }
        // instanceof is false both for a missing key and for a non-array value, so in either case
        // tags stays empty.
        if (json.get("tags") instanceof JsonArray) {
            for (JsonElement e : json.getAsJsonArray("tags")) tags.add(e.getAsString());
        }
        if (json.get("gallery") instanceof JsonArray) {
            for (JsonElement e : json.getAsJsonArray("gallery")) {
                if (e.isJsonObject()) gallery.add(new GalleryItemEntity(e.getAsJsonObject()));
            }
        }
    }

    /**
     * Returns Integer 0 for a missing or non-primitive value, which is how absent counters become
     * 0.
     */
    private static Number num(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsNumber();
    }

    /**
     * Returns null unless the value is a JSON object, which the callers test before building
     * images or the author.
     */
    private static JsonObject obj(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public Profile getProfile() {
        return author;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** Tags as "#a,#b", which the group editor splits back on ',' and '#'. */
    public String getTagsAsText() {
        // A comma goes in only before the second and later tags, so ["a","b"] yields "#a,#b" and
        // an empty list yields "".
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            if (sb.length() > 0) sb.append(',');
            sb.append('#').append(tag);
        }
        return sb.toString();
    }

    public void setTags(List<String> tags) {
        // Copies the list, so later changes to the caller's list leave this group untouched.
        this.tags = new ArrayList<>(tags);
    }

    public WebImage getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(WebImage groupImage) {
        this.groupImage = groupImage;
    }

    public WebImage getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(WebImage backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getFollowers() {
        return followers;
    }

    public void removeFollower() {
        // Never goes below zero: with 0 followers, the count stays 0.
        if (followers > 0) followers--;
    }

    public Enums.GROUP_TYPE getGroupType() {
        return groupType;
    }

    public void setGroupType(Enums.GROUP_TYPE groupType) {
        this.groupType = groupType;
    }

    public List<GalleryItemEntity> getGallery() {
        return gallery;
    }

    /** Creation time in server seconds. */
    public long getCreated() {
        return created;
    }

    public long getModifyed() {
        return modifyed;
    }

    public String getCreatedAsText() {
        // created is in seconds while Date takes milliseconds, so the value is multiplied in long
        // arithmetic. 86400 is 02.01.1970 in UTC, and the printed day follows the default time
        // zone.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(created * 1000));
    }

    /** Groups are the same group when their server ids match (lists move groups between tabs). */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof GroupEntity && ((GroupEntity) o).ID == ID);
    }

    @Override
    public int hashCode() {
        // Returns the ID, matching equals, which compares only ID.
        return ID;
    }

    //region parcelable
    protected GroupEntity(Parcel in) {
        ID = in.readInt();
        name = in.readString();
        description = in.readString();
        website = in.readString();
        phone = in.readString();
        created = in.readLong();
        modifyed = in.readLong();
        followers = in.readInt();
        groupImage = in.readParcelable(WebImage.class.getClassLoader());
        backgroundImage = in.readParcelable(WebImage.class.getClassLoader());
        // These two calls fill the existing tags and gallery lists in place.
        in.readStringList(tags);
        in.readTypedList(gallery, GalleryItemEntity.CREATOR);
        // The group type is restored by ordinal. Since writeToParcel calls ordinal(), groupType
        // must not be null when the group is parceled.
        groupType = Enums.GROUP_TYPE.values()[in.readInt()];
        author = in.readParcelable(Profile.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(website);
        dest.writeString(phone);
        dest.writeLong(created);
        dest.writeLong(modifyed);
        dest.writeInt(followers);
        dest.writeParcelable(groupImage, flags);
        dest.writeParcelable(backgroundImage, flags);
        dest.writeStringList(tags);
        dest.writeTypedList(gallery);
        dest.writeInt(groupType.ordinal());
        // author may be null; Parcel writes a null marker, and readParcelable then returns null.
        dest.writeParcelable(author, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild groups from a Parcel.
     */
    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };
    //endregion
}
