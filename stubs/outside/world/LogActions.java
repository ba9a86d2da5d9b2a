// Stands in for the cloud server's log and report actions (the LogReport screens): logs motor_log, flow_log,
// node_log_date, node_log_line and timer_log; ferti tank_log_web; ferti_ph. It also keeps what the controller
// logs as it runs: each run that ends (recordRun, from Unit.stopRun) with its pressure/flow and pH/EC samples
// and fertilizer drawn, and each day's power/motor-ON time and litres when the day ends (closeDay, from
// Unit.tick). Today's figures are taken from the unit's running state. A unit's first history comes from
// "log_history" in its tables in the data file, with days counted back from today ("ago"):
//   flow_total (totalizer before the oldest day), days [{ago, power3, motor3, power2, motor2 ("HH:MM"),
//   litres, valves {no: "HH:MM"}, tanks {no: litres}}], runs [{ago, at "HH:MM", mins, timer_mode, timer_name,
//   on_valves, set_mins, completed, start_control, end_control, litres_before, litres, phec (a pH/EC sensor
//   was fitted then)}], nodes {name: {type, p_node_name, ac_dc, rf, battery, solar, temp, tens, online}}: the nodes
//   join the unit's "nodes" table and report every 30 minutes (battery and solar follow the daylight).
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LogActions {
    private static final int NODE_MINUTES = 30;

    private LogActions() {
    }

    static void register(ApiServer api, State state) {
        synchronized (state) {
            LocalDateTime now = State.now();
            for (Unit u : state.all()) {
                seed(u, now);
            }
        }

        api.on("logs.motor_log", r -> {
            Unit u = state.unit(r.get("serial_no"));
            JsonArray log = new JsonArray();
            LocalDateTime now = State.now();
            if (u != null) {
                for (LocalDate d : range(r, now)) {
                    long[] day = day(u, d, now);
                    JsonObject o = new JsonObject();
                    o.addProperty("dt1", d.toString());
                    o.addProperty("ph3_runtime", hm(day[0]) + "-" + hm(day[1]));
                    o.addProperty("ph2_runtime", hm(day[2]) + "-" + hm(day[3]));
                    log.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("log", log);
            return o.toString();
        });

        api.on("logs.flow_log", r -> {
            Unit u = state.unit(r.get("serial_no"));
            JsonArray log = new JsonArray();
            LocalDateTime now = State.now();
            if (u != null) {
                for (LocalDate d : range(r, now)) {
                    long start = totalBefore(u, d);
                    long litres = day(u, d, now)[4];
                    JsonObject o = new JsonObject();
                    o.addProperty("dt", d.toString());
                    o.addProperty("start_total_flow", String.valueOf(start));
                    o.addProperty("end_total_flow", String.valueOf(start + litres));
                    o.addProperty("end_current_flow", String.valueOf(litres));
                    log.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("log", log);
            return o.toString();
        });

        api.on("ferti.tank_log_web", r -> {
            Unit u = state.unit(r.get("serial_no"));
            JsonObject o = new JsonObject();
            if (u == null) {
                return o.toString();
            }
            List<LocalDate> days = range(r, State.now());
            JsonObject tankDays = obj(u.tables, "tank_days");
            for (Map.Entry<String, JsonElement> v : u.table("valves").entrySet()) {
                if (!"Fertilizer".equals(str(v.getValue().getAsJsonObject(), "valve_type"))) {
                    continue;
                }
                JsonObject perDay = new JsonObject();
                for (LocalDate d : days) {
                    JsonObject t = obj(tankDays, d.toString());
                    double litres = t.has(v.getKey()) ? t.get(v.getKey()).getAsDouble() : 0;
                    perDay.addProperty(d.toString(), litres == 0 ? "0" : num(litres));
                }
                o.add(v.getKey(), perDay);
            }
            return o.toString();
        });

        api.on("logs.timer_log", r -> {
            Unit u = state.unit(r.get("serial_no"));
            JsonObject o = new JsonObject();
            o.addProperty("action", "timer_log");
            LocalDateTime now = State.now();
            LocalDate from = date(r.get("from"), now.toLocalDate());
            LocalDate to = date(r.get("to"), from);
            JsonArray log = new JsonArray();
            if (u != null) {
                if (u.runStart != null && !now.toLocalDate().isBefore(from) && !now.toLocalDate().isAfter(to)) {
                    log.add(runEntry(u, now, "null", false));
                }
                JsonArray runs = arr(u.tables, "run_log");
                for (int i = runs.size() - 1; i >= 0; i--) {
                    JsonObject run = runs.get(i).getAsJsonObject();
                    LocalDate d = LocalDate.parse(run.get("dt").getAsString().substring(0, 10));
                    if (!d.isBefore(from) && !d.isAfter(to)) {
                        log.add(run.deepCopy());
                    }
                }
            }
            if (log.isEmpty()) {
                o.add("log", com.google.gson.JsonNull.INSTANCE);
            } else {
                o.add("log", log);
            }
            return o.toString();
        });

        api.on("ferti_ph", r -> {
            Unit u = state.unit(r.get("serial_no"));
            JsonObject o = new JsonObject();
            o.add("data", u == null ? new JsonArray() : between(arr(u.tables, "ferti_ph"), r.get("from", ""),
                    r.get("to", "")));
            return o.toString();
        });

        api.on("logs.node_log_date", r -> {
            Unit u = state.unit(r.get("serial_no"));
            LocalDateTime now = State.now();
            List<LocalDateTime> times = nodeTimes(date(r.get("from"), now.toLocalDate()), now);
            JsonArray log = new JsonArray();
            JsonObject types = new JsonObject();
            for (Map.Entry<String, JsonElement> e : (u == null ? new JsonObject() : obj(u.tables, "nodes")).entrySet()) {
                if (times.isEmpty()) {
                    break;
                }
                JsonObject node = e.getValue().getAsJsonObject();
                JsonObject n = sensors(u, e.getKey());
                LocalDateTime at = times.get(times.size() - 1);
                JsonObject row = new JsonObject();
                row.addProperty("node_name", e.getKey());
                row.addProperty("dt", Unit.TS.format(at));
                row.addProperty("rf_strength", str(n, "rf"));
                row.addProperty("battery_voltage", String.valueOf(battery(n, at)));
                row.addProperty("solar_voltage", String.valueOf(solar(n, at)));
                row.addProperty("comm_status", !n.has("online") || n.get("online").getAsBoolean() ? "OK" : "Fail");
                row.addProperty("p_node_name", str(node, "p_node_name"));
                row.addProperty("ac_dc", str(n, "ac_dc"));
                row.addProperty("temp", n.has("tens") ? str(n, "tens") : "null");
                log.add(row);
                types.addProperty(e.getKey(), str(node, "type"));
            }
            JsonObject o = new JsonObject();
            o.add("log", log);
            o.add("type", types.size() == 0 ? new JsonArray() : types);
            return o.toString();
        });

        api.on("logs.node_log_line", r -> {
            Unit u = state.unit(r.get("serial_no"));
            LocalDateTime now = State.now();
            JsonArray out = new JsonArray();
            JsonObject nodes = u == null ? new JsonObject() : obj(u.tables, "nodes");
            String name = r.get("node_name", "");
            if (nodes.has(name)) {
                JsonObject n = sensors(u, name);
                for (LocalDateTime at : nodeTimes(date(r.get("from"), now.toLocalDate()), now)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("battery_voltage", String.valueOf(battery(n, at)));
                    row.addProperty("solar_voltage", String.valueOf(solar(n, at)));
                    row.addProperty("temp", String.valueOf(temperature(n, at)));
                    row.addProperty("dt", Unit.TS.format(at));
                    out.add(row);
                }
            }
            return out.toString();
        });
    }

    // ---------------------------------------------------------------- what the controller records

    /** A run ends (called by Unit.stopRun while the run's state is still set). */
    static void recordRun(Unit u, LocalDateTime now, String by) {
        try {
            logRun(u, now, by);
        } catch (RuntimeException e) {
            System.err.println("log: run of " + u.serial + " not logged: " + e); // the run still ends
        }
    }

    private static void logRun(Unit u, LocalDateTime now, String by) {
        JsonObject run = runEntry(u, now, by, by.equals("TM"));
        arr(u.tables, "run_log").add(run);
        long secs = Math.max(0, Duration.between(u.runStart, now).getSeconds());
        samples(u, u.runStart, now);
        NodesTanksActions.Feed feed = NodesTanksActions.feed(u);
        for (int i = 0; feed != null && i < feed.tanks.size(); i++) {
            String tank = feed.tanks.get(i);
            double fed = Math.min(feed.mins.get(i), Math.max(0, secs / 60.0 - feed.from.get(i))); // minutes
            JsonObject today = objIn(objIn(u.tables, "tank_days"), now.toLocalDate().toString());
            double litres = (today.has(tank) ? today.get(tank).getAsDouble() : 0) + fed / 60 * capacity(u, tank);
            today.addProperty(tank, Math.round(litres * 10) / 10.0);
        }
    }

    /** A day ends (called by Unit.tick before the day's counters are reset). */
    static void closeDay(Unit u, LocalDate day) {
        if (u.powerOnAt == null || u.motorOnAt == null) {
            return;
        }
        long[] d = live(u, day.plusDays(1).atStartOfDay());
        JsonObject o = new JsonObject();
        o.addProperty("power3", d[0]);
        o.addProperty("motor3", d[1]);
        o.addProperty("power2", d[2]);
        o.addProperty("motor2", d[3]);
        o.addProperty("litres", d[4]);
        objIn(u.tables, "log_days").add(day.toString(), o);
    }

    /** One timer_log entry for the unit's run (running, or ending now). */
    private static JsonObject runEntry(Unit u, LocalDateTime now, String by, boolean completed) {
        long secs = Math.max(0, Duration.between(u.runStart, now).getSeconds());
        long litres = u.motor.equals("1") ? Math.round(secs * u.flowRate) : 0;
        long flowEnd = totalBefore(u, now.toLocalDate()) + live(u, now)[4];
        NodesTanksActions.Feed feed = NodesTanksActions.feed(u);
        boolean manual = u.enabled.equals("3") || u.enabled.equals("4");
        JsonObject run = new JsonObject();
        run.addProperty("dt", Unit.TS.format(u.runStart));
        run.addProperty("last_sync", Unit.TS.format(now));
        run.addProperty("on_time", "0");
        run.addProperty("off_time", "0");
        run.addProperty("timer_mode", manual ? "0" : u.timerMode);
        run.addProperty("timer_name", u.runName.equals("Manual") ? "Manual Mode" : u.runName);
        run.addProperty("on_valves", Unit.joinValves(u.valves));
        run.addProperty("valve_comm_error", Unit.NO_VALVES);
        run.addProperty("valve_not_on", Unit.NO_VALVES);
        run.addProperty("valve_not_off", Unit.NO_VALVES);
        run.addProperty("run_time", u.runField(now));
        run.addProperty("flow_start", String.valueOf(flowEnd - litres));
        run.addProperty("flow_end", String.valueOf(flowEnd));
        run.addProperty("completed", completed ? "1" : "0");
        if (feed == null) {
            run.addProperty("ferti_tank", "null");
            run.addProperty("ferti_start", "null");
            run.addProperty("ferti_end", "null");
        } else {
            List<String> start = new ArrayList<>();
            List<String> left = new ArrayList<>();
            for (int i = 0; i < feed.tanks.size(); i++) {
                start.add(String.valueOf(feed.mins.get(i)));
                left.add(String.valueOf(feed.left(i, secs / 60)));
            }
            run.addProperty("ferti_tank", String.join("-", feed.tanks));
            run.addProperty("ferti_start", String.join("-", start));
            run.addProperty("ferti_end", String.join("-", left));
            feed.addMix(run);
        }
        run.addProperty("phec_enable", u.phEc ? "1" : "0");
        run.addProperty("start_control", u.lastControl);
        run.addProperty("end_control", by);
        return run;
    }

    /** Pressure and flow samples (every minute and at the end) and pH/EC samples of a run. */
    private static void samples(Unit u, LocalDateTime start, LocalDateTime end) {
        JsonArray pressure = arr(u.tables, "dcon_pressure");
        JsonArray ph = arr(u.tables, "ferti_ph");
        int i = 0;
        for (LocalDateTime t = start; ; t = t.plusMinutes(1), i++) {
            if (t.isAfter(end)) {
                t = end;
            }
            double wobble = ((i % 3) - 1) * 0.1;
            if (u.pressure || u.flowMeter) {
                JsonObject row = new JsonObject();
                row.addProperty("pressure", u.pressure ? Unit.fmt1(u.pressureBar + wobble) + "-"
                        + Unit.fmt1(u.pressureBar - 0.3 + wobble) : "0.0-0.0");
                row.addProperty("flow_rate", u.flowMeter ? String.valueOf(Math.round((u.flowRate + wobble * 5) * 10)) : "0");
                row.addProperty("dt", Unit.TS.format(t));
                pressure.add(row);
            }
            if (u.phEc) {
                JsonObject row = new JsonObject();
                row.addProperty("ph", Unit.fmt1(6.8 - 0.1 * Math.min(i, 5)));
                row.addProperty("ec", Unit.fmt1(1.2 + 0.1 * Math.min(i, 5)));
                row.addProperty("dt", Unit.TS.format(t));
                ph.add(row);
            }
            if (!t.isBefore(end)) {
                break;
            }
        }
    }

    // ---------------------------------------------------------------- first history (data file)

    private static void seed(Unit u, LocalDateTime now) {
        JsonObject h = obj(u.tables, "log_history");
        LocalDate today = now.toLocalDate();
        if (h.has("flow_total")) {
            u.tables.addProperty("flow_total", h.get("flow_total").getAsLong());
        }
        for (JsonElement e : arr(h, "days")) {
            JsonObject s = e.getAsJsonObject();
            LocalDate d = today.minusDays(s.get("ago").getAsInt());
            JsonObject o = new JsonObject();
            for (String k : new String[]{"power3", "motor3", "power2", "motor2"}) {
                o.addProperty(k, s.has(k) ? secs(s.get(k).getAsString()) : 0);
            }
            o.addProperty("litres", s.has("litres") ? s.get("litres").getAsLong() : 0);
            objIn(u.tables, "log_days").add(d.toString(), o);
            for (Map.Entry<String, JsonElement> v : obj(s, "valves").entrySet()) {
                u.valveSeconds.computeIfAbsent(d.toString(), k -> new java.util.LinkedHashMap<>())
                        .put(Integer.parseInt(v.getKey()), secs(v.getValue().getAsString()));
            }
            for (Map.Entry<String, JsonElement> t : obj(s, "tanks").entrySet()) {
                objIn(objIn(u.tables, "tank_days"), d.toString()).add(t.getKey(), t.getValue());
            }
        }
        // seeded runs are replayed through the same recording as live ones
        String[] keep = {u.enabled, u.timerMode, u.runName, u.lastControl};
        int[] keepValves = u.valves;
        LocalDateTime keepStart = u.runStart;
        long keepAmount = u.runAmount;
        boolean keepByFlow = u.runByFlow;
        boolean keepPhEc = u.phEc;
        String keepMotor = u.motor;
        for (JsonElement e : arr(h, "runs")) {
            JsonObject s = e.getAsJsonObject();
            LocalDateTime start = today.minusDays(s.get("ago").getAsInt()).atTime(LocalTime.parse(s.get("at").getAsString()));
            LocalDateTime end = start.plusMinutes(s.get("mins").getAsLong());
            u.runStart = start;
            u.runByFlow = false;
            u.runAmount = s.has("set_mins") ? s.get("set_mins").getAsLong() * 60 : s.get("mins").getAsLong() * 60;
            u.valves = Unit.valveList(s.get("on_valves").getAsString(), "-");
            u.runName = s.get("timer_name").getAsString();
            u.enabled = s.get("timer_mode").getAsString().equals("0") ? "3" : "1";
            u.timerMode = s.get("timer_mode").getAsString();
            u.lastControl = s.has("start_control") ? s.get("start_control").getAsString() : "TM";
            u.motor = "1";
            u.phEc = keepPhEc || s.has("phec") && s.get("phec").getAsBoolean(); // a sensor fitted then
            JsonObject run = runEntry(u, end, s.has("end_control") ? s.get("end_control").getAsString() : "TM",
                    !s.has("completed") || s.get("completed").getAsString().equals("1"));
            long flowStart = totalBefore(u, start.toLocalDate()) + (s.has("litres_before") ? s.get("litres_before").getAsLong() : 0);
            run.addProperty("flow_start", String.valueOf(flowStart));
            run.addProperty("flow_end", String.valueOf(flowStart + (s.has("litres") ? s.get("litres").getAsLong() : 0)));
            arr(u.tables, "run_log").add(run);
            samples(u, start, end);
        }
        u.enabled = keep[0];
        u.timerMode = keep[1];
        u.runName = keep[2];
        u.lastControl = keep[3];
        u.valves = keepValves;
        u.runStart = keepStart;
        u.runAmount = keepAmount;
        u.runByFlow = keepByFlow;
        u.motor = keepMotor;
        u.phEc = keepPhEc;
        // the nodes join the unit's node table (NodesTanksActions) unless it has them; their sensors stay here
        int no = obj(u.tables, "nodes").size();
        for (Map.Entry<String, JsonElement> e : obj(h, "nodes").entrySet()) {
            JsonObject n = e.getValue().getAsJsonObject();
            if (!obj(u.tables, "nodes").has(e.getKey())) {
                JsonObject node = new JsonObject();
                node.addProperty("type", str(n, "type"));
                node.addProperty("p_node_name", str(n, "p_node_name"));
                node.addProperty("node_no", String.valueOf(++no));
                node.add("valve", new JsonObject());
                objIn(u.tables, "nodes").add(e.getKey(), node);
            }
            objIn(u.tables, "node_sensors").add(e.getKey(), n.deepCopy());
        }
    }

    // ---------------------------------------------------------------- figures

    /** {power3, motor3, power2, motor2, litres} of a day: today from the running state, else the log. */
    private static long[] day(Unit u, LocalDate d, LocalDateTime now) {
        if (d.equals(now.toLocalDate())) {
            return live(u, now);
        }
        JsonObject o = obj(obj(u.tables, "log_days"), d.toString());
        return new long[]{lng(o, "power3"), lng(o, "motor3"), lng(o, "power2"), lng(o, "motor2"), lng(o, "litres")};
    }

    /** The unit's own counters for the day that holds (or ends at) this moment. */
    static long[] live(Unit u, LocalDateTime at) {
        LocalDateTime dayStart = at.minusSeconds(1).toLocalDate().atStartOfDay();
        if (!u.online && u.lastSeen.isBefore(at)) {
            at = u.lastSeen; // an offline unit has counted nothing since its last report
        }
        long motor = u.onSecondsToday;
        double litres = u.litresToday;
        if (u.motor.equals("1")) {
            LocalDateTime from = u.motorOnAt.isBefore(dayStart) ? dayStart : u.motorOnAt;
            long on = Math.max(0, Duration.between(from, at).getSeconds());
            motor += on;
            litres += on * u.flowRate;
        }
        long power;
        LocalDateTime on = u.powerOnAt.isBefore(dayStart) ? dayStart : u.powerOnAt;
        if (u.power.equals("1")) {
            power = Math.max(0, Duration.between(on, at).getSeconds());
        } else {
            power = u.powerOffAt.isAfter(on) ? Duration.between(on, u.powerOffAt).getSeconds() : 0;
        }
        boolean twoPhase = u.phase.startsWith("1");
        return twoPhase ? new long[]{0, 0, power, motor, Math.round(litres)}
                : new long[]{power, motor, 0, 0, Math.round(litres)};
    }

    /** The flow totalizer at the start of a day. */
    private static long totalBefore(Unit u, LocalDate d) {
        long total = u.tables.has("flow_total") ? u.tables.get("flow_total").getAsLong() : 0;
        for (Map.Entry<String, JsonElement> e : obj(u.tables, "log_days").entrySet()) {
            if (LocalDate.parse(e.getKey()).isBefore(d)) {
                total += lng(e.getValue().getAsJsonObject(), "litres");
            }
        }
        return total;
    }

    /** Litres per hour of the injector that serves the tank. */
    private static double capacity(Unit u, String tank) {
        for (Map.Entry<String, JsonElement> e : u.table("injectors").entrySet()) {
            JsonObject inj = e.getValue().getAsJsonObject();
            for (String t : str(inj, "tank_no").split(",")) {
                if (t.trim().equals(tank) && str(inj, "inj_capacity").matches("[0-9.]+")) {
                    return Double.parseDouble(str(inj, "inj_capacity"));
                }
            }
        }
        return 0;
    }

    /** A node's sensor figures (a node added later gets ordinary ones). */
    private static JsonObject sensors(Unit u, String name) {
        JsonObject n = obj(obj(u.tables, "node_sensors"), name);
        if (n.size() == 0) {
            for (String[] kv : new String[][]{{"ac_dc", "0"}, {"rf", "70"}, {"battery", "370"}, {"solar", "550"},
                    {"temp", "220"}, {"tens", "120"}}) {
                n.addProperty(kv[0], kv[1]);
            }
        }
        return n;
    }

    /** Report times of a day's node readings, up to now. */
    private static List<LocalDateTime> nodeTimes(LocalDate d, LocalDateTime now) {
        List<LocalDateTime> list = new ArrayList<>();
        for (LocalDateTime t = d.atStartOfDay(); t.toLocalDate().equals(d) && !t.isAfter(now);
             t = t.plusMinutes(NODE_MINUTES)) {
            list.add(t);
        }
        return list;
    }

    /** Daylight 0..1 (06:00 to 18:00). */
    private static double sun(LocalDateTime t) {
        double m = t.getHour() * 60 + t.getMinute();
        return m <= 360 || m >= 1080 ? 0 : Math.sin(Math.PI * (m - 360) / 720);
    }

    private static long battery(JsonObject n, LocalDateTime t) {
        return Long.parseLong(str(n, "battery")) - 8 + Math.round(16 * sun(t));
    }

    private static long solar(JsonObject n, LocalDateTime t) {
        return Math.round(Long.parseLong(str(n, "solar")) * sun(t));
    }

    private static long temperature(JsonObject n, LocalDateTime t) {
        return Long.parseLong(str(n, "temp")) + Math.round(80 * sun(t));
    }

    // ---------------------------------------------------------------- helpers

    /** The days from..to of the query (to given as a date or a date-time), never past today. */
    private static List<LocalDate> range(ApiServer.Request r, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        LocalDate from = date(r.get("from"), today);
        LocalDate to = date(r.get("to"), from);
        if (to.isAfter(today)) {
            to = today;
        }
        List<LocalDate> days = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            days.add(d);
        }
        return days;
    }

    /** The rows that meet the condition's dt>='..' and dt<='..' (query_frame select, e.g. dcon_pressure). */
    static JsonArray dtRange(JsonArray rows, String condition) {
        java.util.regex.Matcher from = java.util.regex.Pattern.compile("dt\\s*>=\\s*'([^']*)'").matcher(condition);
        java.util.regex.Matcher to = java.util.regex.Pattern.compile("dt\\s*<=\\s*'([^']*)'").matcher(condition);
        if (!from.find() && !to.find()) {
            return rows;
        }
        return between(rows, from.find(0) ? from.group(1) : "", to.find(0) ? to.group(1) : "9999");
    }

    /** Rows whose "dt" lies within [from, to] (compared as text, "yyyy-MM-dd HH:mm:ss"). */
    private static JsonArray between(JsonArray rows, String from, String to) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            String dt = e.getAsJsonObject().get("dt").getAsString();
            if (dt.compareTo(from.trim()) >= 0 && dt.compareTo(to.trim()) <= 0) {
                out.add(e.deepCopy());
            }
        }
        return out;
    }

    private static LocalDate date(String text, LocalDate fallback) {
        try {
            return LocalDate.parse(text.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String hm(long secs) {
        return String.format(Locale.ROOT, "%02d.%02d", secs / 3600, secs / 60 % 60);
    }

    private static long secs(String hhmm) {
        String[] p = hhmm.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60;
    }

    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static long lng(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsLong() : 0;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static JsonObject obj(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    /** The object under k, made when absent. */
    private static JsonObject objIn(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) {
            o.add(k, new JsonObject());
        }
        return o.getAsJsonObject(k);
    }

    /** The array under k, made when absent. */
    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }
}
