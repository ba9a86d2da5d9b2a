// Stands in for the cloud server's database: the accounts and every unit (with its slaves) loaded from the
// data file, and the per-unit entry of the dashboard reply built from them. All access is under this object's
// lock (the HTTP handlers and the controller both synchronize on it).
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {
    final Accounts accounts = new Accounts();
    final Map<String, Unit> units = new LinkedHashMap<>(); // top-level units (masters), by serial
    String androidVersion = "1.36";

    void load(JsonObject data) {
        LocalDateTime now = now();
        accounts.load(data);
        if (data.has("android_version")) {
            androidVersion = data.get("android_version").getAsString();
        }
        for (JsonElement e : data.getAsJsonArray("units")) {
            Unit u = Unit.load(e.getAsJsonObject(), now);
            units.put(u.serial, u);
        }
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    /** A unit or slave by serial, or null. */
    Unit unit(String serial) {
        if (serial == null) {
            return null;
        }
        for (Unit u : units.values()) {
            if (u.serial.equals(serial)) {
                return u;
            }
            for (Unit s : u.slaves) {
                if (s.serial.equals(serial)) {
                    return s;
                }
            }
        }
        return null;
    }

    List<Unit> all() {
        List<Unit> list = new ArrayList<>();
        for (Unit u : units.values()) {
            list.add(u);
            list.addAll(u.slaves);
        }
        return list;
    }

    boolean maySee(Accounts.User user, Unit u) {
        return u != null && (user.admin() || user.auth.containsKey(u.serial));
    }

    /** The units a user has rights on, in data-file order. */
    List<Unit> unitsOf(Accounts.User user) {
        List<Unit> list = new ArrayList<>();
        for (Unit u : units.values()) {
            if (user.auth.containsKey(u.serial)) {
                list.add(u);
            }
        }
        return list;
    }

    /** Records the unit's events as notifications for its users. */
    void notifyEvents(Unit u, List<String> events) {
        Unit top = u.master != null ? u.master : u;
        for (String body : events) {
            accounts.notifyUsers(top.serial, top.name, body, Unit.TS.format(now()));
        }
    }

    /** One unit's entry in the dashboard reply (also what MotorStatus and MultiMotorDashboard read). */
    JsonObject dashboardEntry(Unit u, Accounts.User user) {
        LocalDateTime now = now();
        JsonObject timers = new JsonObject();
        timers.add("current", NodesTanksActions.currentTimer(u, now));
        timers.add("previous", NodesTanksActions.previousTimer(u));
        timers.add("next", StatusTimers.next(u, now));
        timers.add("last_ferti", NodesTanksActions.lastFerti(u, u.currentTimer(now)));
        timers.add("pass_res", orNull(u.paused));

        JsonObject packets = new JsonObject();
        packets.addProperty("live", u.live(now));
        packets.addProperty("1", u.settingsPacket("1"));
        packets.addProperty("2", u.settingsPacket("2"));
        packets.addProperty("4", u.four());
        packets.addProperty("5", u.five());
        packets.addProperty("6", u.six(now));
        packets.addProperty("8", u.settingsPacket("8"));
        packets.add("9", JsonNull.INSTANCE);
        packets.addProperty("12", u.twelve());
        packets.add("users", usersOf(u));

        JsonObject o = new JsonObject();
        o.add("timers", timers);
        o.add("packets", packets);
        if (u.slaves.isEmpty()) {
            o.add("slave", JsonNull.INSTANCE);
        } else {
            JsonArray slaves = new JsonArray();
            for (Unit s : u.slaves) {
                JsonObject so = new JsonObject();
                so.addProperty("live", s.live(now));
                so.addProperty("serial", s.serial);
                so.addProperty("name", s.name);
                so.addProperty("pos", s.pos);
                so.addProperty("1", s.settingsPacket("1"));
                so.addProperty("6", s.six(now));
                slaves.add(so);
            }
            o.add("slave", slaves);
        }
        JsonObject version = new JsonObject();
        version.addProperty("android", androidVersion);
        o.add("version", version);
        o.addProperty("notification", user.notify);
        o.addProperty("server_time", Unit.TS.format(now));
        JsonObject sens = u.table("sensor_account"); // the unit's sensor portal account, if it has one
        o.addProperty("sens_typ", sens.has("typ") ? sens.get("typ").getAsString() : "0");
        o.addProperty("sens_tok", sens.has("tok") ? sens.get("tok").getAsString() : "");
        o.addProperty("sens_meth", sens.has("meth") ? sens.get("meth").getAsString() : "0");
        o.addProperty("sens_plot", sens.has("plot") ? sens.get("plot").getAsString() : "1,2");
        o.addProperty("sim", u.sim);
        o.addProperty("sms_ex", u.smsEx);
        o.addProperty("gprs_ex", u.gprsEx);
        return o;
    }

    /** {"A1":{"name":..},...}: the names of the known users found in the unit's packet-4 slots. */
    private JsonObject usersOf(Unit u) {
        JsonObject names = new JsonObject();
        for (Accounts.User a : accounts.users.values()) {
            String code = u.codeOf(a.mobile);
            if (code != null && a.name != null) {
                JsonObject n = new JsonObject();
                n.addProperty("name", a.name);
                names.add(code, n);
            }
        }
        return names;
    }

    private static JsonElement orNull(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e;
    }
}
