// Stands in for the parts of the cloud server, the field controller and the sensor portal that the settings hub
// (AllSettings) and its sensor and level-controller screens reach:
// - HTTP (http.php): dcon_node_details addsenname / addtitname (names of the watermark/tensiometer sensor nodes),
//   timer_sensor (one day of a node's readings), tafe_sen_det get (the TAFE sensors' latest readings of a day),
//   tafe_sen_det select / update (the TAFE sensors' settings, as query_frame's on sensor_details), query_frame update
//   (a row of a per-unit table, e.g. sensor_details), and the row filter of query_frame select.
// - The sensor portal (portal.pycno.co, pointed at this host): /api/v2/data/1?TK=..&UID=..&ST1|S2T&start=..&end=..
//   -> the soil temperature (ST1) or soil moisture series of one autonomous sensor, newest reading first.
// - Controller commands: TS (clock), TH / WLIONFL / WLIOFFL / WLIM / WDISP (level controller, packet 2),
//   SAD (add / delete sensor nodes, answered by packet 9), SNXTN (next-on delay of the sensor nodes).
// Per-unit tables (world.json): sensor_account {typ, meth, tok, plot}, sensors (node rows), sensor_log
// ({valve_no, data}), sensor_details (autonomous sensors), portal_readings ({uid, at, temp, moi}), tafe_sensors,
// tafe_sensor_log. Times written "@<days> HH:mm:ss" are days from the world's start (0 = that day), "@<hours>h"
// hours from it.
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SettingsHubActions {
    private SettingsHubActions() {
    }

    static void register(ApiServer api, State state) {
        LocalDateTime now = State.now();
        for (Unit u : state.all()) {
            datesFrom(u.tableArray("sensor_log"), "data", now);
            datesFrom(u.tableArray("portal_readings"), "at", now);
            datesFrom(u.tableArray("tafe_sensor_log"), "last_sync", now);
            for (JsonElement e : u.tableArray("sensors")) {
                JsonObject row = e.getAsJsonObject();
                if (!row.has("data") || row.get("data").isJsonNull()) {
                    String latest = latestLog(u, row.get("valve_no").getAsString());
                    row.add("data", latest == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(latest));
                }
            }
        }

        api.on("dcon_node_details.addsenname", r -> {
            Unit u = state.unit(r.get("serial_no"));
            if (u == null) {
                return "Failed";
            }
            JsonObject row = node(u, r.get("valve_no"), true);
            row.addProperty("sensor_name", form(r, "sensor_name"));
            return "Sensor name added Successfully";
        });

        api.on("dcon_node_details.addtitname", r -> {
            Unit u = state.unit(r.get("serial_no"));
            JsonObject row = u == null ? null : node(u, r.get("valve_no"), false);
            if (row == null) {
                return "Failed";
            }
            row.addProperty("sensors", form(r, "sensors"));
            return "Sensor names updated Successfully";
        });

        api.on("timer_sensor", r -> {
            Unit u = state.unit(r.get("serial_no"));
            JsonArray data = new JsonArray();
            int no = Accounts.parseIntOr(r.get("sensor_no", ""), -1);
            String day = r.get("date", "");
            if (u != null) {
                for (JsonElement e : u.tableArray("sensor_log")) {
                    JsonObject log = e.getAsJsonObject();
                    String line = log.get("data").getAsString();
                    if (Accounts.parseIntOr(log.get("valve_no").getAsString(), -2) == no && line.startsWith(day)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("data", line);
                        data.add(o);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            return o.toString();
        });

        api.on("tafe_sen_det.get", r -> {
            Unit u = state.unit(r.get("serial_no"));
            JsonArray out = new JsonArray();
            String day = r.get("dt", "");
            if (u != null) {
                for (JsonElement e : u.tableArray("tafe_sensors")) {
                    JsonObject s = e.getAsJsonObject();
                    String id = s.get("sensor_id").getAsString();
                    JsonObject latest = null;
                    for (JsonElement l : u.tableArray("tafe_sensor_log")) {
                        JsonObject log = l.getAsJsonObject();
                        String at = log.get("last_sync").getAsString();
                        if (log.get("sensor_id").getAsString().equals(id) && at.startsWith(day)
                                && (latest == null || at.compareTo(latest.get("last_sync").getAsString()) > 0)) {
                            latest = log;
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("sensor_name", s.get("sensor_name").getAsString());
                    o.addProperty("sensor_id", id);
                    o.addProperty("temp", latest == null ? "0" : latest.get("temperature").getAsString());
                    o.addProperty("mois", latest == null ? "0" : latest.get("moisture").getAsString());
                    o.addProperty("mois2", latest == null ? "0" : latest.get("moisture2").getAsString());
                    out.add(o);
                }
            }
            return out.toString();
        });

        api.on("tafe_sen_det.select", r -> {
            Unit u = unitOf(state, form(r, "condition"));
            return u == null ? "[]" : where(u.tableArray("tafe_sensors"), form(r, "condition")).toString();
        });
        api.on("tafe_sen_det.update", r -> update(state, r, "tafe_sensors"));
        api.on("query_frame.update", r -> update(state, r, r.get("table", "")));

        api.onPath("/api/v2/data/1", r -> {
            String token = r.get("TK", "");
            String uid = r.get("UID", "");
            boolean temperature = r.params.containsKey("ST1");
            LocalDateTime start = portalTime(r.get("start", ""));
            LocalDateTime end = portalTime(r.get("end", ""));
            List<JsonArray> points = new ArrayList<>();
            for (Unit u : state.all()) {
                JsonObject account = u.table("sensor_account");
                if (token.isEmpty() || !account.has("tok") || !account.get("tok").getAsString().equals(token)) {
                    continue;
                }
                for (JsonElement e : u.tableArray("portal_readings")) {
                    JsonObject p = e.getAsJsonObject();
                    LocalDateTime at = LocalDateTime.parse(p.get("at").getAsString(), Unit.TS);
                    if (p.get("uid").getAsString().equals(uid) && !at.isBefore(start) && !at.isAfter(end)) {
                        JsonArray point = new JsonArray();
                        point.add(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                        point.add(p.get(temperature ? "temp" : "moi").getAsDouble());
                        points.add(point);
                    }
                }
            }
            points.sort((a, b) -> Long.compare(b.get(0).getAsLong(), a.get(0).getAsLong())); // newest first
            JsonArray values = new JsonArray();
            points.forEach(values::add);
            JsonObject series = new JsonObject();
            series.addProperty("key", temperature ? "Soil temperature" : "Soil moisture");
            series.add("values", values);
            JsonArray out = new JsonArray();
            out.add(series);
            return out.toString();
        });
    }

    /** query_frame / tafe_sen_det update: the columns (a JSON object) set on the rows that meet the condition. */
    private static String update(State state, ApiServer.Request r, String table) {
        String condition = form(r, "condition");
        Unit u = unitOf(state, condition);
        JsonObject columns;
        try {
            columns = JsonParser.parseString(form(r, "columns")).getAsJsonObject();
        } catch (RuntimeException e) {
            return "{\"status\":\"Invalid columns\"}";
        }
        int changed = 0;
        if (u != null) {
            for (JsonElement e : where(u.tableArray(table), condition)) {
                for (Map.Entry<String, JsonElement> c : columns.entrySet()) {
                    e.getAsJsonObject().add(c.getKey(), c.getValue().deepCopy());
                }
                changed++;
            }
        }
        return changed > 0 ? "{\"status\":\"Updated successfully\"}" : "{\"status\":\"No rows\"}";
    }

    private static Unit unitOf(State state, String condition) {
        Matcher m = Pattern.compile("serial_no\\s*=\\s*'([^']+)'").matcher(condition);
        return m.find() ? state.unit(m.group(1)) : null;
    }

    /** The rows of a table that meet every col='value' (and date(col)='day') of a condition but serial_no. */
    static JsonArray where(JsonArray rows, String condition) {
        Matcher m = Pattern.compile("(date\\()?`?(\\w+)`?\\)?\\s*=\\s*'((?:[^']|'')*)'").matcher(condition);
        List<String[]> tests = new ArrayList<>();
        while (m.find()) {
            if (!m.group(2).equals("serial_no")) {
                tests.add(new String[]{m.group(2), m.group(3).replace("''", "'"), m.group(1) == null ? "" : "date"});
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            boolean ok = true;
            for (String[] t : tests) {
                JsonObject row = e.getAsJsonObject();
                String v = row.has(t[0]) && !row.get(t[0]).isJsonNull() ? row.get(t[0]).getAsString() : null;
                ok &= v != null && (t[2].isEmpty() ? v.equals(t[1]) : v.startsWith(t[1]));
            }
            if (ok) {
                out.add(e);
            }
        }
        return out;
    }

    /** A controller command of these screens; false for one it does not know. */
    static boolean command(Unit u, String c, LocalDateTime now) {
        Matcher m;
        String[] p2 = u.settings.get("2");
        if (c.matches("^TS \\d{2} \\d{2} \\d{2} \\d{2} \\d{2} \\d{2}$")) {
            String[] f = c.substring(3).split(" ");
            u.tables.addProperty("clock_set", "20" + f[5] + "-" + f[4] + "-" + f[3] + " " + f[0] + ":" + f[1] + ":"
                    + f[2]);
            return true;
        }
        if ((m = Pattern.compile("^TH (\\d{1,4})$").matcher(c)).matches()) {
            p2[5] = String.valueOf(Integer.parseInt(m.group(1))); // tenths of a metre
            return true;
        }
        if ((m = Pattern.compile("^WLIONFL ([\\d.]+) ([\\d.]+)$").matcher(c)).matches()) {
            p2[7] = level(m.group(1));
            p2[6] = level(m.group(2));
            return true;
        }
        if ((m = Pattern.compile("^WLIOFFL ([\\d.]+)$").matcher(c)).matches()) {
            p2[6] = level(m.group(1));
            return true;
        }
        if ((m = Pattern.compile("^WLIM ([0-3])$").matcher(c)).matches()) {
            p2[4] = m.group(1);
            return true;
        }
        if ((m = Pattern.compile("^WDISP ([0-3])$").matcher(c)).matches()) {
            p2[3] = p2[3].split("-")[0] + "-" + m.group(1);
            return true;
        }
        if (c.equals("SAD-")) {
            JsonArray nodes = u.tableArray("sensors");
            while (nodes.size() > 0) {
                nodes.remove(0);
            }
            u.nine = nine(u, now, "SEN-ALL", "SEN all delete ok");
            return true;
        }
        if ((m = Pattern.compile("^SAD SEN-(\\w+)-(\\d{3})!(\\d{2})$").matcher(c)).matches()) {
            String serial = m.group(1);
            int first = Integer.parseInt(m.group(2));
            if (serial.matches("0+")) {
                JsonArray nodes = u.tableArray("sensors");
                for (int i = nodes.size() - 1; i >= 0; i--) {
                    if (Accounts.parseIntOr(nodes.get(i).getAsJsonObject().get("valve_no").getAsString(), -1) == first) {
                        nodes.remove(i);
                    }
                }
                u.nine = nine(u, now, "SEN-" + m.group(2), "SEN " + m.group(2) + " delete ok");
                return true;
            }
            for (int i = 0; i < Integer.parseInt(m.group(3)); i++) {
                JsonObject row = node(u, String.format(Locale.ROOT, "%03d", first + i), true);
                row.addProperty("valve_serial_no", serial);
                row.addProperty("sen_comm_status", "1");
            }
            u.nine = nine(u, now, "SEN-" + serial, "SEN " + serial + " comm ok");
            return true;
        }
        if ((m = Pattern.compile("^SNXTN (\\d{1,3})$").matcher(c)).matches()) {
            String next = String.valueOf(Integer.parseInt(m.group(1)));
            for (JsonElement e : u.tableArray("sensors")) {
                JsonObject row = e.getAsJsonObject();
                if (row.has("data") && !row.get("data").isJsonNull()) {
                    String[] f = row.get("data").getAsString().split("!", -1);
                    f[9] = next;
                    row.addProperty("data", String.join("!", f));
                }
            }
            return true;
        }
        return false;
    }

    private static String nine(Unit u, LocalDateTime now, String node, String status) {
        return "##,0-" + u.serial + ",9-0-0!" + Unit.TS.format(now) + "," + node + "," + status;
    }

    /** A level as the controller keeps it: "080.0" -> "80", "45.5" -> "45.5". */
    private static String level(String text) {
        double d = Double.parseDouble(text);
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** The node row of this valve number (made when asked and missing), or null. */
    private static JsonObject node(Unit u, String valveNo, boolean make) {
        int no = Accounts.parseIntOr(valveNo, -1);
        if (!u.tables.has("sensors") || !u.tables.get("sensors").isJsonArray()) {
            u.tables.add("sensors", new JsonArray());
        }
        JsonArray nodes = u.tableArray("sensors");
        for (JsonElement e : nodes) {
            if (Accounts.parseIntOr(e.getAsJsonObject().get("valve_no").getAsString(), -2) == no) {
                return e.getAsJsonObject();
            }
        }
        if (!make) {
            return null;
        }
        JsonObject row = new JsonObject();
        row.addProperty("sensor_name", "");
        row.addProperty("valve_no", String.format(Locale.ROOT, "%03d", no));
        row.addProperty("sen_comm_status", "0");
        row.addProperty("sensors", "");
        row.addProperty("valve_serial_no", "");
        row.add("data", JsonNull.INSTANCE);
        // kept in valve order: the app numbers a new node one past the last row
        int at = 0;
        while (at < nodes.size() && Accounts.parseIntOr(nodes.get(at).getAsJsonObject().get("valve_no").getAsString(),
                0) < no) {
            at++;
        }
        JsonArray sorted = new JsonArray();
        for (int i = 0; i < nodes.size(); i++) {
            if (i == at) {
                sorted.add(row);
            }
            sorted.add(nodes.get(i));
        }
        if (at == nodes.size()) {
            sorted.add(row);
        }
        u.tables.add("sensors", sorted);
        return row;
    }

    private static String latestLog(Unit u, String valveNo) {
        String latest = null;
        for (JsonElement e : u.tableArray("sensor_log")) {
            JsonObject log = e.getAsJsonObject();
            String line = log.get("data").getAsString();
            if (log.get("valve_no").getAsString().equals(valveNo) && (latest == null || line.compareTo(latest) > 0)) {
                latest = line;
            }
        }
        return latest;
    }

    /** "@<days> HH:mm:ss..." -> "yyyy-MM-dd HH:mm:ss..." counted from the given day. */
    private static void datesFrom(JsonArray rows, String key, LocalDateTime now) {
        Pattern p = Pattern.compile("^@(-?\\d+)(h$| )");
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            Matcher m = p.matcher(row.get(key).getAsString());
            if (m.find()) {
                int n = Integer.parseInt(m.group(1));
                row.addProperty(key, m.group(2).equals("h") ? Unit.TS.format(now.plusHours(n))
                        : now.toLocalDate().plusDays(n) + " " + row.get(key).getAsString().substring(m.end()));
            }
        }
    }

    /** The portal's start/end ("yyyy-MM-ddTHH:mm:ss..Z", UTC) as local time. */
    private static LocalDateTime portalTime(String text) {
        try {
            LocalDateTime utc = LocalDateTime.parse(text.substring(0, 19));
            return utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        } catch (RuntimeException e) {
            return LocalDateTime.MIN;
        }
    }

    /** A form-encoded value as the app sent it ('+' is a space). */
    private static String form(ApiServer.Request r, String key) {
        for (String part : r.rawQuery.split("&")) {
            if (part.startsWith(key + "=")) {
                try {
                    return URLDecoder.decode(part.substring(key.length() + 1), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException e) {
                    return r.get(key, "");
                }
            }
        }
        return r.get(key, "");
    }
}
