// Stands in for what the new-theme status screen's neighbours reach outside the controller's packets:
//   - the water-level indicator of a unit with WLI on (packet 2 field 3 "<mode>-<unit>", mode not 0): a tank
//     model in the unit's table "wli" ({"level": % of the tank, "fill": %/hour while the motor runs, "use": %/hour
//     while it stands, "history": [{"ago": days, "at": "HH:mm", "level": %}]}). Packet 6 field 15 carries the level
//     (%, metres or feet after packet 2's unit, of the tank height in feet in packet 2 field 5), and each packet 6
//     sent is logged as a row {"dt", "raw_data"} of the unit's table "dcon_wli", which query_frame select serves
//     to the water-level graph (wliGraph); the history seeds earlier days' rows.
//   - the weather API (api.openweathermap.org /data/2.5/forecast?lat=&lon=&appid=, pointed at this host): the
//     unit whose table "site" ({"city", "lat", "lon", "temp_c", "swing_c", "humidity", "cloud"}) lies nearest the
//     asked coordinates gives the city; its 40 three-hour slots follow the day's temperature swing, and the unit's
//     rain gauge and wind (the "weather" of the data file) give rain and wind.
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;

final class StatusNewActions {
    private StatusNewActions() {
    }

    static void register(ApiServer api, State state) {
        LocalDateTime now = State.now();
        for (Unit u : state.all()) {
            JsonObject wli = u.tables.has("wli") ? u.tables.getAsJsonObject("wli") : null;
            if (wli == null || !wli.has("history")) {
                continue;
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : wli.getAsJsonArray("history")) {
                JsonObject h = e.getAsJsonObject();
                LocalDateTime at = now.toLocalDate().minusDays(h.get("ago").getAsLong())
                        .atTime(LocalTime.parse(h.get("at").getAsString()));
                String[] f = Unit.filled(18, "0");
                f[0] = "##";
                f[1] = "0-" + u.serial;
                f[2] = "6-0-0!" + Unit.TS.format(at);
                f[15] = inUnit(u, h.get("level").getAsDouble());
                rows.add(row(at, String.join(",", f)));
            }
            u.tables.add("dcon_wli", rows);
        }
        api.onPath("/data/2.5/forecast", r -> forecast(state, r));
    }

    /** Sets packet 6 field 15 (the water level now) and logs the packet for the graph; f is packet 6. */
    static void wli(Unit u, String[] f, LocalDateTime now) {
        String[] p2 = u.settings.get("2");
        JsonObject wli = u.tables.has("wli") ? u.tables.getAsJsonObject("wli") : null;
        if (wli == null || p2[3].startsWith("0")) {
            f[15] = "0";
            return;
        }
        double level = wli.get("level").getAsDouble();
        LocalDateTime at = wli.has("at") ? LocalDateTime.parse(wli.get("at").getAsString(), Unit.TS) : now;
        double hours = Math.max(0, Duration.between(at, now).getSeconds()) / 3600.0;
        double rate = u.motor.equals("1") ? wli.get("fill").getAsDouble() : -wli.get("use").getAsDouble();
        level = Math.max(0, Math.min(100, level + rate * hours));
        wli.addProperty("level", Math.round(level * 10) / 10.0);
        wli.addProperty("at", Unit.TS.format(now));
        f[15] = inUnit(u, level);
        String time = f[2].substring(f[2].indexOf('!') + 1);
        JsonArray rows = u.tables.has("dcon_wli") ? u.tables.getAsJsonArray("dcon_wli") : new JsonArray();
        u.tables.add("dcon_wli", rows);
        if (rows.size() == 0 || !rows.get(rows.size() - 1).getAsJsonObject().get("dt").getAsString().equals(time)) {
            rows.add(row(LocalDateTime.parse(time, Unit.TS), String.join(",", f)));
        }
    }

    /** A level in % of the tank as packet 2's unit shows it: 1 %, 2 metres, else feet. */
    private static String inUnit(Unit u, double percent) {
        String[] p2 = u.settings.get("2");
        String unit = p2[3].contains("-") ? p2[3].split("-")[1] : "1";
        double feet = Double.parseDouble(p2[5].split("-")[0]) * percent / 100;
        double v = unit.equals("1") ? percent : unit.equals("2") ? feet / 3.28 : feet;
        return Unit.fmt1(v);
    }

    private static JsonObject row(LocalDateTime at, String raw) {
        JsonObject o = new JsonObject();
        o.addProperty("dt", Unit.TS.format(at));
        o.addProperty("raw_data", raw);
        return o;
    }

    private static String forecast(State state, ApiServer.Request r) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(r.get("lat", ""));
            lon = Double.parseDouble(r.get("lon", ""));
        } catch (NumberFormatException e) {
            return "{\"cod\":\"400\",\"message\":\"wrong latitude\"}";
        }
        Unit best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Unit u : state.all()) {
            if (u.tables.has("site")) {
                JsonObject s = u.tables.getAsJsonObject("site");
                double d = Math.hypot(s.get("lat").getAsDouble() - lat, s.get("lon").getAsDouble() - lon);
                if (d < bestDistance) {
                    best = u;
                    bestDistance = d;
                }
            }
        }
        if (best == null) {
            return "{\"cod\":\"404\",\"message\":\"city not found\"}";
        }
        JsonObject site = best.tables.getAsJsonObject("site");
        double mean = site.get("temp_c").getAsDouble();
        double swing = site.get("swing_c").getAsDouble();
        int humidity = site.get("humidity").getAsInt();
        int cloud = site.get("cloud").getAsInt();
        LocalDateTime utc = LocalDateTime.now(ZoneOffset.UTC).withNano(0).withSecond(0).withMinute(0);
        LocalDateTime slot = utc.plusHours(3 - utc.getHour() % 3);
        JsonArray list = new JsonArray();
        for (int i = 0; i < 40; i++, slot = slot.plusHours(3)) {
            // warmest at 09:00 UTC (14:30 in India), coolest twelve hours later; damper when cooler
            double wave = Math.cos((slot.getHour() - 9) * Math.PI / 12);
            double t = mean + swing * wave;
            JsonObject main = new JsonObject();
            main.addProperty("temp", kelvin(t));
            main.addProperty("temp_max", kelvin(t + 0.8));
            main.addProperty("temp_min", kelvin(t - 0.8));
            main.addProperty("humidity", Math.max(5, Math.min(100, (int) Math.round(humidity - 12 * wave))));
            JsonObject o = new JsonObject();
            o.addProperty("dt", slot.toEpochSecond(ZoneOffset.UTC));
            o.add("main", main);
            JsonObject wind = new JsonObject();
            wind.addProperty("speed", Math.round(best.windKmh / 3.6 * 100) / 100.0);
            wind.addProperty("deg", best.windDeg);
            o.add("wind", wind);
            JsonObject clouds = new JsonObject();
            int c = Math.max(0, Math.min(100, cloud + (int) Math.round(15 * Math.sin(i * Math.PI / 4))));
            clouds.addProperty("all", c);
            o.add("clouds", clouds);
            if (best.rainMm > 0 && c > 50) {
                JsonObject rain = new JsonObject();
                rain.addProperty("3h", Math.round(best.rainMm * c / 100.0 / 8 * 100) / 100.0);
                o.add("rain", rain);
            }
            o.addProperty("dt_txt", Unit.TS.format(slot));
            list.add(o);
        }
        JsonObject city = new JsonObject();
        city.addProperty("name", site.get("city").getAsString());
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", site.get("lat").getAsDouble());
        coord.addProperty("lon", site.get("lon").getAsDouble());
        city.add("coord", coord);
        JsonObject reply = new JsonObject();
        reply.addProperty("cod", "200");
        reply.addProperty("cnt", list.size());
        reply.add("list", list);
        reply.add("city", city);
        return reply.toString();
    }

    private static double kelvin(double celsius) {
        return Math.round((celsius + 273.15) * 100) / 100.0;
    }
}
