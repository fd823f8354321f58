/*
 * Describes one file attachment as a URL split into a protocol list, host, directory, file name
 * and extension, plus a MIME type. It can be built from a JSON object or a FileData bean, and both
 * default a missing MIME type to "image". crypt encrypts the path parts in place with AES.
 * getDeStatedClone returns a decrypted copy when the message's zip state is 1, taking the key from
 * MyLittleCrypter by the message's object ID. toJSON and toJson write the same six keys that the
 * JSON constructor reads. The URL getters assemble the address from the first protocol, or "http"
 * if there is none.
 */
package by.zenvelia.uaround.entity.message;

import by.zenvelia.uaround.db.beans.FileData;
import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.interfaces.IBodyType;
import by.zenvelia.uaround.utils.MyLittleCrypter;
import by.zenvelia.uaround.utils.MyMessageCrypter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyFile extends AbstractBody {

	private String[] protocol;
	private String dirName;
	private String ext;
	private String fileName;
	private String host;
	private String mimes;

	/**
	 * Used in this class by getDeStatedClone to build the decrypted copy directly from field
	 * values.
	 */
	private BodyFile(String[] protocol, String dirName, String ext, String fileName, String host, String mimes) {
		this.protocol = protocol;
		this.dirName = dirName;
		this.ext = ext;
		this.fileName = fileName;
		this.host = host;
		this.mimes = mimes;
	}

	/**
	 * Leaves every field empty rather than null, so the URL builders and JSON writers have values
	 * to concatenate.
	 */
	BodyFile() {
		this.protocol = new String[0];
		this.dirName = "";
		this.ext = "";
		this.fileName = "";
		this.host = "";
		this.mimes = "";
	}

	/**
	 * getJSONArray and getString throw JSONException for a missing key, so every key except
	 * mimeType is required.
	 */
	public BodyFile(JSONObject jsonObject) throws JSONException {
		JSONArray jsonArray = jsonObject.getJSONArray("allowProtocol");
		this.protocol = new String[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			this.protocol[i] = jsonArray.getString(i);
		}
		this.dirName = jsonObject.getString("dirname");
		this.ext = jsonObject.getString("extension");
		this.fileName = jsonObject.getString("filename");
		this.host = jsonObject.getString("host");
		// isNull is true both for an absent key and for a JSON null, and either case falls back to
		// "image".
		if (jsonObject.isNull("mimeType")) {
			this.mimes = "image";
		}
		else {
			this.mimes = jsonObject.getString("mimeType");
		}
	}

	/**
	 * Copies the protocol list into a new array; the bean's list itself is not kept.
	 */
	public BodyFile(FileData fileData) {
		this.protocol = new String[fileData.getAllowProtocol().size()];
		for (int i = 0; i < fileData.getAllowProtocol().size(); i++) {
			this.protocol[i] = fileData.getAllowProtocol().get(i);
		}
		this.dirName = fileData.getDirname();
		this.ext = fileData.getExtension();
		this.fileName = fileData.getFilename();
		this.host = fileData.getHost();
		if (fileData.getMimeType() == null) {
			this.mimes = "image";
		} else {
			this.mimes = fileData.getMimeType();
		}
	}

	/**
	 * Encrypts in place and leaves mimes in clear text; getDeStatedClone also passes mimes through
	 * unchanged.
	 */
	@Override
	public void crypt(String keyString) {
		this.protocol = encryptProtocol(keyString);
		this.dirName = MyMessageCrypter.encryptAES(this.dirName, keyString);
		this.ext = MyMessageCrypter.encryptAES(this.ext, keyString);
		this.fileName = MyMessageCrypter.encryptAES(this.fileName, keyString);
		this.host = MyMessageCrypter.encryptAES(this.host, keyString);
	}

	@Override
	public AbstractBody getDeStatedClone(MessageUAround message) {
		// Zip state 1 marks encrypted content; any other value returns this same object, not a
		// copy, so changes to the result reach the original.
		if (message.getZipState() == 1) {
			String key = MyLittleCrypter.getInstance().findKey(message.getObjectID());
			return new BodyFile(
					decryptProtocol(key),
					MyMessageCrypter.decryptAES(this.dirName, key),
					MyMessageCrypter.decryptAES(this.ext, key),
					MyMessageCrypter.decryptAES(this.fileName, key),
					MyMessageCrypter.decryptAES(this.host, key),
					mimes);
		} else {
			return this;
		}
	}

	@Override
	public String toJSON() {
		JSONObject jsonObject = new JSONObject();
		addMeToJSON(jsonObject);
		return jsonObject.toString();
	}

	@Override
	public JsonElement toJson() {
		JsonObject jsonObject = new JsonObject();
		addMeToJson(jsonObject);
		return jsonObject;
	}

	void addMeToJson(JsonObject jsonObject) {
		JsonArray jsonArray = new JsonArray();
		for(String p : protocol){
			jsonArray.add(p);
		}
		jsonObject.add("allowProtocol", jsonArray);
		jsonObject.addProperty("dirname", dirName);
		jsonObject.addProperty("extension", ext);
		jsonObject.addProperty("filename", fileName);
		jsonObject.addProperty("host", host);
		jsonObject.addProperty("mimeType", mimes);
	}

	/**
	 * A JSONException from put is caught and printed, so the object may hold only the keys written
	 * before the failure.
	 */
	void addMeToJSON(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = new JSONArray();
			for(String p : protocol){
				jsonArray.put(p);
			}
			jsonObject.put("allowProtocol", jsonArray);
			jsonObject.put("dirname", dirName);
			jsonObject.put("extension", ext);
			jsonObject.put("filename", fileName);
			jsonObject.put("host", host);
			jsonObject.put("mimeType", mimes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getUrlProtocolAndPath() {
		String protocolName = "http";
		if (protocol.length != 0){
			protocolName = protocol[0];
		}
		return protocolName + "://" + this.host + this.dirName;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Always inserts the dot, so an empty extension gives a name such as "a.".
	 */
	public String getName(){
		return fileName + '.' + ext;
	}
	
	public String getUrlToFile() {
		String protocolName = "http";
		if (protocol.length != 0){
			protocolName = protocol[0];
		}
		return protocolName + "://" + this.host + this.dirName + this.fileName + '.' + this.ext;
	}

	/**
	 * Builds a new array; the field changes only when crypt assigns the result.
	 */
	private String[] encryptProtocol(String keyString) {
		String[] temp = new String[protocol.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = MyMessageCrypter.encryptAES(protocol[i], keyString);
		}
		return temp;
	}

	private String[] decryptProtocol(String keyString) {
		String[] temp = new String[protocol.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = MyMessageCrypter.decryptAES(protocol[i], keyString);
		}
		return temp;
	}

	public String getExt() {
		return ext;
	}

	/**
	 * Compares protocols, directory, extension, file name and host but not mimes, so files that
	 * differ only in MIME type are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BodyFile bodyFile = (BodyFile) o;

		if (!Arrays.equals(protocol, bodyFile.protocol)) return false;
		if (dirName != null ? !dirName.equals(bodyFile.dirName) : bodyFile.dirName != null)
			return false;
		if (ext != null ? !ext.equals(bodyFile.ext) : bodyFile.ext != null) return false;
		if (fileName != null ? !fileName.equals(bodyFile.fileName) : bodyFile.fileName != null)
			return false;
		return !(host != null ? !host.equals(bodyFile.host) : bodyFile.host != null);

	}

	/**
	 * Dispatches on the concrete type; a body that is neither BodyFile nor BodyVideo calls no
	 * method on the callback.
	 */
	public static void checkBodyType(AbstractBody body, IBodyType type) {
		if (body instanceof BodyFile) {
			type.file((BodyFile) body);
		} else if (body instanceof BodyVideo) {
			type.video((BodyVideo) body);
		}
	}
}
