// Stands in for the cloud server's "next timer" of a unit (dashboard timers.next, read by MotorStatus and
// CPNTimerValveDetail): while the unit is in a timer mode, the group of that mode's timer table that comes
// after the running one (by timer number, wrapping round), with the date it starts and its fertigation (tank
// data) when that is on, else JSON null.
package world;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Map;
import java.util.TreeMap;

final class StatusTimers {
    private StatusTimers() {
    }

    static JsonElement next(Unit u, LocalDateTime now) {
        JsonObject byMode = u.table("timers").has(u.timerMode) && u.enabled.equals("1")
                ? u.table("timers").getAsJsonObject(u.timerMode) : new JsonObject();
        TreeMap<Integer, JsonObject> groups = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : byMode.entrySet()) {
            JsonObject g = e.getValue().getAsJsonObject();
            if (!g.has("timer_status") || !g.get("timer_status").getAsString().equals("0")) {
                groups.put(Accounts.parseIntOr(e.getKey(), 0), g);
            }
        }
        if (groups.isEmpty()) {
            return JsonNull.INSTANCE;
        }
        Map.Entry<Integer, JsonObject> after = groups.higherEntry(Accounts.parseIntOr(u.timerNo, 0));
        JsonObject g = (after != null ? after : groups.firstEntry()).getValue();
        String run = u.timerMode.matches("[89]") ? "on_days" : "on_time"; // sensor modes: low, high, run in on, off, days
        String onTime = g.has(run) ? g.get(run).getAsString() : "00:00";
        StringBuilder valves = new StringBuilder();
        for (int v : Unit.valveList(g.has("valve_details") ? g.get("valve_details").getAsString() : "", "-")) {
            valves.append(valves.length() == 0 ? "" : ",").append(v);
        }
        JsonObject t = new JsonObject();
        t.addProperty("timer_name", g.has("group_name") ? g.get("group_name").getAsString() : "Timer");
        t.addProperty("valves", valves.toString());
        t.addProperty("timer_mode_type", "1");
        t.addProperty("timer_mode", u.timerMode);
        t.addProperty("on_time", onTime);
        if (g.has("off_time")) {
            t.addProperty("off_time", g.get("off_time").getAsString());
        }
        if (u.timerMode.equals("8") || u.timerMode.equals("9")) { // sensor modes: "based-off value", node readings
            t.addProperty("sensor_off", (u.timerMode.equals("8") ? "1-" : "2-")
                    + u.settings.get("8")[u.timerMode.equals("8") ? 24 : 25]);
            t.addProperty("sensor_node", "0!0!0!0");
        }
        // when it really starts: a real-time group at its on time (tomorrow when today's has passed), another when
        // the running group ends
        LocalDateTime start = u.runStart != null && !u.runByFlow ? u.runStart.plusSeconds(u.runAmount) : now;
        if (u.timerMode.equals("3") && onTime.matches("\\d{1,2}:\\d{2}")) {
            start = now.toLocalDate().atTime(LocalTime.parse(onTime.length() == 4 ? "0" + onTime : onTime));
            start = start.isBefore(now) ? start.plusDays(1) : start;
        }
        t.addProperty("on_date", Unit.TS.format(start));
        t.addProperty("run_time", onTime + "-" + onTime);
        String tanks = NodesTanksActions.timerTanks(g); // its fertigation, when on
        if (tanks != null) {
            String[] p = tanks.split("-"); // "t,t,t,t,t", "m,m,m,m,m", pre, post, sim_seq, bulk_spred
            t.addProperty("ferti_tank", p[0].replace(',', '-'));
            t.addProperty("tank_litre", p[1]);
            t.addProperty("premix", Accounts.parseIntOr(p[2], 0));
            t.addProperty("postmix", Accounts.parseIntOr(p[3], 0));
            t.addProperty("sim_seq", p[4]);
            t.addProperty("bulk_spred", p[5]);
        }
        return t;
    }
}
