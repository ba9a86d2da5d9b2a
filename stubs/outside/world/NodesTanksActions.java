// Stands in for the parts of the cloud server and the field controller that the node, tank and injector screens
// reach (NodeDashboard, NodeValveDisplay, InjectorDashboard, InjectorTankDisplay, TankSettings):
// - HTTP (http.php): dcon_node get_node / insert (upsert by p_node_name) / delete_valve / delete_node /
//   delete_all_node (the unit's "nodes" table: {"Node<n>": {type, p_node_name, node_no, valve: {"<no>": {...}}}}),
//   ferti tank (save a tank, making its injector when missing) / tank_delete / inj_cap_update / inj_delete /
//   inj_delete_all (the unit's "tanks" and "injectors" tables, which ferti tank_get and inj_get read back).
// - Controller commands: ADD NNN-<serial>-VVV!MM (register a node; answered by packet 9 "... comm ok"),
//   ADD NNN-0000000000-000-000 and ADD- (forget one or all nodes; packet 9 "... delete ok"), MSTV1/MSTV2 VV
//   (master valves, packet 8 field 11 "m1-m2", "00" clears), FERTA VV / FERTM VV (agitator / booster pump valve).
// - Dashboard timers.current (the running timer group, manual or backwash run), timers.previous (the last ended
//   run) and timers.last_ferti (the running or last fertigation run), taken from the run and the run log that
//   LogActions keeps, with the fields the timer detail and fertigation screens read; a run feeds the tanks of the
//   tank data of its timer (fertigation on) or manual fertigation command (Feed), and the live packet's
//   fertigation fields follow it.
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NodesTanksActions {
    private NodesTanksActions() {
    }

    static void register(ApiServer api, State state) {
        api.on("dcon_node.get_node", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            JsonObject o = new JsonObject();
            o.addProperty("action", "dcon_node");
            List<Map.Entry<String, JsonElement>> nodes = new ArrayList<>(table(unit, "nodes").entrySet());
            nodes.sort((a, b) -> Integer.compare(nodeNo(a.getValue()), nodeNo(b.getValue())));
            for (Map.Entry<String, JsonElement> e : nodes) {
                JsonObject n = e.getValue().getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("type", n.get("type"));
                out.add("p_node_name", n.get("p_node_name"));
                out.add("valve", n.get("valve").deepCopy());
                o.add(e.getKey(), out);
            }
            return o.toString();
        });

        api.on("dcon_node.insert", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            JsonObject nodes = table(unit, "nodes");
            String pName = r.get("p_node_name", "");
            for (Map.Entry<String, JsonElement> e : new ArrayList<>(nodes.entrySet())) {
                if (e.getValue().getAsJsonObject().get("p_node_name").getAsString().equals(pName)) {
                    nodes.remove(e.getKey());
                }
            }
            JsonObject n = new JsonObject();
            n.addProperty("type", r.get("type", ""));
            n.addProperty("p_node_name", pName);
            n.addProperty("node_no", r.get("node_no", "0"));
            n.add("valve", JsonParser.parseString(r.get("valve", "{}")).getAsJsonObject());
            nodes.add(r.get("node_name", "Node" + r.get("node_no", "0")), n);
            return status("dcon_node", "Inserted successfully");
        });

        api.on("dcon_node.delete_valve", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            JsonObject node = nodeByPName(unit, r.get("p_node_name", ""));
            if (node != null) {
                for (String v : r.get("valve", "").replaceAll("[\\[\\]\\s]", "").split(",")) {
                    node.getAsJsonObject("valve").remove(v);
                }
            }
            return status("delete_valve", node != null ? "Deleted successfully" : "No such node");
        });

        api.on("dcon_node.delete_node", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            JsonObject nodes = table(unit, "nodes");
            for (Map.Entry<String, JsonElement> e : new ArrayList<>(nodes.entrySet())) {
                if (e.getValue().getAsJsonObject().get("p_node_name").getAsString().equals(r.get("p_node_name"))) {
                    nodes.remove(e.getKey());
                }
            }
            return status("delete_node", "Deleted successfully");
        });

        api.on("dcon_node.delete_all_node", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            unit.tables.add("nodes", new JsonObject());
            return status("delete_node", "Deleted successfully");
        });

        api.on("ferti.tank", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            String injNo = String.valueOf(Accounts.parseIntOr(r.get("injector_no"), 1));
            String tankNo = r.get("tank_no", "0");
            JsonObject tanks = table(unit, "tanks");
            JsonObject tank = tanks.has(tankNo) ? tanks.getAsJsonObject(tankNo) : new JsonObject();
            int capacity = Accounts.parseIntOr(r.get("tank_capacity"), 0);
            tank.addProperty("tank_capacity", capacity);
            tank.addProperty("nutrients_avail", tank.has("nutrients_avail")
                    ? Math.min(tank.get("nutrients_avail").getAsInt(), capacity) : capacity);
            tank.addProperty("nutrients_capacity", r.get("nutrients_capacity", "0"));
            tank.addProperty("nutrients_type", r.get("nutrients_type", "N"));
            tank.addProperty("nutrients", r.get("nutrients", ""));
            tank.addProperty("inj_no", Integer.parseInt(injNo));
            JsonObject injectors = table(unit, "injectors");
            JsonObject inj = injectors.has(injNo) ? injectors.getAsJsonObject(injNo) : null;
            if (inj == null) {
                inj = new JsonObject();
                inj.addProperty("inj_name", r.get("injector_name", "Injector" + injNo));
                inj.addProperty("tank_no", "");
                inj.addProperty("inj_capacity", r.get("injector_capacity", "0"));
                injectors.add(injNo, inj);
            }
            tank.addProperty("inj_capacity", inj.get("inj_capacity").getAsString());
            // a tank belongs to one injector: take it off any other
            for (Map.Entry<String, JsonElement> e : injectors.entrySet()) {
                if (!e.getKey().equals(injNo)) {
                    setTanks(e.getValue().getAsJsonObject(), without(tankList(e.getValue().getAsJsonObject()), tankNo));
                }
            }
            Set<String> list = tankList(inj);
            list.add(tankNo);
            setTanks(inj, list);
            tanks.add(tankNo, tank);
            return status(null, "Inserted successfully");
        });

        api.on("ferti.tank_delete", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            String tankNo = r.get("tank_no", "");
            table(unit, "tanks").remove(tankNo);
            for (Map.Entry<String, JsonElement> e : table(unit, "injectors").entrySet()) {
                setTanks(e.getValue().getAsJsonObject(), without(tankList(e.getValue().getAsJsonObject()), tankNo));
            }
            return status(null, "Deleted successfully");
        });

        api.on("ferti.inj_cap_update", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            String injNo = r.get("injector_no", "");
            JsonObject inj = table(unit, "injectors").has(injNo) ? table(unit, "injectors").getAsJsonObject(injNo)
                    : null;
            if (inj == null) {
                return status(null, "No such injector");
            }
            String cap = r.get("injector_capacity", "0");
            inj.addProperty("inj_capacity", cap);
            for (String t : tankList(inj)) {
                if (table(unit, "tanks").has(t)) {
                    table(unit, "tanks").getAsJsonObject(t).addProperty("inj_capacity", cap);
                }
            }
            return status(null, "Inserted successfully");
        });

        api.on("ferti.inj_delete", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            JsonElement inj = table(unit, "injectors").remove(r.get("inj_no", ""));
            if (inj != null) {
                for (String t : tankList(inj.getAsJsonObject())) {
                    table(unit, "tanks").remove(t);
                }
            }
            return status(null, "Deleted successfully");
        });

        api.on("ferti.inj_delete_all", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            unit.tables.add("injectors", new JsonObject());
            unit.tables.add("tanks", new JsonObject());
            return status(null, "Deleted successfully");
        });
    }

    /** The controller's side: node registration and the special valves. False for another command. */
    static boolean command(Unit u, String c, LocalDateTime now) {
        Matcher m;
        if (c.equals("ADD-")) {
            u.nodeSlots.keySet().removeIf(k -> k.startsWith("ND"));
            u.nine = nine(u, now, "ND-ALL", "ND all delete ok");
            return true;
        }
        if ((m = Pattern.compile("^ADD (\\d{3})-(\\w+)-(\\d{3})(?:!(\\d{2})|-000)$").matcher(c)).matches()) {
            String no = m.group(1);
            if (m.group(2).matches("0+")) {
                u.nodeSlots.remove("ND" + no);
                u.nine = nine(u, now, "ND-" + no, "ND " + no + " delete ok");
            } else {
                u.nodeSlots.put("ND" + no, m.group(2) + "-" + m.group(3) + "!" + m.group(4));
                u.nine = nine(u, now, "ND-" + no, "ND " + no + " " + m.group(2) + " comm ok");
            }
            return true;
        }
        if ((m = Pattern.compile("^MSTV([12]) (\\d{2})$").matcher(c)).matches()) {
            String[] p8 = u.settings.get("8");
            String[] mv = (p8[11] + "-0").split("-");
            mv[Integer.parseInt(m.group(1)) - 1] = String.valueOf(Integer.parseInt(m.group(2)));
            p8[11] = mv[0] + "-" + mv[1];
            return true;
        }
        if ((m = Pattern.compile("^FERT([AM]) (\\d{2})$").matcher(c)).matches()) {
            u.nodeSlots.put("FERT" + m.group(1), String.valueOf(Integer.parseInt(m.group(2))));
            return true;
        }
        return false;
    }

    /** Dashboard timers.current: the run that runs, with the timer-detail fields and its fertigation, or null. */
    static JsonElement currentTimer(Unit u, LocalDateTime now) {
        JsonObject current = u.currentTimer(now);
        if (current == null) {
            return JsonNull.INSTANCE;
        }
        return feed(u) != null ? lastFerti(u, current) : timerOf(u, current);
    }

    /**
     * Dashboard timers.previous: the unit's last ended run (run_log) with the fields the timer detail screen
     * reads; JSON null when none ended yet.
     */
    static JsonElement previousTimer(Unit u) {
        JsonArray runs = u.tables.has("run_log") ? u.tables.getAsJsonArray("run_log") : new JsonArray();
        return runs.size() == 0 ? JsonNull.INSTANCE : timerOf(u, runs.get(runs.size() - 1).getAsJsonObject());
    }

    /**
     * Dashboard timers.last_ferti: the running run (current) while it feeds tanks, with each tank's minutes, minutes
     * left and on/off, else the last ended run that fed tanks; JSON null when none.
     */
    static JsonElement lastFerti(Unit u, JsonObject current) {
        Feed feed = feed(u);
        if (current != null && feed != null) {
            JsonObject run = timerOf(u, current);
            long at = minutesIn(u, State.now());
            run.addProperty("ferti_tank", feed.slots(i -> feed.tanks.get(i)));
            run.addProperty("ferti_start", feed.slots(i -> String.valueOf(feed.mins.get(i))));
            run.addProperty("ferti_end", feed.slots(i -> String.valueOf(feed.left(i, at))));
            run.addProperty("ferti_status", feed.slots(i -> feed.on(i, at) ? "1" : "0"));
            feed.addMix(run);
            return run;
        }
        JsonArray runs = u.tables.has("run_log") ? u.tables.getAsJsonArray("run_log") : new JsonArray();
        for (int i = runs.size() - 1; i >= 0; i--) {
            JsonObject r = runs.get(i).getAsJsonObject();
            if (r.has("ferti_tank") && !r.get("ferti_tank").getAsString().equals("null")) {
                JsonObject run = timerOf(u, r);
                List<String> tanks = List.of(r.get("ferti_tank").getAsString().split("-"));
                run.addProperty("ferti_tank", slots(tanks, null));
                run.addProperty("ferti_start", pad(r.get("ferti_start").getAsString()));
                run.addProperty("ferti_end", pad(r.get("ferti_end").getAsString()));
                run.addProperty("ferti_status", slots(tanks, "0"));
                return run;
            }
        }
        return JsonNull.INSTANCE;
    }

    /**
     * The live packet's fertigation fields while the motor runs a run that feeds tanks: [42] its end time, [43]
     * part 0 "1", [44] the five tank slots, [45] their minutes left, [46] their on/off, [48] pre-mix and [49]
     * post-mix "running-minutes" (left, or still to come), [50] the mode "sim_seq-bulk_spred".
     */
    static void fertiLive(Unit u, String[] f, LocalDateTime now) {
        Feed feed = u.motor.equals("1") ? feed(u) : null;
        if (feed == null) {
            f[43] = "0" + f[43].substring(f[43].indexOf('-'));
            f[44] = slots(List.of(), null);
            f[45] = f[44];
            f[46] = f[44];
            f[48] = "0-0";
            f[49] = "0-0";
            f[50] = "0-0";
            return;
        }
        long at = minutesIn(u, now);
        long left = u.runByFlow ? Long.MAX_VALUE : minutes(u.runField(now).split("-")[0]);
        f[42] = u.runByFlow ? "0" : Unit.TS.format(u.runStart.plusSeconds(u.runAmount));
        f[43] = "1" + f[43].substring(f[43].indexOf('-'));
        f[44] = feed.slots(i -> feed.tanks.get(i));
        f[45] = feed.slots(i -> String.valueOf(feed.left(i, at)));
        f[46] = feed.slots(i -> feed.on(i, at) ? "1" : "0");
        f[48] = at < feed.pre ? "1-" + (feed.pre - at) : "0-0";
        f[49] = left <= feed.post ? "1-" + left : "0-" + feed.post;
        f[50] = feed.sim + "-" + feed.bulk;
    }

    /**
     * A run's fertigation: its tanks, each with its minutes and the minute of the run it starts at (after the
     * pre-mix; in sequence, sim_seq 1, one after another with packet 8 field 17's interval between), pre-mix,
     * post-mix and mode.
     */
    static final class Feed {
        final List<String> tanks = new ArrayList<>();
        final List<Long> mins = new ArrayList<>();
        final List<Long> from = new ArrayList<>();
        long pre, post;
        String sim = "0", bulk = "0";

        /** The minutes tank i has still to feed this many minutes into the run. */
        long left(int i, long at) {
            return Math.max(0, Math.min(mins.get(i), from.get(i) + mins.get(i) - at));
        }

        boolean on(int i, long at) {
            return at >= from.get(i) && left(i, at) > 0;
        }

        /** Five dash slots: the value per tank, "0" for unused slots. */
        String slots(java.util.function.IntFunction<String> value) {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                out.add(i < tanks.size() ? value.apply(i) : "0");
            }
            return String.join("-", out);
        }

        void addMix(JsonObject run) {
            run.addProperty("premix", pre);
            run.addProperty("postmix", post);
            run.addProperty("sim_seq", sim);
            run.addProperty("bulk_spred", bulk);
        }
    }

    /**
     * The fertigation of the unit's run: the tank data of the timer or manual fertigation command that started it,
     * else the fertilizer valves it opens (fed all through the run); null when it feeds no tank.
     */
    static Feed feed(Unit u) {
        if (u.runStart == null) {
            return null;
        }
        Feed f = new Feed();
        JsonArray settings = u.tableArray("ferti_settings");
        JsonObject fs = settings.size() > 0 ? settings.get(0).getAsJsonObject() : new JsonObject();
        f.pre = fs.has("pre_mix") ? fs.get("pre_mix").getAsLong() : 0;
        f.post = fs.has("post_mix") ? fs.get("post_mix").getAsLong() : 0;
        if (u.tankData == null) {
            long set = u.runByFlow ? minutesIn(u, State.now()) : u.runAmount / 60;
            for (String t : fertiTanks(u, Unit.joinValves(u.valves))) {
                f.tanks.add(t);
                f.mins.add(set);
                f.from.add(0L);
            }
            return f.tanks.isEmpty() ? null : f;
        }
        String[] p = u.tankData.split("-"); // "t,t,t,t,t", "m,m,m,m,m", pre, post, sim_seq, bulk_spred
        String[] tanks = p[0].split(",");
        String[] mins = p[1].split(",");
        f.pre = Accounts.parseIntOr(p[2], 0);
        f.post = Accounts.parseIntOr(p[3], 0);
        f.sim = p[4];
        f.bulk = p[5];
        long at = f.pre;
        for (int i = 0; i < tanks.length; i++) {
            long m = Accounts.parseIntOr(mins[i], 0);
            if (Accounts.parseIntOr(tanks[i], 0) != 0 && m > 0) {
                f.tanks.add(String.valueOf(Accounts.parseIntOr(tanks[i], 0)));
                f.mins.add(m);
                f.from.add(at);
                at += f.sim.equals("1") ? m + Accounts.parseIntOr(u.settings.get("8")[17], 0) : 0;
            }
        }
        return f.tanks.isEmpty() ? null : f;
    }

    /** A timer's tank data when its fertigation is on (timer_status 2 with a tank list), else null. */
    static String timerTanks(JsonObject timer) {
        if (timer == null || !timer.has("tank_list") || !timer.has("timer_status")
                || !timer.get("timer_status").getAsString().equals("2")
                || !timer.get("tank_list").getAsString().matches(".*[1-9].*")) {
            return null;
        }
        String[] data = timer.get("ferti_data").getAsString().split("-"); // pre-post-sim-bulk-ec-ec
        return timer.get("tank_list").getAsString() + "-" + timer.get("tank_runtime").getAsString() + "-"
                + data[0] + "-" + data[1] + "-" + data[2] + "-" + data[3];
    }

    /** Whole minutes since the unit's run started. */
    static long minutesIn(Unit u, LocalDateTime now) {
        return Math.max(0, java.time.Duration.between(u.runStart, now).getSeconds() / 60);
    }

    /** A run or current-timer entry with the timer-detail and fertigation fields added. */
    private static JsonObject timerOf(Unit u, JsonObject run) {
        JsonObject t = run.deepCopy();
        JsonArray settings = u.tableArray("ferti_settings");
        JsonObject fs = settings.size() > 0 ? settings.get(0).getAsJsonObject() : new JsonObject();
        String[] rt = t.has("run_time") ? t.get("run_time").getAsString().split("-") : new String[]{"0", "0"};
        String start = t.has("time") ? t.get("time").getAsString() : t.has("dt") ? t.get("dt").getAsString()
                : Unit.TS.format(State.now());
        LocalDateTime begin = LocalDateTime.parse(start, Unit.TS);
        if (!t.has("timer_mode_type") || t.get("timer_mode_type").getAsString().split("-").length < 3) {
            t.addProperty("timer_mode_type", "1-1-1"); // "a-b-c", c "0" = a set value, else a start time
        }
        putIfAbsent(t, "timer_type", "1");
        putIfAbsent(t, "completed", "0");
        putIfAbsent(t, "valve_comm_error", Unit.NO_VALVES);
        putIfAbsent(t, "valve_not_on", Unit.NO_VALVES);
        putIfAbsent(t, "valve_not_off", Unit.NO_VALVES);
        putIfAbsent(t, "ferti_tank", "null");
        putIfAbsent(t, "ferti_end", "null");
        putIfAbsent(t, "ferti_start", "null");
        t.addProperty("time", start);
        t.addProperty("time_end", Unit.TS.format(begin.plusMinutes(minutes(rt[rt.length - 1]))));
        // cyclic groups (modes 1, 2, 5, 6) are set by their run time or flow, the others by their start time
        String mode = t.has("timer_mode") ? t.get("timer_mode").getAsString() : "0";
        t.addProperty("on_time", mode.matches("[1256]") ? rt[rt.length - 1]
                : String.format(Locale.ROOT, "%02d:%02d", begin.getHour(), begin.getMinute()));
        if (!t.has("premix")) { // a run that fed tanks keeps its own
            t.addProperty("premix", fs.has("pre_mix") ? fs.get("pre_mix").getAsInt() : 0);
            t.addProperty("postmix", fs.has("post_mix") ? fs.get("post_mix").getAsInt() : 0);
        }
        putIfAbsent(t, "sim_seq", "0");
        putIfAbsent(t, "bulk_spred", "0");
        return t;
    }

    private static void putIfAbsent(JsonObject o, String k, String v) {
        if (!o.has(k) || o.get(k).isJsonNull()) {
            o.addProperty(k, v);
        }
    }

    /** Minutes of "HH:MM" (a flow figure of digits counts as 0). */
    private static long minutes(String hm) {
        String[] p = hm.split(":");
        return p.length == 2 ? Accounts.parseIntOr(p[0], 0) * 60L + Accounts.parseIntOr(p[1], 0) : 0;
    }

    /** The tank numbers among these valves (valves of type Fertilizer). */
    private static List<String> fertiTanks(Unit u, String valves) {
        List<String> tanks = new ArrayList<>();
        for (int v : Unit.valveList(valves, "-")) {
            JsonObject valve = u.table("valves").has(String.valueOf(v)) ? u.table("valves").getAsJsonObject(
                    String.valueOf(v)) : new JsonObject();
            if (valve.has("valve_type") && valve.get("valve_type").getAsString().equals("Fertilizer")) {
                tanks.add(String.valueOf(v));
            }
        }
        return tanks;
    }

    /** Five dash slots: the tanks themselves (value null) or the value per tank, "0" for unused slots. */
    private static String slots(List<String> tanks, String value) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            out.add(i < tanks.size() ? (value == null ? tanks.get(i) : value) : "0");
        }
        return String.join("-", out);
    }

    private static String pad(String dashList) {
        return slots(List.of(dashList.split("-")), null);
    }

    private static String nine(Unit u, LocalDateTime now, String node, String status) {
        return "##,0-" + u.serial + ",9-0-0!" + Unit.TS.format(now) + "," + node + "," + status;
    }

    private static JsonObject table(Unit unit, String key) {
        if (!unit.tables.has(key) || !unit.tables.get(key).isJsonObject()) {
            unit.tables.add(key, new JsonObject());
        }
        return unit.tables.getAsJsonObject(key);
    }

    private static JsonObject nodeByPName(Unit unit, String pName) {
        for (Map.Entry<String, JsonElement> e : table(unit, "nodes").entrySet()) {
            if (e.getValue().getAsJsonObject().get("p_node_name").getAsString().equals(pName)) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private static int nodeNo(JsonElement node) {
        return Accounts.parseIntOr(node.getAsJsonObject().get("node_no").getAsString(), 0);
    }

    private static Set<String> tankList(JsonObject inj) {
        Set<String> list = new LinkedHashSet<>();
        for (String t : (inj.has("tank_no") ? inj.get("tank_no").getAsString() : "").split(",")) {
            if (!t.trim().isEmpty()) {
                list.add(t.trim());
            }
        }
        return list;
    }

    private static Set<String> without(Set<String> list, String tank) {
        list.remove(tank);
        return list;
    }

    private static void setTanks(JsonObject inj, Set<String> list) {
        inj.addProperty("tank_no", String.join(",", list));
    }

    private static String status(String action, String text) {
        JsonObject o = new JsonObject();
        if (action != null) { // InjectorDashboard reads "status" only from a reply without "action"
            o.addProperty("action", action);
        }
        o.addProperty("status", text);
        return o.toString();
    }

    private static String unknownUnit() {
        return "{\"state\":\"failed\",\"msg\":\"unknown unit\"}";
    }
}
