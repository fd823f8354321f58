package by.zenvelia.uaround.entity;

import by.zenvelia.uaround.db.beans.DataKt;
import by.zenvelia.uaround.db.beans.GroupComment;
import by.zenvelia.uaround.db.beans.Message;
import by.zenvelia.uaround.db.beans.User;
import by.zenvelia.uaround.db.profile.ProfileHelper;
import by.zenvelia.uaround.entity.message.BodyContact;
import by.zenvelia.uaround.entity.message.BodyCoordinate;
import by.zenvelia.uaround.entity.message.BodyFiles;
import by.zenvelia.uaround.entity.message.BodyMessage;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A group comment shown as a chat message. Comment kinds (comment.t): 1 text, 2 image URL,
 * 3 contact {name,phone,phone2,photo}, 4 location {lat,lon}, 5 list of files.
 */
public class GroupMessageUAround extends MessageUAround {

    private final String groupMessageID;

    public GroupMessageUAround(ProfileHelper profileHelper, GroupComment comment) {
        groupMessageID = comment.getID();
        User author = comment.getAuthor();
        setObjectID(author.getObjectID());
        setName(author.getName() == null ? "" : author.getName());
        setImage(DataKt.toWebImage(author.getAvatar()));
        boolean mine;
        try {
            mine = author.getObjectID().equals(profileHelper.getCurrentProfileId());
        } catch (Exception e) {
            mine = false;
        }
        setType(mine ? TYPE.FROM_ME : TYPE.TO_ME);
        // comments on the server are already delivered
        setMessageStatus(3);
        // the server counts in seconds; a value this small cannot be milliseconds
        long created = comment.getCreated();
        setCreatedAt(created < 100_000_000_000L ? created * 1000 : created);

        Message m = comment.getComment();
        Object d = m.getD() == null ? "" : m.getD();
        setZipState(m.getZip() == null ? 0 : m.getZip());
        int t = m.getT() == null ? 1 : m.getT();
        try {
            switch (t) {
                case 2:
                    setContent(CONTENT.IMAGE);
                    setMessageBody(new BodyMessage(DataKt.getStringMessage(d)));
                    break;
                case 3:
                    setContent(CONTENT.CONTACT);
                    setMessageBody(new BodyContact(new JSONObject(new Gson().toJson(d))));
                    break;
                case 4:
                    setContent(CONTENT.COORDINATE);
                    setMessageBody(new BodyCoordinate(new JSONObject(new Gson().toJson(d))));
                    break;
                case 5:
                    setContent(CONTENT.FILES);
                    setMessageBody(new BodyFiles(null, DataKt.getFileMessage(d)));
                    break;
                default:
                    setContent(CONTENT.MESSAGE);
                    setMessageBody(new BodyMessage(DataKt.getStringMessage(d)));
            }
        } catch (Exception e) {
            // a comment whose payload does not fit its kind is shown as text
            setContent(CONTENT.MESSAGE);
            setMessageBody(new BodyMessage(d.toString()));
        }
    }

    /** The comment's id on the server, used to delete it and to page back from it. */
    public String getGroupMessageID() {
        return groupMessageID;
    }
}
