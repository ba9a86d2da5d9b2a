// Stands in for the cloud server's unit actions that the dashboard and status screens call: dashboard (all of a
// user's units, an admin's chosen serials, or one unit with serial_no), cmd_get and cmd_status (from the
// controller's command log), pass_res, and the reads of the per-unit tables: dcon_node get_all_valve,
// dcon_timer select, ferti get / tank_get / inj_get, query_frame select, dcon_node_details get.
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UnitActions {
    private UnitActions() {
    }

    static void register(ApiServer api, State state) {
        Accounts acc = state.accounts;

        api.on("dashboard", r -> {
            Accounts.User u = acc.session(r.get("token_id"));
            if (u == null) {
                return AccountActions.sessionFailed();
            }
            List<Unit> list = new ArrayList<>();
            if (r.get("serial_no") != null) {
                Unit unit = state.units.get(r.get("serial_no"));
                if (state.maySee(u, unit)) {
                    list.add(unit);
                }
            } else if (u.admin() && r.get("serial") != null) {
                for (String s : r.get("serial").split(",")) {
                    Unit unit = state.units.get(s.trim());
                    if (unit != null && !list.contains(unit)) {
                        list.add(unit);
                    }
                }
            } else {
                list.addAll(state.unitsOf(u));
            }
            JsonObject o = new JsonObject();
            for (Unit unit : list) {
                o.add(unit.serial, state.dashboardEntry(unit, u));
            }
            return o.toString();
        });

        api.on("cmd_get", r -> {
            if (acc.session(r.get("token_id")) == null) {
                return AccountActions.sessionFailed();
            }
            Unit unit = state.unit(r.get("serial_no"));
            JsonArray list = new JsonArray();
            if (unit != null) {
                for (Unit.Cmd c : unit.cmds) {
                    if (c.date.equals(r.get("date"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("cmd", c.payload);
                        row.addProperty("sent", c.sent);
                        list.add(row);
                    }
                }
            }
            return list.toString();
        });

        api.on("cmd_status", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            String sent = "0"; // no such command
            if (unit != null) {
                for (Unit.Cmd c : unit.cmds) {
                    if (c.rand.equals(r.get("random_no"))) {
                        sent = c.sent;
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("action", "cmd_status");
            o.addProperty("sent", sent);
            return o.toString();
        });

        api.on("pass_res", r -> {
            // the controller keeps the paused timer itself (dashboard timers.pass_res)
            JsonObject o = new JsonObject();
            o.addProperty("status", "Success");
            o.addProperty("serial_no", r.get("serial_no", ""));
            return o.toString();
        });

        api.on("dcon_node.get_all_valve", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null) {
                return unknownUnit();
            }
            LocalDate today = State.now().toLocalDate();
            LocalDate from = date(r.get("from"), today);
            LocalDate to = date(r.get("to"), from);
            return unit.allValves(from, to.isBefore(from) ? from : to, State.now()).toString();
        });

        api.on("dcon_timer.select", r -> tableReply(state, r, "timers", "action", "dcon_timer"));
        api.on("ferti.tank_get", r -> tableReply(state, r, "tanks", "action", "get_tank"));
        api.on("ferti.inj_get", r -> tableReply(state, r, "injectors", "action", "get_inj"));

        api.on("ferti.get", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            JsonObject o = new JsonObject();
            o.addProperty("status", "ferti");
            o.add("data", unit == null ? new JsonArray() : unit.tableArray("ferti").deepCopy());
            return o.toString();
        });

        api.on("dcon_node_details.get", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            JsonObject o = new JsonObject();
            o.add("data", unit == null ? new JsonArray() : unit.tableArray("sensors").deepCopy());
            return o.toString();
        });

        api.on("query_frame.select", r -> {
            // condition=serial_no='<unit>'... ; the rows of that unit's table (e.g. ferti_settings)
            Matcher m = Pattern.compile("serial_no\\s*=\\s*'([^']+)'").matcher(r.get("condition", ""));
            Unit unit = m.find() ? state.unit(m.group(1)) : null;
            return unit == null ? "[]"
                    : LogActions.dtRange(SettingsHubActions.where(unit.tableArray(r.get("table", "")),
                    r.get("condition", "")), r.get("condition", "")).toString();
        });
    }

    /** {"<key>":"<value>", ...rows of the unit's table} */
    private static String tableReply(State state, ApiServer.Request r, String table, String key, String value) {
        Unit unit = state.unit(r.get("serial_no"));
        if (unit == null) {
            return unknownUnit();
        }
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        for (Map.Entry<String, JsonElement> e : unit.table(table).entrySet()) {
            o.add(e.getKey(), e.getValue().deepCopy());
        }
        return o.toString();
    }

    private static LocalDate date(String text, LocalDate fallback) {
        try {
            return LocalDate.parse(text.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String unknownUnit() {
        return "{\"state\":\"failed\",\"msg\":\"unknown unit\"}";
    }
}
