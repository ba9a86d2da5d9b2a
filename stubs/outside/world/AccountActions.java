// Stands in for the cloud server's account actions (login screens and dashboard settings): send_otp (with the
// SMS gateway, which here prints "SMS to <mobile>: <text>"), login, profile_upload, logout, notify_enable,
// notify_his, and the admin's live_status and get_devices_1.
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;

final class AccountActions {
    private AccountActions() {
    }

    static void register(ApiServer api, State state) {
        Accounts acc = state.accounts;

        api.on("send_otp", r -> {
            String mobile = r.get("mobile", "");
            JsonObject o = new JsonObject();
            o.addProperty("mobile", mobile);
            if (!acc.mayGetOtp(mobile)) {
                o.addProperty("state", "failed");
                return o.toString();
            }
            String otp = acc.newOtp(mobile);
            // VerifyOTP reads the code as msg.split(",")[1].substring(1, 7)
            System.out.println("SMS to " + mobile + ": <#> DCON OTP, " + otp + " is your code");
            o.addProperty("state", "ok");
            return o.toString();
        });

        api.on("login", r -> {
            String mobile = r.get("mobile", "");
            JsonObject o = new JsonObject();
            if (!acc.checkOtp(mobile, r.get("otp", ""))) {
                o.addProperty("state", "failed");
                return o.toString();
            }
            Accounts.User u = acc.userForLogin(mobile);
            acc.openSession(r.get("token", "null"), mobile);
            o.addProperty("state", "ok");
            o.addProperty("name", u.hasProfile() ? u.name : null);
            o.addProperty("uname", u.hasProfile() ? u.uname : "");
            o.addProperty("id", u.id);
            o.addProperty("mobile", u.mobile);
            o.addProperty("level", u.level);
            JsonArray auth = new JsonArray();
            u.auth.forEach((serial, level) -> auth.add(serial + "-" + level));
            o.add("auth", auth);
            return o.toString();
        });

        api.on("profile_upload", r -> {
            Accounts.User u = acc.user(r.get("mobile"));
            JsonObject o = new JsonObject();
            if (u == null) {
                o.addProperty("state", "failed");
                o.addProperty("msg", "Unknown mobile number");
                return o.toString();
            }
            u.name = r.get("name", "");
            u.uname = r.get("login_id", "");
            u.password = r.get("password", "");
            acc.openSession(r.get("token", "null"), u.mobile);
            o.addProperty("state", "ok");
            o.addProperty("msg", "Profile uploaded successfully");
            return o.toString();
        });

        api.on("logout", r -> {
            acc.closeSession(r.get("token_id", "null"));
            JsonObject o = new JsonObject();
            o.addProperty("state", "ok");
            return o.toString();
        });

        api.on("notify_enable", r -> {
            Accounts.User u = acc.user(r.get("mobile"));
            JsonObject o = new JsonObject();
            o.addProperty("action", "notify_enable"); // the app logs out on a reply without "action"
            if (u == null) {
                o.addProperty("state", "failed");
                return o.toString();
            }
            u.notify = "1".equals(r.get("status")) ? "1" : "0";
            o.addProperty("state", "ok");
            o.addProperty("status", u.notify);
            return o.toString();
        });

        api.on("notify_his", r -> {
            Accounts.User u = acc.user(r.get("mobile"));
            if (u == null) {
                return "[]";
            }
            JsonArray msgs = acc.notesOn(u.mobile, r.get("dt", ""));
            if (msgs.isEmpty()) {
                return "[]";
            }
            JsonArray devices = new JsonArray();
            for (Unit unit : u.admin() ? state.units.values() : state.unitsOf(u)) {
                devices.add(unit.name);
            }
            JsonObject o = new JsonObject();
            o.add("msg_list", msgs);
            o.add("device_list", devices);
            return o.toString();
        });

        api.on("live_status", r -> {
            if (acc.session(r.get("token_id")) == null) {
                return sessionFailed();
            }
            LocalDateTime now = State.now();
            int live = 0, day = 0, week = 0, month = 0, off = 0;
            for (Unit u : state.units.values()) {
                long hours = Duration.between(u.lastSeen, now).toHours();
                if (u.online || hours < 1) {
                    live++;
                } else if (hours < 24) {
                    day++;
                } else if (hours < 24 * 7) {
                    week++;
                } else if (hours < 24 * 30) {
                    month++;
                } else {
                    off++;
                }
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("total", state.units.size());
            counts.addProperty("live", live);
            counts.addProperty("off", off);
            counts.addProperty("month", month);
            counts.addProperty("week", week);
            counts.addProperty("day", day);
            JsonObject o = new JsonObject();
            o.addProperty("state", "live_status");
            o.add("DCON", counts);
            return o.toString();
        });

        api.on("get_devices_1", r -> {
            Accounts.User u = acc.session(r.get("token_id"));
            if (u == null) {
                return sessionFailed();
            }
            JsonArray list = new JsonArray();
            for (Unit unit : u.admin() ? state.units.values() : state.unitsOf(u)) {
                list.add(unit.name + " ~ " + unit.serial);
            }
            JsonObject o = new JsonObject();
            o.add("DCON", list);
            return o.toString();
        });
    }

    static String sessionFailed() {
        return "{\"state\":\"session_failed\"}";
    }
}
