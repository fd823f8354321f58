package by.zenvelia.uaround.entity.message;

import by.zenvelia.uaround.db.beans.FileData;
import by.zenvelia.uaround.entity.MessageUAround;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video in a file message: the video file's fields plus "preview" (its thumbnail file), as the
 * file server returns them. local is the sender's own copy of the video; it is shown as the preview
 * on the sender's side and never goes on the wire.
 */
public class BodyVideo extends AbstractBody {

    private final BodyFile videoFile;
    private final BodyFile previewFile;
    private final String local;

    private BodyVideo(BodyFile videoFile, BodyFile previewFile, String local) {
        this.videoFile = videoFile;
        this.previewFile = previewFile;
        this.local = local == null ? "" : local;
    }

    /** A video that is still only on this device. */
    public BodyVideo(String localPath) {
        this(new BodyFile(), new BodyFile(), localPath);
    }

    public BodyVideo(JSONObject json, String local) throws JSONException {
        this(new BodyFile(json), json.isNull("preview") ? new BodyFile() : new BodyFile(json.getJSONObject("preview")), local);
    }

    public BodyVideo(FileData fileData, String local) {
        this(new BodyFile(fileData), fileData.getPreview() == null ? new BodyFile() : new BodyFile(fileData.getPreview()), local);
    }

    public BodyFile getVideoFile() {
        return videoFile;
    }

    public BodyFile getPreviewFile() {
        return previewFile;
    }

    public String getLocal() {
        return local;
    }

    @Override
    public void crypt(String keyString) {
        videoFile.crypt(keyString);
        previewFile.crypt(keyString);
    }

    @Override
    public AbstractBody getDeStatedClone(MessageUAround message) {
        if (message.getZipState() != 1) return this;
        return new BodyVideo((BodyFile) videoFile.getDeStatedClone(message),
                (BodyFile) previewFile.getDeStatedClone(message), local);
    }

    @Override
    public String toJSON() {
        JSONObject json = new JSONObject();
        videoFile.addMeToJSON(json);
        JSONObject preview = new JSONObject();
        previewFile.addMeToJSON(preview);
        try {
            json.put("preview", preview);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        videoFile.addMeToJson(json);
        JsonObject preview = new JsonObject();
        previewFile.addMeToJson(preview);
        json.add("preview", preview);
        return json;
    }
}
