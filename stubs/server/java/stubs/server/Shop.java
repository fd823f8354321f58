// Stand-in replacement for the app's backend, for tests and local runs: coin balances and paid
// operations, transfers, withdrawals, referral (loyalty) invitations, and Google Places over the
// city list in stubs/server/cities.json. No real money moves: coin packs stay unpaid.
package stubs.server;

import static stubs.server.Api.base;
import static stubs.server.Api.error;
import static stubs.server.Api.json;
import static stubs.server.Api.ok;
import static stubs.server.Model.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.Api.Resp;
import stubs.server.Model.Tx;
import stubs.server.Model.User;

/** Called under the Api lock only. */
final class Shop {
    /** Coins each paid operation costs (token = utils.Enums.OPERATION.token). TRANSFER moves data.amount. */
    static final Map<String, Integer> COSTS = Map.of("call_50", 50, "sticker_50", 50, "sticker_150", 150,
            "top1", 100, "top3", 250, "top7", 500, "up_in_search", 100, "up_group_in_search", 100, "crypto", 100);
    /** Coin packs (coins_50 ... coins_2500): bought by card through checkout_url, which never completes here. */
    static final Pattern COIN_PACK = Pattern.compile("coins_?(\\d+)");

    private final Map<String, User> users;
    private final Map<String, Tx> txs = new LinkedHashMap<>();
    private final JsonArray cities;

    Shop(Map<String, User> users) {
        this.users = users;
        File f = new File(System.getProperty("stubs.cities", "stubs/server/cities.json"));
        try {
            cities = JsonParser.parseString(Files.readString(f.toPath())).getAsJsonArray();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + f.getAbsolutePath() + " (set -Dstubs.cities)", e);
        }
    }

    Resp checkout() {
        return new Resp(200, "text/html; charset=utf-8", ("<html><body>Card payments are not available on this"
                + " server. Nothing was charged; the order stays unpaid.</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    Resp export(User me, JsonObject body) {
        int amount = body.get("amount").getAsInt();
        if (amount <= 0) return error(422, "bad amount", "amount must be positive");
        if (me.cash < amount) return notEnough();
        me.cash -= amount;
        tx(me.id, null, "export", amount, false, "done");
        return ok();
    }

    // ---- payments and loyalty ----
    Resp transaction(User me, JsonObject b) {
        String op = String.valueOf(str(b, "operation")).toLowerCase();
        JsonObject d = b.get("data") != null && b.get("data").isJsonObject() ? b.getAsJsonObject("data") : new JsonObject();
        String receipt = str(d, "receipt");
        // Store purchases (Play receipts) can't be checked here: they stay unpaid.
        if (receipt != null && !receipt.isEmpty()) return error(402, "purchase not verified", "store receipts cannot be verified by this server");
        Matcher pack = COIN_PACK.matcher(op);
        if (pack.matches()) {
            Tx t = tx(me.id, null, op, Integer.parseInt(pack.group(1)), false, "unpaid");
            JsonObject o = payData(t);
            o.getAsJsonObject("data").addProperty("checkout_url", "https://ups.api.backend.example/checkout/" + t.id);
            return json(200, o);
        }
        if (op.equals("transfer")) {
            User dst = users.get(str(d, "dst"));
            int amount = d.has("amount") ? d.get("amount").getAsInt() : 0;
            boolean deferred = d.has("deferred") && d.get("deferred").getAsBoolean();
            if (dst == null || dst == me) return error(404, "not found", "no such recipient");
            if (amount <= 0) return error(422, "bad amount", "amount must be positive");
            if (me.cash < amount) return notEnough();
            me.cash -= amount;
            if (!deferred) dst.cash += amount;
            return json(200, payData(tx(me.id, dst.id, op, amount, deferred, deferred ? "held" : "done")));
        }
        Integer cost = COSTS.get(op);
        if (cost == null) return error(422, "unknown operation", op);
        if (me.cash < cost) return notEnough();
        me.cash -= cost;
        return json(200, payData(tx(me.id, str(d, "objectID"), op, cost, false, "done")));
    }

    private Tx tx(String src, String dst, String op, int amount, boolean deferred, String state) {
        Tx t = new Tx();
        t.id = Model.hex(8);
        t.src = src; t.dst = dst; t.op = op; t.amount = amount; t.deferred = deferred; t.state = state;
        txs.put(t.id, t);
        return t;
    }

    private static JsonObject payData(Tx t) {
        JsonObject d = new JsonObject();
        d.addProperty("transactionID", t.id);
        d.add("checkout_url", null);
        d.addProperty("payment_id", t.id);
        JsonObject o = base();
        o.add("data", d);
        return o;
    }

    private static Resp notEnough() {
        JsonObject o = Api.errorBody(4200, "not enough coins", "balance is lower than the price");
        return json(400, o);
    }

    /** offer = coins the user holds in invitations not yet accepted; users = whom the user brought in. */
    Resp loyalty(User u, User me) {
        int offer = 0;
        for (Tx t : txs.values()) if (t.src.equals(u.id) && "held".equals(t.state)) offer += t.amount;
        List<JsonObject> list = new ArrayList<>();
        for (User o : users.values()) if (u.id.equals(o.parent)) list.add(Model.user(o, me));
        JsonObject o = base();
        o.addProperty("offer", offer);
        o.add("users", Model.array(list));
        return json(200, o);
    }

    Resp acceptInvitation(User me, JsonObject b) {
        Tx t = txs.get(str(b.getAsJsonObject("data"), "transactionID"));
        if (!me.id.equals(str(b, "ObjectID")) || t == null || !"held".equals(t.state) || !me.id.equals(t.dst)
                || !t.src.equals(str(b, "ParentID"))) return error(404, "not found", "no such invitation");
        if (me.parent != null) {
            users.get(t.src).cash += t.amount;
            t.state = "refunded";
            return error(409, "already registered", "this user already accepted an invitation");
        }
        me.parent = t.src;
        me.cash += t.amount;
        t.state = "done";
        return ok();
    }

    // ---- Places (maps.googleapis.com) ----
    Resp places(String path, Map<String, String> q) {
        // Unlike Google's Places API, which answers REQUEST_DENIED when the key is missing or
        // invalid, this stub ignores the key and every other query parameter except input and
        // placeid, and answers only from the local city list.
        JsonObject o = new JsonObject();
        if (path.endsWith("/autocomplete/json")) {
            String in = q.getOrDefault("input", "").trim().toLowerCase();
            JsonArray preds = new JsonArray();
            // Matching is a plain case-insensitive substring test on "name, country", and every
            // matching city is returned. Google ranks its predictions and returns at most five.
            for (JsonElement e : cities) {
                JsonObject c = e.getAsJsonObject();
                String desc = str(c, "name") + ", " + str(c, "country");
                if (in.isEmpty() || !desc.toLowerCase().contains(in)) continue;
                // Each prediction carries only the description and the place id under three keys.
                // Google's predictions also include fields such as terms, types,
                // matched_substrings and structured_formatting, which are absent here.
                JsonObject p = new JsonObject();
                p.addProperty("description", desc);
                p.addProperty("place_id", str(c, "place_id"));
                p.addProperty("reference", str(c, "place_id"));
                p.addProperty("id", str(c, "place_id"));
                preds.add(p);
            }
            o.add("predictions", preds);
            o.addProperty("status", preds.size() > 0 ? "OK" : "ZERO_RESULTS");
            return json(200, o);
        }
        if (path.endsWith("/details/json")) {
            for (JsonElement e : cities) {
                JsonObject c = e.getAsJsonObject();
                if (!str(c, "place_id").equals(q.get("placeid"))) continue;
                // The details result has only place_id, name, formatted_address and
                // geometry.location. Google's full result also includes address_components and
                // other fields unless the fields parameter limits them.
                JsonObject loc = new JsonObject(), geo = new JsonObject(), res = new JsonObject();
                loc.add("lat", c.get("lat"));
                loc.add("lng", c.get("lng"));
                geo.add("location", loc);
                res.addProperty("place_id", str(c, "place_id"));
                res.addProperty("name", str(c, "name"));
                res.addProperty("formatted_address", str(c, "name") + ", " + str(c, "country"));
                res.add("geometry", geo);
                o.add("result", res);
                o.addProperty("status", "OK");
                return json(200, o);
            }
            o.addProperty("status", "NOT_FOUND");
            return json(200, o);
        }
        return error(404, "not found", path);
    }
}
