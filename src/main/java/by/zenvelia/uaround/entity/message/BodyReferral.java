package by.zenvelia.uaround.entity.message;

import by.zenvelia.uaround.entity.MessageUAround;
import by.zenvelia.uaround.entity.purchases.RetardedIOSRequest;
import by.zenvelia.uaround.utils.Enums;
import by.zenvelia.uaround.utils.SharedPreference;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paid referral event in a chat: {"operation","transactionID","type","coins"}. type "money" is a
 * coin transfer of coins; any other type is a referral invitation (paid by the sender) that the
 * receiver accepts with transactionID. Kept unencrypted: the server-side transaction must stay
 * readable and the amount is a number.
 */
public class BodyReferral extends AbstractBody {

    private static final String MONEY = "money";

    private final String operation;
    private final String transaction;
    private final String type;
    private final int coins;
    /** Whether this device's user sent it; set from the message when the body is shown. */
    private final boolean mine;

    private BodyReferral(String operation, String transaction, String type, int coins, boolean mine) {
        this.operation = operation;
        this.transaction = transaction;
        this.type = type;
        this.coins = coins;
        this.mine = mine;
    }

    public BodyReferral(RetardedIOSRequest request, Boolean mine) {
        this(request.getOperation(), request.getTransactionID(), request.getType(), request.getCoins(), mine);
    }

    /** A referral invitation paid for by the sender. */
    public BodyReferral(String operation, String transaction, Boolean mine) {
        this(operation, transaction, "referral", 0, mine);
    }

    public BodyReferral(JSONObject json) {
        this(json.optString("operation"), json.isNull("transactionID") ? null : json.optString("transactionID"),
                json.optString("type"), json.optInt("coins"), false);
    }

    public String getTransaction() {
        return transaction;
    }

    public int getCoins() {
        return coins;
    }

    public Enums.REFERRAL_BODY_STATE getWhatIsGoingOn() {
        if (MONEY.equals(type)) {
            return mine ? Enums.REFERRAL_BODY_STATE.MONEY_TRANSFER_FROM_ME : Enums.REFERRAL_BODY_STATE.MONEY_TRANSFER_TO_ME;
        }
        if (mine) return Enums.REFERRAL_BODY_STATE.MINE;
        // A user can be referred only once.
        return SharedPreference.getInstance().getRegisteredReferral()
                ? Enums.REFERRAL_BODY_STATE.ALREADY_REGISTERED : Enums.REFERRAL_BODY_STATE.IDLE;
    }

    @Override
    public void crypt(String keyString) {
    }

    @Override
    public AbstractBody getDeStatedClone(MessageUAround message) {
        return new BodyReferral(operation, transaction, type, coins, message.isMine());
    }

    @Override
    public String toJSON() {
        try {
            return new JSONObject().put("operation", operation).put("transactionID", transaction)
                    .put("type", type).put("coins", coins).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public JsonElement toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("operation", operation);
        json.addProperty("transactionID", transaction);
        json.addProperty("type", type);
        json.addProperty("coins", coins);
        return json;
    }
}
