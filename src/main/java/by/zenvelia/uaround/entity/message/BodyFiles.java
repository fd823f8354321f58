/*
 * Holds the ordered list of attachment bodies for one message. Most constructors build each
 * element through FilesFactory from JSON text or FileData beans, optionally with a local path and
 * a forced MIME type; one wraps a single BodyVideo made from a local path. crypt and
 * getDeStatedClone forward to every element, and toJSON and toJson serialise the elements in order
 * as an array. get returns the first element for an index past the end.
 */
package by.zenvelia.uaround.entity.message;

import by.zenvelia.uaround.db.beans.FileData;
import by.zenvelia.uaround.entity.FilesFactory;
import by.zenvelia.uaround.entity.MessageUAround;

import com.google.gson.JsonArray;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyFiles extends AbstractBody {

    private AbstractBody[] files;

    /**
     * Builds the decrypted copy by replacing each element with its own getDeStatedClone result;
     * within bounds, get(i) returns files[i].
     */
    private BodyFiles(BodyFiles bodyFiles, MessageUAround message) {
        this.files = new AbstractBody[bodyFiles.files.length];
        for (int i = 0; i < files.length; i++) {
            files[i] = bodyFiles.get(i).getDeStatedClone(message);
        }
    }

    public BodyFiles(JSONArray jsonArray) throws JSONException {
        this.files = new AbstractBody[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each entry is read as a string and parsed again as a JSON object before the factory
            // sees it.
            files[i] = FilesFactory.create(new JSONObject(jsonArray.getString(i)));
        }
    }

    public BodyFiles(String localPath, JSONArray jsonArray) throws JSONException {
        this.files = new AbstractBody[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            files[i] = FilesFactory.create(new JSONObject(jsonArray.getString(i)), localPath);
        }
    }

    public BodyFiles(String localPath, @NotNull List<FileData> fileDatas) {
        this.files = new AbstractBody[fileDatas.size()];
        for (int i = 0; i < fileDatas.size(); i++) {
            files[i] = FilesFactory.create(fileDatas.get(i), localPath);
        }
    }

    public BodyFiles(String localPath) throws JSONException {
        this.files = new AbstractBody[1];
        files[0] = new BodyVideo(localPath);
    }

    public BodyFiles(JSONArray jsonArray, FilesFactory.MIME_TYPE mimeType) throws JSONException {
        this.files = new AbstractBody[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject fileJson = new JSONObject(jsonArray.getString(i));
            // The given MIME type overwrites any mimeType already in the entry before FilesFactory
            // reads it.
            fileJson.put("mimeType", mimeType.id);
            files[i] = FilesFactory.create(fileJson);
        }
    }

    public BodyFiles(@NotNull List<FileData> fileDatas, @NotNull FilesFactory.MIME_TYPE mimeType) {
        this.files = new AbstractBody[fileDatas.size()];
        for (int i = 0; i < fileDatas.size(); i++) {
            FileData fileData = fileDatas.get(i);
            // setMimeType changes the caller's FileData beans, not copies, so the forced type
            // stays on them after construction.
            fileData.setMimeType(mimeType.id);
            files[i] = FilesFactory.create(fileData);
        }
    }

    public BodyFiles(String localPath, @NotNull List<FileData> fileDatas, @NotNull FilesFactory.MIME_TYPE mimeType) {
        this.files = new AbstractBody[fileDatas.size()];
        for (int i = 0; i < fileDatas.size(); i++) {
            FileData fileData = fileDatas.get(i);
            fileData.setMimeType(mimeType.id);
            files[i] = FilesFactory.create(fileData, localPath);
        }
    }

    public BodyFiles(String localPath, JSONArray jsonArray, FilesFactory.MIME_TYPE mimeType) throws JSONException {
        this.files = new AbstractBody[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject fileJson = new JSONObject(jsonArray.getString(i));
            fileJson.put("mimeType", mimeType.id);
            files[i] = FilesFactory.create(fileJson, localPath);
        }
    }

    @Override
    public void crypt(String keyString) {
        for (AbstractBody one : files) {
            one.crypt(keyString);
        }
    }

    @Override
    public AbstractBody getDeStatedClone(MessageUAround message) {
        // Same zip-state rule as the elements: 1 yields a new container of decrypted clones, and
        // anything else returns this.
        if (message.getZipState() == 1) {
            return new BodyFiles(this, message);
        } else {
            return this;
        }
    }

    @Override
    public JSONArray toJSON() {
        // Joins each element's toJSON text with commas and re-parses the result. Example: two
        // files give "[{...},{...}]", and with no files the builder holds only "[" and ends as
        // "[]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (AbstractBody one : files) {
            builder.append(one.toJSON());
            builder.append(",");
        }
        // A length above 1 means at least one element was appended, so the trailing comma is
        // dropped.
        if(builder.length()>1) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        try {
            return new JSONArray(builder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails; an empty array is returned instead of the exception.
        return new JSONArray();
    }

    @Override
    public JsonArray toJson() {
        JsonArray jsonArray = new JsonArray();
        for (AbstractBody one : files) {
            jsonArray.add(one.toJson());
        }
        return jsonArray;
    }

    public AbstractBody get(int position) {

        // A null or empty array yields null rather than an exception.
        if (this.files == null || this.files.length == 0) {
            return null;
        }

        // Example: with three files, get(5) returns files[0]; a negative index is not checked and
        // throws ArrayIndexOutOfBoundsException.
        if (position >= this.files.length) {
            return this.files[0];
        }
        return this.files[position];
    }

    public int length() {
        return this.files.length;
    }

    /**
     * Returns the org.json array built by toJSON, typed as Object.
     */
    public Object getFiles() {
        return this.toJSON();
    }
}
