// Stands in for the cloud server's actions behind the dashboard's general settings: view_otp (an admin's list of
// the OTPs the SMS gateway sent), share_device (gives another registered number rights on the sharer's units)
// and app_version, which stands in for publishing a new release in the store (the version the dashboard reply
// then carries; the app never calls it).
package world;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class DashboardSettingsActions {
    private DashboardSettingsActions() {
    }

    static void register(ApiServer api, State state) {
        Accounts acc = state.accounts;

        api.on("view_otp", r -> {
            Accounts.User u = acc.session(r.get("token_id"));
            if (u == null) {
                return AccountActions.sessionFailed();
            }
            if (!u.admin()) {
                return "{\"state\":\"failed\",\"msg\":\"Admin only\"}";
            }
            JsonArray list = new JsonArray();
            for (int i = acc.sentOtps.size() - 1; i >= 0; i--) { // newest first
                String[] sent = acc.sentOtps.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("mobile", sent[0]);
                row.addProperty("otp", sent[1]);
                row.addProperty("time", sent[2]);
                list.add(row);
            }
            return list.toString();
        });

        api.on("share_device", r -> {
            Accounts.User from = acc.session(r.get("token_id"));
            if (from == null) {
                return AccountActions.sessionFailed();
            }
            JsonObject o = new JsonObject();
            Accounts.User to = acc.user(r.get("mobile", "").trim());
            if (to == null) {
                o.addProperty("state", "failed");
                o.addProperty("msg", "Number not registered");
                return o.toString();
            }
            if (to == from) {
                o.addProperty("state", "failed");
                o.addProperty("msg", "Cannot share with yourself");
                return o.toString();
            }
            String[] serials = r.get("serial", "").split(",");
            for (String serial : serials) {
                Unit unit = state.units.get(serial.trim());
                if (unit == null || !(from.admin() || "1".equals(from.auth.get(unit.serial)))) {
                    o.addProperty("state", "failed");
                    o.addProperty("msg", "No rights to share " + serial.trim());
                    return o.toString();
                }
            }
            for (String serial : serials) {
                to.auth.put(serial.trim(), "1");
            }
            o.addProperty("state", "ok");
            o.addProperty("mobile", to.mobile);
            return o.toString();
        });

        api.on("app_version", r -> {
            if (r.get("android") != null) {
                state.androidVersion = r.get("android");
            }
            JsonObject o = new JsonObject();
            o.addProperty("android", state.androidVersion);
            return o.toString();
        });
    }
}
