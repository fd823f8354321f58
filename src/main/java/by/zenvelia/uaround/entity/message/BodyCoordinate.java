package by.zenvelia.uaround.entity.message;

import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.utils.MyLittleCrypter;
import by.zenvelia.uaround.utils.MyMessageCrypter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared location: {"lat","lon"}, as group comments send it (t 4). The values are kept as text so
 * they can be encrypted like every other body field; the chat row shows a static map image of them.
 */
public class BodyCoordinate extends AbstractBody {

    private String lat;
    private String lon;

    private BodyCoordinate(String lat, String lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public BodyCoordinate(double lat, double lon) {
        this(String.valueOf(lat), String.valueOf(lon));
    }

    public BodyCoordinate(JSONObject json) {
        this(json.optString("lat", "0"), json.optString("lon", "0"));
    }

    public double getLat() {
        return parse(lat);
    }

    public double getLon() {
        return parse(lon);
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** A static map image centred on the point, with a marker on it. */
    public String getUrl() {
        String point = getLat() + "," + getLon();
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + point
                + "&zoom=15&size=600x400&markers=" + point + "&key=YOUR_API_KEY";
    }

    @Override
    public void crypt(String keyString) {
        lat = MyMessageCrypter.encryptAES(lat, keyString);
        lon = MyMessageCrypter.encryptAES(lon, keyString);
    }

    @Override
    public AbstractBody getDeStatedClone(MessageUAround message) {
        if (message.getZipState() != 1) return this;
        String key = MyLittleCrypter.getInstance().findKey(message.getObjectID());
        return new BodyCoordinate(MyMessageCrypter.decryptAES(lat, key), MyMessageCrypter.decryptAES(lon, key));
    }

    @Override
    public String toJSON() {
        try {
            return new JSONObject().put("lat", lat).put("lon", lon).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("lat", lat);
        json.addProperty("lon", lon);
        return json;
    }
}
