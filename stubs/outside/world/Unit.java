// Stands in for one field controller (a pump unit, or a slave motor of a multi-motor unit): its stored state
// (power, motor, mode, running valves and run, user slots, settings packets, per-unit server tables, command
// log) and the comma packets it sends ("##,0-<serial>,<kind>-0-0!<time>,..."). Commands change the state;
// every packet is built from the state when it is sent.
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Unit {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String NO_VALVES = "0-0-0-0-0-0-0-0-0-0";
    static final String EMPTY_SLOT = "Not Set";

    /** One command as the controller received it (what cmd_get and cmd_status report). */
    public static final class Cmd {
        final String date;
        final String rand;
        final String payload;
        String sent = "1"; // "1" received, "2" applied

        Cmd(String date, String rand, String payload) {
            this.date = date;
            this.rand = rand;
            this.payload = payload;
        }
    }

    final String serial;
    String name;
    Unit master;
    String pos = "0";
    final List<Unit> slaves = new ArrayList<>();

    boolean online = true;
    LocalDateTime lastSeen;
    boolean flowMeter, pressure, fertilizer, phEc, rain;
    String sim = "null", smsEx = "null", gprsEx = "null";
    double amps = 10.0, flowRate = 10.0, pressureBar = 2.0;
    int volts = 230;

    String power = "1", phase = "0--", motor = "0", lastControl = "A1";
    String enabled = "0", timerMode = "0", timerNo = "0";
    int[] valves = new int[10];
    LocalDateTime runStart;      // null when nothing runs
    long runAmount;              // seconds, or litres when runByFlow
    boolean runByFlow;
    String runName = "";
    String tankData;             // the run's "t,t,t,t,t-m,m,m,m,m-pre-post-sim-bulk" (NodesTanksActions.Feed), or null
    LocalDateTime motorOnAt, motorOffAt, powerOnAt, powerOffAt;
    long onSecondsToday;
    double litresToday;
    LocalDate day;
    JsonObject paused;           // the paused cyclic timer (dashboard timers.pass_res), or null
    double rainMm = 0.0, windKmh = 0.0, windDeg = 0.0;

    final String[] userSlots = new String[11]; // A1..A9 at 0..8, A0 at 9, MR at 10
    final Map<String, String[]> settings = new LinkedHashMap<>(); // packets "1", "2", "8" as field arrays
    String software = "DCON_V2.1(150822)";
    String nine;                 // packet 9 (a sensor node's reply) to send once with the next packets, or null
    final Map<String, String> nodeSlots = new LinkedHashMap<>(); // registered nodes "ND<nnn>", FERTA/FERTM valves
    JsonObject tables = new JsonObject();
    final List<Cmd> cmds = new ArrayList<>();
    final Map<String, Map<Integer, Long>> valveSeconds = new LinkedHashMap<>(); // date -> valve -> seconds

    Unit(String serial) {
        this.serial = serial;
    }

    static Unit load(JsonObject o, LocalDateTime now) {
        Unit u = new Unit(o.get("serial").getAsString());
        u.name = o.get("name").getAsString();
        u.online = !o.has("online") || o.get("online").getAsBoolean();
        u.lastSeen = o.has("last_seen") ? LocalDateTime.parse(o.get("last_seen").getAsString(), TS) : now;
        JsonObject f = o.has("features") ? o.getAsJsonObject("features") : new JsonObject();
        u.flowMeter = flag(f, "flow_meter");
        u.pressure = flag(f, "pressure");
        u.fertilizer = flag(f, "fertilizer");
        u.phEc = flag(f, "ph_ec");
        u.rain = flag(f, "rain");
        u.sim = str(o, "sim", u.sim);
        u.smsEx = packDate(str(o, "sms_ex", u.smsEx), now);
        u.gprsEx = packDate(str(o, "gprs_ex", u.gprsEx), now);
        u.amps = o.has("amps") ? o.get("amps").getAsDouble() : u.amps;
        u.flowRate = o.has("flow_rate") ? o.get("flow_rate").getAsDouble() : u.flowRate;
        u.pressureBar = o.has("pressure_bar") ? o.get("pressure_bar").getAsDouble() : u.pressureBar;
        u.power = str(o, "power", u.power);
        u.lastControl = str(o, "last_control", u.lastControl);
        u.software = str(o, "software", u.software);
        if (o.has("weather")) {
            JsonObject w = o.getAsJsonObject("weather");
            u.rainMm = w.get("rain_mm").getAsDouble();
            u.windKmh = w.get("wind_kmh").getAsDouble();
            u.windDeg = w.get("wind_deg").getAsDouble();
        }
        Arrays.fill(u.userSlots, EMPTY_SLOT);
        if (o.has("users")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("users").entrySet()) {
                int slot = slotIndex(e.getKey());
                if (slot >= 0) {
                    u.userSlots[slot] = e.getValue().getAsString();
                }
            }
        }
        LocalDateTime earlier = u.lastSeen.minusHours(2);
        u.motorOnAt = earlier;
        u.motorOffAt = earlier.plusMinutes(30);
        u.powerOnAt = u.lastSeen.minusDays(1);
        u.powerOffAt = u.powerOnAt.minusMinutes(20);
        u.day = now.toLocalDate();
        LocalDateTime from = u.motorOnAt.isAfter(u.day.atStartOfDay()) ? u.motorOnAt : u.day.atStartOfDay();
        u.onSecondsToday = Math.max(0, Duration.between(from, u.motorOffAt).getSeconds()); // the seeded run, as far as today
        u.litresToday = u.onSecondsToday * u.flowRate;
        u.defaultSettings();
        if (o.has("packets")) { // field overrides: {"1":{"36":"1-80"}}
            for (Map.Entry<String, JsonElement> p : o.getAsJsonObject("packets").entrySet()) {
                String[] fields = u.settings.get(p.getKey());
                for (Map.Entry<String, JsonElement> fe : p.getValue().getAsJsonObject().entrySet()) {
                    fields[Integer.parseInt(fe.getKey())] = fe.getValue().getAsString();
                }
            }
        }
        if (o.has("tables")) {
            u.tables = o.getAsJsonObject("tables").deepCopy();
        }
        if (o.has("slaves")) {
            for (JsonElement e : o.getAsJsonArray("slaves")) {
                Unit s = load(e.getAsJsonObject(), now);
                s.master = u;
                s.pos = e.getAsJsonObject().get("pos").getAsString();
                u.slaves.add(s);
            }
        }
        return u;
    }

    /** Settings packets 1, 2 and 8, with the features of the data file switched in. */
    private void defaultSettings() {
        String[] p1 = filled(52, "0");
        p1[3] = "1";                  // phase sensing
        p1[4] = "00:30";              // power-on delay
        p1[5] = "0";                  // star-delta
        p1[6] = "1-10";               // 2 to 3 phase, secs
        p1[7] = "1";                  // on relay
        p1[8] = "0-18:00-06:00";      // light control
        p1[10] = "1";                 // network time
        p1[11] = "1";                 // SMS alert
        p1[12] = "5-30";              // starter on/off relay time
        p1[17] = "2.0-1.5";           // dry run amps 3p-2p
        p1[18] = "25.0-18.0";         // overload amps 3p-2p
        p1[19] = "1-00:30";           // dry run resume
        p1[20] = "1-10";              // dry run sensing secs
        p1[24] = "1";                 // CT coil code
        p1[25] = "1-5";               // overload sensing
        p1[32] = "1-360-460-180-260"; // voltage alert
        p1[36] = pressure ? "1-6.0" : "0-0";      // high pressure flag-limit (bar)
        p1[37] = pressure ? "1-1.0-30" : "0-0-0"; // low pressure flag-limit-secs
        settings.put("1", p1);
        String[] p2 = filled(10, "0");
        p2[3] = "0-1";                // WLI mode-unit (0 = none)
        p2[4] = "1";
        p2[5] = "50";                 // tank height
        p2[6] = "90";
        p2[7] = "20";
        settings.put("2", p2);
        String[] p8 = filled(32, "0");
        p8[7] = "1";                  // valve feedback
        p8[9] = "20-30";
        p8[11] = "0-0";               // master valves
        p8[12] = flowMeter ? "1" : "0";
        p8[13] = fertilizer ? "1" : "0";
        p8[16] = "5";                 // agitator time
        p8[17] = "5";                 // sequential interval
        p8[18] = phEc ? "1" : "0";
        p8[19] = phEc ? "1-0" : "0-0";
        p8[22] = "2";                 // sensor number
        p8[23] = "0";                 // watermark
        p8[24] = "100";
        p8[25] = "100";
        p8[27] = "0!0!0-0!0!0";       // auto backwash filters 1 and 2: valve!valve!time
        settings.put("8", p8);
    }

    // ---------------------------------------------------------------- commands

    /**
     * Applies one command sent by the app; returns false for a command this stand-in does not know (it is
     * only recorded). Events (motor started / stopped) are added to the list for notifications.
     */
    boolean apply(String cmd, String user, LocalDateTime now, List<String> events) {
        String c = cmd.trim();
        Matcher m;
        if (ModeCommands.apply(this, c, user, now, events)) {
            return true; // auto backwash, fertigation settings and manual fertigation commands
        }
        if (TimerActions.apply(this, c)) {
            return true; // VT0<mode> timer frames: the timers table
        }
        if (c.equals("?") || c.equals("STA") || c.equals("ST?") || c.equals("VER") || c.equals("ID")) {
            return true; // the caller sends fresh packets
        }
        if (c.equals("OFF")) {
            if (user.startsWith("U") && runStart != null && enabled.equals("1")
                    && (timerMode.equals("1") || timerMode.equals("2"))) {
                paused = new JsonObject();
                paused.addProperty("timer_type", "1");
                paused.addProperty("timer_mode", timerMode);
                paused.addProperty("timer_name", runName);
                paused.addProperty("timer_no", timerNo);
                paused.addProperty("run_time", runField(now));
            } else {
                paused = null;
            }
            stopRun(now, user, events);
            enabled = "0";
            timerMode = "0";
            lastControl = user;
            return true;
        }
        if (c.equals("MOFF")) {
            if (enabled.equals("3") || enabled.equals("4")) {
                stopRun(now, user, events);
                enabled = "0";
                timerMode = "0";
                lastControl = user;
            }
            return true;
        }
        if ((m = Pattern.compile("^ET0([3489])$").matcher(c)).matches()) {
            stopRun(now, user, events);
            enabled = "1";
            timerMode = m.group(1);
            timerNo = "0";
            lastControl = user;
            return true;
        }
        if ((m = Pattern.compile("^ET0([12])SB\\s*(\\d+)$").matcher(c)).matches()) {
            settings.get("8")[m.group(1).equals("1") ? 24 : 25] = m.group(2);
            return true;
        }
        if ((m = Pattern.compile("^ET0([1289])-(\\d+)-(.+)$").matcher(c)).matches()) {
            // start (or resume) a cyclic timer/flow group now: "ET01-003-00 30" or "ET02-003-000500"
            stopRun(now, user, events);
            String mode = m.group(1);
            String no = m.group(2);
            JsonObject group = timerGroup(mode, no);
            int[] v = group != null && group.has("valve_details")
                    ? valveList(group.get("valve_details").getAsString(), "-") : new int[]{1};
            startRun(now, user, v, m.group(3), group != null && group.has("group_name")
                    ? group.get("group_name").getAsString() : "Timer " + no, events, true);
            tankData = NodesTanksActions.timerTanks(group);
            enabled = "1";
            timerMode = mode;
            timerNo = no;
            paused = null;
            return true;
        }
        if ((m = Pattern.compile("^V([0-9,]+)ON\\s?(.+?)!([01])!(.{1,3})$").matcher(c)).matches()) {
            // manual or backwash run: "V001,002,000,...ON 00 30!0!0--"
            stopRun(now, user, events);
            String motors = m.group(4);
            boolean masterToo = motors.contains("0") || !motors.matches(".*[1-9].*");
            startRun(now, user, valveList(m.group(1), ","), m.group(2).trim(),
                    m.group(3).equals("1") ? "Backwash" : "Manual", events, masterToo);
            for (Unit s : slaves) {
                if (motors.contains(s.pos)) {
                    s.startRun(now, user, new int[0], m.group(2).trim(), runName, events, true);
                }
            }
            enabled = m.group(3).equals("1") ? "4" : "3";
            timerMode = m.group(3).equals("1") ? "0" : runByFlow ? "2" : "1"; // a manual run by time or by flow
            timerNo = "0";
            return true;
        }
        if ((m = Pattern.compile("^A(\\d)(\\+.+)\\*#$").matcher(c)).matches()) {
            userSlots[slotIndex("A" + m.group(1))] = m.group(2);
            return true;
        }
        if ((m = Pattern.compile("^A(\\d)-$").matcher(c)).matches()) {
            userSlots[slotIndex("A" + m.group(1))] = EMPTY_SLOT;
            return true;
        }
        if (MotorSettingActions.command(this, c)) {
            return true;
        }
        return SettingsHubActions.command(this, c, now) || NodesTanksActions.command(this, c, now);
    }

    private void startRun(LocalDateTime now, String user, int[] v, String amount, String label, List<String> events,
                          boolean withMotor) {
        valves = new int[10];
        System.arraycopy(v, 0, valves, 0, Math.min(v.length, 10));
        runStart = now;
        runName = label;
        tankData = null;
        String a = amount.replace(":", " ").trim();
        if (a.matches("\\d{1,2} \\d{1,2}")) {
            String[] hm = a.split(" ");
            runByFlow = false;
            runAmount = Long.parseLong(hm[0]) * 3600 + Long.parseLong(hm[1]) * 60;
        } else {
            runByFlow = true;
            runAmount = Accounts.parseIntOr(a, 0);
        }
        lastControl = user;
        if (withMotor && motor.equals("0") && power.equals("1")) {
            motor = "1";
            motorOnAt = now;
            events.add(name + ": Motor ON (" + label + ") by " + user);
        }
    }

    /** Ends the run and the motor (and the slaves' runs for a master). */
    void stopRun(LocalDateTime now, String by, List<String> events) {
        for (Unit s : slaves) {
            s.stopRun(now, by, events);
        }
        if (runStart != null) {
            LogActions.recordRun(this, now, by);
            long secs = Math.max(0, Duration.between(runStart, now).getSeconds());
            Map<Integer, Long> perValve = valveSeconds.computeIfAbsent(now.toLocalDate().toString(),
                    k -> new LinkedHashMap<>());
            for (int v : valves) {
                if (v != 0) {
                    perValve.merge(v, secs, Long::sum);
                }
            }
        }
        runStart = null;
        valves = new int[10];
        timerNo = "0";
        if (motor.equals("1")) {
            long secs = Math.max(0, Duration.between(motorOnAt, now).getSeconds());
            onSecondsToday += secs;
            litresToday += secs * flowRate;
            motor = "0";
            motorOffAt = now;
            lastControl = by;
            events.add(name + ": Motor OFF by " + by);
        }
    }

    /** Advances time: a run whose time or flow is used up ends. Returns true when the state changed. */
    boolean tick(LocalDateTime now, List<String> events) {
        boolean changed = false;
        if (!now.toLocalDate().equals(day)) {
            LogActions.closeDay(this, day);
            day = now.toLocalDate();
            onSecondsToday = 0;
            litresToday = 0;
            if (motor.equals("1")) {
                motorOnAt = now;
            }
        }
        for (Unit s : slaves) {
            changed |= s.tick(now, events);
        }
        if (runStart != null && remaining(now) <= 0) {
            boolean manual = enabled.equals("3") || enabled.equals("4");
            stopRun(now, "TM", events);
            if (manual) {
                enabled = "0";
            }
            changed = true;
        }
        return changed;
    }

    private long remaining(LocalDateTime now) {
        long secs = Math.max(0, Duration.between(runStart, now).getSeconds());
        return runByFlow ? runAmount - Math.round(secs * flowRate) : runAmount - secs;
    }

    // ---------------------------------------------------------------- packets

    private String head(String kind) {
        return "##,0-" + serial + "," + kind + "-0-0!" + TS.format(lastSeen);
    }

    /** The live packet (kind 0), 56 fields; see the README of the map for which parser reads which field. */
    String live(LocalDateTime now) {
        String[] f = filled(56, "0");
        boolean on = motor.equals("1");
        f[0] = "##";
        f[1] = "0-" + serial;
        f[2] = "0-0-0!" + TS.format(lastSeen);
        f[3] = "V66";
        f[4] = tables.has("location") ? tables.get("location").getAsString() : name; // LOC
        f[5] = power;
        f[6] = phase;
        f[7] = motor;
        f[8] = lastControl;
        f[9] = enabled + "-" + timerMode;
        f[10] = timerNo;
        f[11] = on ? fmt1(amps) : "0.0";
        f[12] = "25";
        f[13] = runField(now);
        f[15] = TS.format(motorOnAt);
        f[16] = TS.format(motorOffAt);
        f[18] = TS.format(powerOnAt);
        f[19] = TS.format(powerOffAt);
        f[22] = "0-0";
        f[28] = "0!0!0!0!0";
        f[29] = "0-00:00";
        f[31] = pressure && on ? fmt1(pressureBar) : "0.0";
        f[33] = String.valueOf(Math.round(litresToday + (on ? secondsOn(now) * flowRate : 0)));
        f[34] = flowMeter && on ? String.valueOf(Math.round(flowRate * 10)) : "0";
        f[35] = runStart != null ? joinValves(valves) : NO_VALVES;
        f[36] = NO_VALVES;
        f[37] = NO_VALVES;
        f[38] = NO_VALVES;
        f[43] = "0-" + (fertilizer && on && timerMode.equals("4") ? "1" : "0");
        f[51] = phEc ? "6.8" : "0";
        f[52] = phEc ? "1.2" : "0";
        f[53] = "0-0";
        f[54] = "0!0!0!0";
        NodesTanksActions.fertiLive(this, f, now);
        return String.join(",", f);
    }

    /** The live packet as the controller publishes it: packet 6 rides after a '$'. */
    String liveWithSix(LocalDateTime now) {
        return live(now) + "$" + six(now);
    }

    String six(LocalDateTime now) {
        String[] f = filled(18, "0");
        boolean on = motor.equals("1");
        boolean powered = power.equals("1");
        f[0] = "##";
        f[1] = "0-" + serial;
        f[2] = "6-0-0!" + TS.format(lastSeen);
        f[4] = powered ? volts + "-" + (volts + 1) + "-" + (volts - 1) : "0-0-0";
        f[5] = powered ? Math.round(volts * 1.732) + "-" + Math.round(volts * 1.732 + 2) + "-"
                + Math.round(volts * 1.732 - 1) : "0-0-0";
        f[6] = on ? fmt1(amps) + "-" + fmt1(amps + 0.2) + "-" + fmt1(amps - 0.1) : "0.0-0.0-0.0";
        long[] day = LogActions.live(this, now); // today's powered and motor-on time, as the motor log counts them
        f[8] = hm(day[0]) + "-" + hm(day[1]);    // 3 phase "powered-motor on"
        f[9] = hm(day[2]) + "-" + hm(day[3]);    // 2 phase
        f[14] = "12.6-90";
        StatusNewActions.wli(this, f, now); // field 15: water level
        return String.join(",", f);
    }

    String settingsPacket(String kind) {
        String[] f = settings.get(kind).clone();
        f[0] = "##";
        f[1] = "0-" + serial;
        f[2] = kind + "-0-0!" + TS.format(lastSeen);
        return String.join(",", f);
    }

    String four() {
        String[] f = filled(14, "0");
        f[0] = "##";
        f[1] = "0-" + serial;
        f[2] = "4-0-0!" + TS.format(lastSeen);
        System.arraycopy(userSlots, 0, f, 3, 11);
        return String.join(",", f);
    }

    String five() {
        return head("5") + ",0," + software + ",0";
    }

    /** The weather packet, or null for a unit without a rain gauge. */
    String twelve() {
        if (!rain) {
            return null;
        }
        return head("12") + "," + fmt1(rainMm) + "," + fmt1(windKmh) + "," + fmt1(windDeg) + ",0";
    }

    /** The slot code (A1..A9, A0, MR) of this mobile in packet 4, or null. */
    String codeOf(String mobile) {
        for (int i = 0; i < userSlots.length; i++) {
            if (!userSlots[i].equals(EMPTY_SLOT) && userSlots[i].contains(mobile)) {
                return i < 9 ? "A" + (i + 1) : i == 9 ? "A0" : "MR";
            }
        }
        return null;
    }

    /** The current timer (dashboard timers.current) while a timer group, manual or backwash run runs, else null. */
    JsonObject currentTimer(LocalDateTime now) {
        if (runStart == null) {
            return null;
        }
        JsonObject t = new JsonObject();
        t.addProperty("timer_name", runName.equals("Manual") ? "Manual Mode" : runName);
        t.addProperty("on_valves", joinValves(valves));
        t.addProperty("timer_mode", enabled.equals("1") ? timerMode : "0");
        t.addProperty("timer_mode_type", "1");
        t.addProperty("timer_type", "1");
        t.addProperty("completed", "0");
        t.addProperty("time", TS.format(runStart));
        t.addProperty("time_end", TS.format(runByFlow ? now : runStart.plusSeconds(runAmount)));
        t.addProperty("run_time", runField(now));
        t.addProperty("start_control", lastControl);
        return t;
    }

    /** dcon_node get_all_valve: the valves table with each valve's runtime per date of the range. */
    JsonObject allValves(LocalDate from, LocalDate to, LocalDateTime now) {
        JsonObject out = new JsonObject();
        out.addProperty("action", "get_all_valve");
        JsonObject valveTable = table("valves");
        for (Map.Entry<String, JsonElement> e : valveTable.entrySet()) {
            JsonObject v = e.getValue().getAsJsonObject().deepCopy();
            int no = Accounts.parseIntOr(e.getKey(), -1);
            JsonObject runtime = new JsonObject();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                long secs = valveSeconds.getOrDefault(d.toString(), Map.of()).getOrDefault(no, 0L);
                if (runStart != null && d.equals(now.toLocalDate())) {
                    for (int on : valves) {
                        if (on == no) {
                            secs += Math.max(0, Duration.between(runStart, now).getSeconds());
                        }
                    }
                }
                runtime.addProperty(d.toString(), String.format(Locale.ROOT, "%02d:%02d", secs / 3600,
                        secs / 60 % 60));
            }
            v.add("runtime", runtime);
            out.add(e.getKey(), v);
        }
        return out;
    }

    /** A per-unit server table from the data file ("valves", "timers", "tanks", ...); {} when absent. */
    JsonObject table(String key) {
        return tables.has(key) && tables.get(key).isJsonObject() ? tables.getAsJsonObject(key) : new JsonObject();
    }

    JsonArray tableArray(String key) {
        return tables.has(key) && tables.get(key).isJsonArray() ? tables.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject timerGroup(String mode, String no) {
        JsonObject byMode = table("timers").has(mode) ? table("timers").getAsJsonObject(mode) : new JsonObject();
        for (Map.Entry<String, JsonElement> e : byMode.entrySet()) {
            if (Accounts.parseIntOr(e.getKey(), -1) == Accounts.parseIntOr(no, -2)) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    String runField(LocalDateTime now) {
        if (runStart == null) {
            return "00:00-00:00";
        }
        long left = Math.max(0, remaining(now));
        if (runByFlow) {
            return String.format(Locale.ROOT, "%06d-%06d", left, runAmount);
        }
        long mins = (left + 59) / 60; // remaining minutes, rounded up
        return String.format(Locale.ROOT, "%02d:%02d-%02d:%02d", mins / 60, mins % 60, runAmount / 3600,
                runAmount / 60 % 60);
    }

    private long secondsOn(LocalDateTime now) {
        LocalDateTime from = motorOnAt.isBefore(now.toLocalDate().atStartOfDay())
                ? now.toLocalDate().atStartOfDay() : motorOnAt;
        return Math.max(0, Duration.between(from, now).getSeconds());
    }

    // ---------------------------------------------------------------- helpers

    static int slotIndex(String code) {
        if (code.equals("MR")) {
            return 10;
        }
        if (code.equals("A0")) {
            return 9;
        }
        if (code.matches("A[1-9]")) {
            return code.charAt(1) - '1';
        }
        return -1;
    }

    static int[] valveList(String text, String sep) {
        List<Integer> list = new ArrayList<>();
        for (String p : text.split(sep)) {
            int v = Accounts.parseIntOr(p, 0);
            if (v != 0) {
                list.add(v);
            }
        }
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    static String joinValves(int[] v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            b.append(i == 0 ? "" : "-").append(i < v.length ? v[i] : 0);
        }
        return b.toString();
    }

    static String[] filled(int n, String value) {
        String[] f = new String[n];
        Arrays.fill(f, value);
        return f;
    }

    static String fmt1(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }

    /** Seconds as "h.mm" (hours and minutes, what packet 6 fields 8 and 9 hold). */
    static String hm(long secs) {
        return String.format(Locale.ROOT, "%d.%02d", secs / 3600, secs / 60 % 60);
    }

    /** A pack expiry date as given, or "@<days>" counted from the world's start (e.g. "@2" expires in two days). */
    private static String packDate(String text, LocalDateTime now) {
        return text.startsWith("@") ? now.toLocalDate().plusDays(Integer.parseInt(text.substring(1))).toString() : text;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }
}
