/*
 * Wraps a User found nearby: converts it once to a Profile, which the getters read the id, name,
 * image and age text from, and keeps the server's distance, with a missing distance read as 0.
 */
package by.zenvelia.uaround.entity;

import by.zenvelia.uaround.db.beans.DataKt;
import by.zenvelia.uaround.db.beans.User;

/**
 * A user found near by, with the distance the server measured.
 */
public class WhoNearProfile {

    public double distance;
    private final Profile profile;

    public WhoNearProfile(User user) {
        profile = DataKt.toProfile(user);
        distance = user.getDistance() == null ? 0 : user.getDistance();
    }

    public String getObjectID() {
        return profile.getObjectID();
    }

    public WebImage getWebImage() {
        return profile.getWebImage();
    }

    public String getName() {
        return profile.getName();
    }

    public String getAgeAsText() {
        return profile.getAgeAsText();
    }
}
