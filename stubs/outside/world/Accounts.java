// Stands in for the cloud server's user store: the registered users (mobile, profile, level, unit rights),
// the one-time passwords it has sent by SMS, the login sessions keyed by push token, and each user's
// notification history.
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Accounts {

    public static final class User {
        public String mobile;
        public String id;
        public String name;      // null until the profile is uploaded
        public String uname;     // login id; "" until the profile is uploaded
        public String password = "";
        public String level = "1"; // "0" admin, "1" user
        public final Map<String, String> auth = new LinkedHashMap<>(); // serial -> "1" full, "2" view only
        public String notify = "1";

        boolean hasProfile() {
            return name != null && uname != null && !uname.isEmpty();
        }

        boolean admin() {
            return "0".equals(level);
        }
    }

    /** One stored push notification (what notify_his lists). */
    public static final class Note {
        final String date;   // yyyy-MM-dd
        final String title;  // unit field name
        final String body;
        final String timestamp;

        Note(String title, String body, String timestamp) {
            this.title = title;
            this.body = body;
            this.timestamp = timestamp;
            this.date = timestamp.substring(0, 10);
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Set<String> newNumbers = new LinkedHashSet<>();
    final Map<String, String> otps = new LinkedHashMap<>();      // mobile -> otp
    final List<String[]> sentOtps = new ArrayList<>();            // {mobile, otp, time sent}, every one sent
    final Map<String, String> sessions = new LinkedHashMap<>();  // token -> mobile
    final Map<String, List<Note>> notes = new LinkedHashMap<>(); // mobile -> notes
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    void load(JsonObject data) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.mobile = o.get("mobile").getAsString();
            u.id = o.get("id").getAsString();
            u.name = o.has("name") && !o.get("name").isJsonNull() ? o.get("name").getAsString() : null;
            u.uname = o.has("uname") ? o.get("uname").getAsString() : "";
            u.level = o.has("level") ? o.get("level").getAsString() : "1";
            u.notify = o.has("notify") ? o.get("notify").getAsString() : "1";
            if (o.has("auth")) {
                for (JsonElement a : o.getAsJsonArray("auth")) {
                    String[] p = a.getAsString().split("-");
                    u.auth.put(p[0], p.length > 1 ? p[1] : "1");
                }
            }
            users.put(u.mobile, u);
            nextId = Math.max(nextId, parseIntOr(u.id, 0) + 1);
        }
        if (data.has("new_numbers")) {
            for (JsonElement e : data.getAsJsonArray("new_numbers")) {
                newNumbers.add(e.getAsString());
            }
        }
        if (data.has("sessions")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("sessions").entrySet()) {
                sessions.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    User user(String mobile) {
        return mobile == null ? null : users.get(mobile);
    }

    /** A number may get an OTP when it belongs to a user or is one of the configured new numbers. */
    boolean mayGetOtp(String mobile) {
        return users.containsKey(mobile) || newNumbers.contains(mobile);
    }

    String newOtp(String mobile) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(mobile, otp);
        sentOtps.add(new String[] {mobile, otp, Unit.TS.format(State.now())});
        return otp;
    }

    /** True when the OTP matches the last one sent to this mobile; it is used up then. */
    boolean checkOtp(String mobile, String otp) {
        String sent = otps.get(mobile);
        if (sent != null && sent.equals(otp)) {
            otps.remove(mobile);
            return true;
        }
        return false;
    }

    /** The user of a logged-in mobile, made (without a profile) the first time a new number logs in. */
    User userForLogin(String mobile) {
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            u.id = String.valueOf(nextId++);
            u.uname = "";
            users.put(mobile, u);
            newNumbers.remove(mobile);
        }
        return u;
    }

    void openSession(String token, String mobile) {
        sessions.put(token == null ? "null" : token, mobile);
    }

    /** The user whose session this token is, or null. */
    User session(String token) {
        return user(sessions.get(token == null ? "null" : token));
    }

    void closeSession(String token) {
        sessions.remove(token == null ? "null" : token);
    }

    /** Stores a notification for every user who may see this unit. */
    void notifyUsers(String serial, String title, String body, String timestamp) {
        for (User u : users.values()) {
            if (u.auth.containsKey(serial)) {
                notes.computeIfAbsent(u.mobile, k -> new ArrayList<>()).add(new Note(title, body, timestamp));
            }
        }
    }

    JsonArray notesOn(String mobile, String date) {
        JsonArray list = new JsonArray();
        for (Note n : notes.getOrDefault(mobile, List.of())) {
            if (n.date.equals(date)) {
                JsonObject msg = new JsonObject();
                msg.addProperty("body", n.body);
                msg.addProperty("timestamp", n.timestamp);
                msg.addProperty("title", n.title);
                JsonObject row = new JsonObject();
                row.addProperty("msg", msg.toString());
                list.add(row);
            }
        }
        return list;
    }

    static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
