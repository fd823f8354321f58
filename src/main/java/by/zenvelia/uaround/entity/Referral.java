/*
 * Copies a User once, at construction, into what the referral grid shows: the id, the name with
 * null turned into "", the 200x200 avatar URL and the contragents count with null read as 0.
 */
package by.zenvelia.uaround.entity;

import by.zenvelia.uaround.db.beans.DataKt;
import by.zenvelia.uaround.db.beans.User;

/**
 * A user in the referral grid: name, avatar URL and how many users they brought (contragents).
 */
public class Referral {

    private final String objectID;
    private final String name;
    private final String avatar;
    private final int referrals;

    public Referral(User user) {
        objectID = user.getObjectID();
        name = user.getName() == null ? "" : user.getName();
        // getUrl with a resize value returns "" when the image has no host or file name.
        avatar = DataKt.toWebImage(user.getAvatar()).getUrl(WebImage.RESIZE_VALUE.VALUE200);
        referrals = user.getContragents() == null ? 0 : user.getContragents();
    }

    public String getObjectID() {
        return objectID;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getReferrals() {
        return referrals;
    }
}
