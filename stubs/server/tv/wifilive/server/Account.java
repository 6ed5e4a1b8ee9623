/*
 * Back-end stand-in (test side): stands in for the product's REST back end. One subscriber's
 * state as the back end keeps it in memory: credentials, parental control, favourites, history,
 * bookmarks, reminders, recordings, purchases, pending transactions and push tokens. Tests read
 * it through StandInServer.account(username).
 */
package tv.wifilive.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Account {
    public final long id;
    public final String username;
    public volatile String password;
    public volatile String phone;
    public volatile String pin;
    public volatile boolean blocked;
    public final List<String> operators = new ArrayList<>();
    public final String firstName;
    public final String lastName;

    // parental control
    public volatile boolean parentalOn;
    public volatile String parentalLevel;
    public volatile boolean hideAdult = true;
    public final List<Long> blockedChannels = new CopyOnWriteArrayList<>();

    public final List<Long> favorites = new CopyOnWriteArrayList<>();          // newest last
    public final List<JsonObject> history = new CopyOnWriteArrayList<>();     // newest first
    public final Map<Long, Long> bookmarks = new LinkedHashMap<>();           // asset id -> seconds
    public final List<JsonObject> reminders = new CopyOnWriteArrayList<>();
    public final List<JsonObject> recordings = new CopyOnWriteArrayList<>();
    public final List<JsonObject> purchases = new CopyOnWriteArrayList<>();
    public final List<JsonObject> transactions = new CopyOnWriteArrayList<>(); // pending billing
    public final List<StandInServer.Device> devices = new CopyOnWriteArrayList<>();
    public final Map<String, String> pushTokens = new LinkedHashMap<>();       // platform -> token

    Account(JsonObject d) {
        id = d.get("id").getAsLong();
        username = d.get("username").getAsString();
        password = d.get("password").getAsString();
        phone = Catalog.str(d, "phone", "");
        pin = Catalog.str(d, "pin", "0000");
        blocked = Catalog.flag(d, "blocked");
        firstName = Catalog.str(d, "first_name", "");
        lastName = Catalog.str(d, "last_name", "");
        parentalLevel = Catalog.str(d, "pc_level", "18");
        for (JsonElement o : d.getAsJsonArray("operators")) {
            operators.add(o.getAsString());
        }
    }

    /** Active purchases only. */
    List<JsonObject> active() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : purchases) {
            if (p.get("state").getAsLong() == 4) {
                out.add(p);
            }
        }
        return out;
    }

    JsonObject parentalStatus(String deviceId) {
        JsonObject s = new JsonObject();
        s.addProperty("device_id", 0);
        s.addProperty("device_ext_id", deviceId);
        s.addProperty("level", parentalLevel);
        JsonArray ch = new JsonArray();
        for (Long c : blockedChannels) {
            ch.add(c);
        }
        s.add("channels", ch);
        s.add("lists", new JsonArray());
        s.addProperty("state", parentalOn);
        s.addProperty("hide_adult_content", hideAdult);
        return s;
    }
}
