// Stands in for the timer server's list of a unit's timer groups (dcon_timer select1: every field of every timer
// of every mode; dcon_timer rename) and for the controller's timer store, which takes the VT0<mode> frames the
// app publishes (add or change a timer, enable or disable it, switch fertigation, delete one, "VTA0<mode>-"
// delete all). Both work on the unit's "timers" table ({mode: {timer no: {...}}}), which dcon_timer select
// (UnitActions) and the cyclic runs (Unit) read too.
package world;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TimerActions {
    private static final Pattern DELETE_ALL = Pattern.compile("^VTA0(\\d)-$");
    private static final Pattern FRAME = Pattern.compile("^VT0(\\d)-(\\d+)-([0-9,]+)-(.*?),([^,!]*)!(.*)$");

    private TimerActions() {
    }

    static void register(ApiServer api, State state) {
        api.on("dcon_timer.select1", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return "{\"state\":\"failed\",\"msg\":\"unknown unit\"}";
            }
            JsonObject o = new JsonObject();
            o.addProperty("action", "dcon_timer");
            for (Map.Entry<String, JsonElement> byMode : unit.table("timers").entrySet()) {
                JsonObject list = new JsonObject();
                for (Map.Entry<String, JsonElement> e : byMode.getValue().getAsJsonObject().entrySet()) {
                    list.add(String.valueOf(Accounts.parseIntOr(e.getKey(), 0)),
                            full(e.getValue().getAsJsonObject()));
                }
                o.add(byMode.getKey(), list);
            }
            return o.toString();
        });

        api.on("dcon_timer.rename", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            String mode = r.get("timer_mode", "");
            String key = unit == null ? null : key(unit, mode, Accounts.parseIntOr(r.get("timer_no"), -1));
            JsonObject o = new JsonObject();
            o.addProperty("action", "dcon_timer");
            if (key == null || r.get("group_name", "").isEmpty()) {
                o.addProperty("status", "failed");
            } else {
                modeTable(unit, mode).getAsJsonObject(key).addProperty("group_name", r.get("group_name"));
                o.addProperty("status", "renamed");
            }
            return o.toString();
        });
    }

    /** Applies a timer frame to the unit's timers; false when the command is no timer frame. */
    static boolean apply(Unit unit, String cmd) {
        Matcher m = DELETE_ALL.matcher(cmd);
        if (m.matches()) {
            timers(unit).remove(m.group(1));
            return true;
        }
        m = FRAME.matcher(cmd);
        if (!m.matches()) {
            return false;
        }
        String mode = m.group(1);
        int no = Integer.parseInt(m.group(2));
        String[] times = m.group(4).split("-");
        String group = m.group(5);
        String old = key(unit, mode, no);
        if (group.equals("delete")) {
            if (old != null) {
                modeTable(unit, mode).remove(old);
            }
            return true;
        }
        // after the group: backwash flag, motor positions ("0--", "12-"), status[-tanks-runtimes-fertigation data]
        String[] flags = m.group(6).split("!");
        String[] tail = flags[flags.length - 1].split("-", 4);
        JsonObject t = new JsonObject();
        t.addProperty("valve_details", dashList(m.group(3)));
        if (mode.equals("3")) {
            t.addProperty("on_time", times[0].replace(' ', ':'));
            t.addProperty("off_time", times[1].replace(' ', ':'));
            t.addProperty("on_days", times[2]);
        } else if (mode.equals("8") || mode.equals("9")) {
            t.addProperty("on_time", times[0]);
            t.addProperty("off_time", times[1]);
            t.addProperty("on_days", mode.equals("8") ? times[2].replace(' ', ':') : times[2]);
        } else {
            t.addProperty("on_time", times[0].replace(' ', ':'));
            t.addProperty("off_time", "00:00");
            t.addProperty("on_days", "0");
        }
        t.addProperty("group_name", group);
        t.addProperty("timer_status", tail[0]);
        t.addProperty("motor_status", flags.length > 2 ? flags[1] : "0--");
        t.addProperty("tank_list", tail.length > 3 ? tail[1] : "null");
        t.addProperty("tank_runtime", tail.length > 3 ? tail[2] : "null");
        t.addProperty("ferti_data", tail.length > 3 ? tail[3] : "null");
        JsonObject list = modeTable(unit, mode);
        if (old != null) {
            list.remove(old);
        }
        list.add(old != null ? old : String.format("%03d", no), t);
        return true;
    }

    /** A timer with every field the timer screens read; the data file may leave some out. */
    private static JsonObject full(JsonObject stored) {
        JsonObject t = stored.deepCopy();
        String[][] defaults = {{"valve_details", Unit.NO_VALVES}, {"on_time", "00:00"}, {"off_time", "00:00"},
                {"on_days", "0"}, {"group_name", ""}, {"timer_status", "1"}, {"motor_status", "0--"},
                {"tank_list", "null"}, {"tank_runtime", "null"}, {"ferti_data", "null"}};
        for (String[] d : defaults) {
            if (!t.has(d[0])) {
                t.addProperty(d[0], d[1]);
            }
        }
        return t;
    }

    private static JsonObject timers(Unit unit) {
        if (!unit.tables.has("timers") || !unit.tables.get("timers").isJsonObject()) {
            unit.tables.add("timers", new JsonObject());
        }
        return unit.tables.getAsJsonObject("timers");
    }

    private static JsonObject modeTable(Unit unit, String mode) {
        JsonObject timers = timers(unit);
        if (!timers.has(mode)) {
            timers.add(mode, new JsonObject());
        }
        return timers.getAsJsonObject(mode);
    }

    /** The stored key ("001" or "1") of timer no in that mode, or null. */
    private static String key(Unit unit, String mode, int no) {
        for (String k : modeTable(unit, mode).keySet()) {
            if (Accounts.parseIntOr(k, -1) == no) {
                return k;
            }
        }
        return null;
    }

    /** "007,012,000" gives "7-12-0". */
    private static String dashList(String slots) {
        StringBuilder b = new StringBuilder();
        for (String s : slots.split(",")) {
            b.append(b.length() == 0 ? "" : "-").append(Accounts.parseIntOr(s, 0));
        }
        return b.toString();
    }
}
