// Stands in for the field controller's mode-setting commands (called from Unit.apply for commands it does not
// know itself): auto backwash "BWPL nn", "BWF1 vv vv tt", "BWF2 vv vv tt", "BWNT nnn" (settings packet 8
// fields 26, 27 "v1!v2!t1-v3!v4!t2", 28); fertigation settings "BPAD-nn" (field 16), "NXTI-nn" (field 17),
// "EPH"/"DPH" (field 18), "EEC"/"DEC" and "EECC"/"DECC" (field 19 "<ec>-<ec control>"); "VTA04-" deletes all
// fertigation timers (the unit's ferti groups); a manual fertigation run "V<valves>ON HH MM!0!0--!2-<tank
// data>-0000-0000" runs as a manual run named "Manual Fertigation" with that tank data (its tanks, their minutes,
// pre-mix, post-mix, sim_seq and bulk_spred).
package world;

import com.google.gson.JsonArray;

import java.time.LocalDateTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ModeCommands {
    private ModeCommands() {
    }

    static boolean apply(Unit u, String c, String user, LocalDateTime now, List<String> events) {
        String[] p8 = u.settings.get("8");
        Matcher m;
        if ((m = Pattern.compile("^BWPL\\s*(\\d{1,2})$").matcher(c)).matches()) {
            p8[26] = m.group(1);
            return true;
        }
        if ((m = Pattern.compile("^BWF([12])\\s+(\\d+)\\s+(\\d+)\\s+(\\d+)$").matcher(c)).matches()) {
            String[] halves = (p8[27].contains("-") ? p8[27] : "0!0!0-0!0!0").split("-");
            halves[m.group(1).equals("1") ? 0 : 1] = Integer.parseInt(m.group(2)) + "!" + Integer.parseInt(m.group(3))
                    + "!" + Integer.parseInt(m.group(4));
            p8[27] = halves[0] + "-" + halves[1];
            return true;
        }
        if ((m = Pattern.compile("^BWNT\\s*(\\d{1,3})$").matcher(c)).matches()) {
            p8[28] = String.valueOf(Integer.parseInt(m.group(1)));
            return true;
        }
        if ((m = Pattern.compile("^(BPAD|NXTI)-(\\d{1,2})$").matcher(c)).matches()) {
            p8[m.group(1).equals("BPAD") ? 16 : 17] = String.valueOf(Integer.parseInt(m.group(2)));
            return true;
        }
        if (c.equals("EPH") || c.equals("DPH")) {
            p8[18] = c.startsWith("E") ? "1" : "0";
            return true;
        }
        if (c.matches("^[ED]ECC?$")) {
            String[] ec = (p8[19].contains("-") ? p8[19] : p8[19] + "-0").split("-");
            ec[c.length() == 4 ? 1 : 0] = c.startsWith("E") ? "1" : "0";
            p8[19] = ec[0] + "-" + ec[1];
            return true;
        }
        if (c.equals("VTA04-")) {
            u.tables.add("ferti", new JsonArray());
            return TimerActions.apply(u, c);
        }
        if ((m = Pattern.compile("^(V[0-9,]+ON\\s?.+?![01]!.{1,3})!2-(.+)-0000-0000$").matcher(c)).matches()) {
            if (!u.apply(m.group(1), user, now, events)) {
                return false;
            }
            u.runName = "Manual Fertigation";
            u.tankData = m.group(2);
            u.timerMode = "4"; // a manual run with fertigation ("3-4", which the fertigation view follows live)
            return true;
        }
        return false;
    }
}
