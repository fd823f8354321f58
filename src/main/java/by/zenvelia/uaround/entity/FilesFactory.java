package by.zenvelia.uaround.entity;

import by.zenvelia.uaround.db.beans.FileData;
import by.zenvelia.uaround.entity.message.AbstractBody;
import by.zenvelia.uaround.entity.message.BodyFile;
import by.zenvelia.uaround.entity.message.BodyVideo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the body of one file of a file message from its mimeType: a video (with its preview) or
 * any other file. The optional second argument is the sender's local copy of the file, which only
 * a video body keeps (to show it as its preview).
 */
public class FilesFactory {

    public enum MIME_TYPE {
        FILE("file"), VIDEO("video");

        /** The mimeType value sent with the file. */
        public final String id;

        MIME_TYPE(String id) {
            this.id = id;
        }
    }

    public static AbstractBody create(JSONObject json) throws JSONException {
        return create(json, null);
    }

    public static AbstractBody create(JSONObject json, String localPath) throws JSONException {
        return MIME_TYPE.VIDEO.id.equals(json.optString("mimeType"))
                ? new BodyVideo(json, localPath) : new BodyFile(json);
    }

    public static AbstractBody create(FileData fileData) {
        return create(fileData, null);
    }

    public static AbstractBody create(FileData fileData, String localPath) {
        return MIME_TYPE.VIDEO.id.equals(fileData.getMimeType())
                ? new BodyVideo(fileData, localPath) : new BodyFile(fileData);
    }
}
