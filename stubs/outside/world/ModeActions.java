// Stands in for the cloud API server's mode-setting actions: the backwash filter groups
// (action=dcon_backwash_filter: get_filter, insert, delete_filter, delete_all_filter), the fertigation groups
// (action=ferti: insert, update, delete_group, last_count), the fertigation pre-mix/post-mix minimums
// (action=ferti&type=ferti_set) and the sensors that sensor-based groups use (action=sensor_info). Everything is
// kept in the unit's tables ("backwash_filters", "ferti", "ferti_settings"), so later replies (get_filter, ferti
// get, query_frame ferti_settings, sensor_info) show the change. A seeded group's dates may be written "@N" (N days
// after the world's start).
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ModeActions {
    private ModeActions() {
    }

    static void register(ApiServer api, State state) {
        LocalDate today = State.now().toLocalDate();
        for (Unit u : state.all()) {
            for (JsonElement e : u.tableArray("ferti")) {
                JsonObject g = e.getAsJsonObject();
                for (String k : new String[]{"irri_date", "ferti_date"}) {
                    g.addProperty(k, Pattern.compile("@(\\d+)").matcher(g.get(k).getAsString())
                            .replaceAll(m -> today.plusDays(Long.parseLong(m.group(1))).toString()));
                }
            }
        }
        api.on("dcon_backwash_filter.get_filter", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            JsonObject o = new JsonObject();
            o.addProperty("action", "get_filter"); // the app drops the first key
            if (unit != null) {
                TreeMap<Integer, String> order = new TreeMap<>(); // groups by number, ascending
                for (String key : filters(unit).keySet()) {
                    order.put(Accounts.parseIntOr(key.substring(1), 0), key);
                }
                for (String key : order.values()) {
                    o.add(key, filters(unit).get(key).deepCopy());
                }
            }
            return o.toString();
        });
        api.on("dcon_backwash_filter.insert", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            String key = r.get("p_filter_name", "");
            if (unit == null || !key.matches("f\\d+")) {
                return "dcon_filter_failed";
            }
            JsonObject g = new JsonObject();
            g.addProperty("filter_name", r.get("filter_name", ""));
            g.addProperty("valves", r.get("valves", ""));
            g.addProperty("set_time", r.get("set_time", ""));
            filters(unit).add(key, g);
            return "dcon_filter_saved";
        });
        api.on("dcon_backwash_filter.delete_filter", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null || filters(unit).remove(r.get("p_filter_name", "")) == null) {
                return "dcon_filter_not_found";
            }
            return "dcon_filter_deleted";
        });
        api.on("dcon_backwash_filter.delete_all_filter", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return "dcon_filter_not_found";
            }
            unit.tables.add("backwash_filters", new JsonObject());
            return "dcon_filter_all_deleted";
        });

        api.on("ferti.insert", r -> saveGroup(state, r, false));
        api.on("ferti.update", r -> saveGroup(state, r, true));
        api.on("ferti.delete_group", r -> {
            // the app sends the name form-encoded (URLEncoder: a space is '+')
            Matcher m = Pattern.compile("(?:^|&)group_name=([^&]*)").matcher(r.rawQuery);
            String name = m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "";
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null || groupIndex(unit, name) < 0) {
                return "Group not found";
            }
            groups(unit).remove(groupIndex(unit, name));
            return "Deleted successfully";
        });
        api.on("ferti.last_count", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            int last = 0;
            if (unit != null) {
                for (JsonElement e : groups(unit)) {
                    for (String k : new String[]{"irri_timer_no", "ferti_timer_no"}) {
                        for (JsonElement n : e.getAsJsonObject().getAsJsonArray(k)) {
                            last = Math.max(last, n.getAsInt());
                        }
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("last_ferti_timer_no", String.valueOf(last));
            return o.toString();
        });
        api.on("sensor_info", r -> {
            // [{serial_no}, {ferti_mode}]: ferti_mode lists the sensor valves ("01,02") of the sensor-based groups
            Unit unit = state.unit(r.get("serial_no"));
            StringBuilder used = new StringBuilder();
            for (JsonElement e : unit == null ? new JsonArray() : groups(unit)) {
                JsonObject g = e.getAsJsonObject();
                String sensor = g.has("sensor") ? g.get("sensor").getAsString() : "";
                if (g.has("ferti_type") && !g.get("ferti_type").getAsString().equals("1") && sensor.contains("-")) {
                    used.append(used.length() == 0 ? "" : ",").append(String.format(Locale.ROOT, "%02d",
                            Accounts.parseIntOr(sensor.substring(sensor.lastIndexOf('-') + 1), 0)));
                }
            }
            JsonObject head = new JsonObject();
            head.addProperty("serial_no", r.get("serial_no", ""));
            JsonObject mode = new JsonObject();
            mode.addProperty("ferti_mode", used.toString());
            JsonArray out = new JsonArray();
            out.add(head);
            out.add(mode);
            return out.toString();
        });
        api.on("ferti.ferti_set", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return "{\"status\":\"failed\"}";
            }
            JsonArray rows = unit.tableArray("ferti_settings");
            JsonObject row = rows.size() > 0 ? rows.get(0).getAsJsonObject() : new JsonObject();
            row.addProperty("serial_no", unit.serial);
            row.addProperty("pre_mix", Accounts.parseIntOr(r.get("pre_mix", ""), 0));
            row.addProperty("post_mix", Accounts.parseIntOr(r.get("post_mix", ""), 0));
            JsonArray out = new JsonArray();
            out.add(row);
            unit.tables.add("ferti_settings", out);
            return "{\"status\":\"success\"}";
        });
    }

    /** ferti insert/update: one row of ferti get, as FertilizerMode and FertilizerValveDisplay read it. */
    private static String saveGroup(State state, ApiServer.Request r, boolean update) {
        Unit unit = state.unit(r.get("serial_no"));
        String name = r.get("group_name", "");
        if (unit == null || name.isEmpty()) {
            return "{\"status\":\"failed\"}";
        }
        int at = groupIndex(unit, name);
        if (update == (at < 0)) {
            return "{\"status\":\"failed\",\"msg\":\"" + (update ? "no such group" : "group exists") + "\"}";
        }
        JsonObject row = new JsonObject();
        row.addProperty("group_name", name);
        for (String k : new String[]{"ferti_type", "start_time", "run_time", "valve_detail", "irri_date", "ferti_date",
                "tank_no", "tank_capacity", "pre_mix", "post_mix", "simul_seq", "bulk_sep", "sensor"}) {
            row.addProperty(k, r.get(k, ""));
        }
        row.add("irri_timer_no", numbers(r.get("irri_timer_no", "")));
        row.add("ferti_timer_no", numbers(r.get("ferti_timer_no", "")));
        row.addProperty("send", "1");
        if (update) {
            groups(unit).set(at, row);
        } else {
            groups(unit).add(row);
        }
        return "{\"status\":\"success\"}";
    }

    private static JsonArray numbers(String list) {
        JsonArray a = new JsonArray();
        for (String p : list.split(",")) {
            if (!p.trim().isEmpty()) {
                a.add(Accounts.parseIntOr(p.trim(), 0));
            }
        }
        return a;
    }

    private static int groupIndex(Unit unit, String name) {
        JsonArray rows = groups(unit);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getAsJsonObject().get("group_name").getAsString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonArray groups(Unit unit) {
        if (!unit.tables.has("ferti") || !unit.tables.get("ferti").isJsonArray()) {
            unit.tables.add("ferti", new JsonArray());
        }
        return unit.tables.getAsJsonArray("ferti");
    }

    private static JsonObject filters(Unit unit) {
        if (!unit.tables.has("backwash_filters") || !unit.tables.get("backwash_filters").isJsonObject()) {
            unit.tables.add("backwash_filters", new JsonObject());
        }
        return unit.tables.getAsJsonObject("backwash_filters");
    }
}
