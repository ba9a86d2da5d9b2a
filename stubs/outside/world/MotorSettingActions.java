// Stands in for the cloud server's actions of the motor settings screens (OtherSettings): sim_update (the unit's
// SIM detail "network-number", later shown as "sim" in the dashboard reply) and recharge set_new (the GPRS or SMS
// pack's expiry date yyyy-MM-dd, later shown as "gprs_ex" / "sms_ex"); and the controller's settings commands
// of those screens, kept in the fields of packet 1 that the screens read (LOC in field 4 of the live packet).
package world;

import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MotorSettingActions {
    private MotorSettingActions() {
    }

    static void register(ApiServer api, State state) {
        api.on("sim_update", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            if (unit == null || r.get("sim_no", "").isEmpty()) {
                return reply("failed");
            }
            unit.sim = r.get("sim_no");
            return reply("SIM Details Updated");
        });

        api.on("recharge.set_new", r -> {
            Unit unit = state.unit(r.get("serial_no"));
            Accounts.User user = state.accounts.user(r.get("login_mobile"));
            if (unit == null || user == null || !state.maySee(user, unit)
                    || "2".equals(user.auth.get(unit.serial))) {
                return reply("failed");
            }
            String gprs = r.get("gprs_expiry_date", ""), sms = r.get("sms_expiry_date", "");
            if (gprs.isEmpty() && sms.isEmpty()) {
                return reply("failed");
            }
            if (!gprs.isEmpty()) {
                unit.gprsEx = gprs;
            }
            if (!sms.isEmpty()) {
                unit.smsEx = sms;
            }
            return reply("Recharge Details Updated");
        });
    }

    /** Applies one settings command to the unit's packet 1; false for a command that is not one of these. */
    static boolean command(Unit u, String c) {
        String[] p1 = u.settings.get("1");
        Matcher m;
        if ((m = Pattern.compile("^([ED])(PS|SD|SMS|LOG|TEN|DRS|OL|DRR|PR|LPR|LHVF|L)$").matcher(c)).matches()) {
            int field = FLAG_FIELDS[java.util.Arrays.asList(FLAGS).indexOf(m.group(2))];
            part(p1, field, 0, m.group(1).equals("E") ? "1" : "0");
            return true;
        }
        if ((m = Pattern.compile("^SDL (\\d{1,2}) (\\d{1,2})$").matcher(c)).matches()) {
            p1[12] = num(m.group(1)) + "-" + num(m.group(2));
            return true;
        }
        if ((m = Pattern.compile("^(EDRS|EOL) (\\d{1,4}) (\\d{1,4})$").matcher(c)).matches()) {
            p1[m.group(1).equals("EDRS") ? 17 : 18] = tenths(m.group(2)) + "-" + tenths(m.group(3));
            return true;
        }
        if ((m = Pattern.compile("^(DR|OL|LPRD) (\\d{1,3})$").matcher(c)).matches()) {
            String k = m.group(1);
            part(p1, k.equals("DR") ? 20 : k.equals("OL") ? 25 : 37, k.equals("LPRD") ? 2 : 1, num(m.group(2)));
            return true;
        }
        if ((m = Pattern.compile("^DRD (\\d{2}) (\\d{2})$").matcher(c)).matches()) {
            part(p1, 19, 1, m.group(1) + ":" + m.group(2));
            return true;
        }
        if ((m = Pattern.compile("^(PRL|LPRL) (\\d{1,3})$").matcher(c)).matches()) {
            part(p1, m.group(1).equals("PRL") ? 36 : 37, 1, tenths(m.group(2)));
            return true;
        }
        if ((m = Pattern.compile("^LHV (\\d{1,3}) (\\d{1,3}) (\\d{1,3}) (\\d{1,3})$").matcher(c)).matches()) {
            p1[32] = p1[32].split("-")[0] + "-" + num(m.group(1)) + "-" + num(m.group(2)) + "-" + num(m.group(3))
                    + "-" + num(m.group(4));
            return true;
        }
        if ((m = Pattern.compile("^EL (\\d{2}) (\\d{2}) (\\d{2}) (\\d{2})$").matcher(c)).matches()) {
            p1[8] = "1-" + m.group(1) + ":" + m.group(2) + "-" + m.group(3) + ":" + m.group(4);
            return true;
        }
        if ((m = Pattern.compile("^CT(30|100|150|200|250|50)$").matcher(c)).matches()) {
            p1[24] = String.valueOf(java.util.Arrays.asList(CT_AMPS).indexOf(m.group(1)));
            return true;
        }
        if ((m = Pattern.compile("^POD (\\d{2}) (\\d{2})$").matcher(c)).matches()) {
            p1[4] = m.group(1) + ":" + m.group(2);
            return true;
        }
        if ((m = Pattern.compile("^LOC (.+)#$").matcher(c)).matches()) {
            u.tables.addProperty("location", m.group(1));
            return true;
        }
        return false;
    }

    private static final String[] FLAGS = {"PS", "SD", "SMS", "LOG", "TEN", "DRS", "OL", "DRR", "PR", "LPR", "LHVF", "L"};
    private static final int[] FLAG_FIELDS = {3, 5, 11, 14, 43, 20, 25, 19, 36, 37, 32, 8};
    private static final String[] CT_AMPS = {"30", "100", "150", "200", "250", "50"}; // packet 1 field 24 codes

    /** Sets one dash-separated part of a packet field ("1-2.5" part 1 -> "1-3.0"). */
    private static void part(String[] p, int field, int index, String value) {
        String[] parts = p[field].split("-", -1);
        parts[index] = value;
        p[field] = String.join("-", parts);
    }

    private static String num(String digits) {
        return String.valueOf(Integer.parseInt(digits));
    }

    private static String tenths(String digits) {
        return String.format(Locale.ROOT, "%.1f", Integer.parseInt(digits) / 10.0);
    }

    private static String reply(String action) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        return o.toString();
    }
}
