// Stands in for the parts of the cloud server and the field controller that the node, tank and injector screens
// reach (NodeDashboard, NodeValveDisplay, InjectorDashboard, InjectorTankDisplay, TankSettings):
// - HTTP (http.php): dcon_node get_node / insert (upsert by p_node_name) / delete_valve / delete_node /
//   delete_all_node (the unit's "nodes" table: {"Node<n>": {type, p_node_name, node_no, valve: {"<no>": {...}}}}),
//   ferti tank (save a tank, making its injector when missing) / tank_delete / inj_cap_update / inj_delete /
//   inj_delete_all (the unit's "tanks" and "injectors" tables, which ferti tank_get and inj_get read back).
// - Controller commands: ADD NNN-<serial>-VVV!MM (register a node; answered by packet 9 "... comm ok"),
//   ADD NNN-0000000000-000-000 and ADD- (forget one or all nodes; packet 9 "... delete ok"), MSTV1/MSTV2 VV
//   (master valves, packet 8 field 11 "m1-m2", "00" clears), FERTA VV / FERTM VV (agitator / booster pump valve).
// - Dashboard timers.current (the running group), timers.previous (the last ended run) and timers.last_ferti (the running or last fertigation run),
//   taken from the run log that LogActions keeps, with the fields the timer detail and fertigation screens read.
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

    /** Dashboard timers.current: the running timer group with the timer-detail and fertigation fields, or null. */
    static JsonElement currentTimer(Unit u, LocalDateTime now) {
        JsonObject current = u.currentTimer(now);
        if (current == null) {
            return JsonNull.INSTANCE;
        }
        JsonElement ferti = lastFerti(u, current);
        return ferti.isJsonObject() ? ferti : timerOf(u, current);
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
     * Dashboard timers.last_ferti: the running fertigation run (tanks among the running valves), else the
     * last ended run that fed tanks; JSON null when none.
     */
    static JsonElement lastFerti(Unit u, JsonObject current) {
        if (u.runStart != null && !fertiTanks(u, Unit.joinValves(u.valves)).isEmpty()) {
            JsonObject base = current != null ? current : new JsonObject();
            if (current == null) {
                base.addProperty("timer_name", u.runName);
                base.addProperty("timer_mode", u.timerMode);
                base.addProperty("on_valves", Unit.joinValves(u.valves));
                base.addProperty("run_time", u.runField(State.now()));
                base.addProperty("time", Unit.TS.format(u.runStart));
                base.addProperty("start_control", u.lastControl);
            }
            JsonObject run = timerOf(u, base);
            String[] left = u.runField(State.now()).split("-");
            long mins = minutes(left[0]);
            List<String> tanks = fertiTanks(u, Unit.joinValves(u.valves));
            run.addProperty("ferti_tank", slots(tanks, null));
            run.addProperty("ferti_start", slots(tanks, String.valueOf(minutes(left[1]))));
            run.addProperty("ferti_end", slots(tanks, String.valueOf(mins)));
            run.addProperty("ferti_status", slots(tanks, "1"));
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
     * The live packet's fertigation fields: [43] part 0 "1" while tanks feed, [44] the five tank slots, [45] their
     * minutes left, [46] their on/off, [48] premix and [49] postmix "state-min", [50] the mode "sim_seq-bulk".
     */
    static void fertiLive(Unit u, String[] f, LocalDateTime now) {
        List<String> tanks = u.runStart != null && u.motor.equals("1")
                ? fertiTanks(u, Unit.joinValves(u.valves)) : List.of();
        f[43] = (tanks.isEmpty() ? "0" : "1") + f[43].substring(f[43].indexOf('-'));
        f[44] = slots(tanks, null);
        f[45] = slots(tanks, String.valueOf(minutes(u.runField(now).split("-")[0])));
        f[46] = slots(tanks, "1");
        f[48] = "0-0";
        f[49] = "0-0";
        f[50] = "0-0";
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
        t.addProperty("premix", fs.has("pre_mix") ? fs.get("pre_mix").getAsInt() : 0);
        t.addProperty("postmix", fs.has("post_mix") ? fs.get("post_mix").getAsInt() : 0);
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
