// Stands in for everything the app talks to outside the phone: the cloud API server (HTTP, /http.php) with its
// SMS gateway, and the field controllers on the MQTT broker. Args: [dataFile] [httpPort] [brokerUri], defaults
// stubs/data/world.json, 80, tcp://127.0.0.1:1883. Prints "World ready" once both are up.
// Data file: "users" (mobile, id, name, uname, level "0" admin / "1" user, auth ["<serial>-<1|2 view only>"],
// notify), "new_numbers" (may log in and register), "sessions" ({token: mobile}, logged in from the start),
// "units" (see Unit.load: serial, name, features, sim, users {A1..A9,A0,MR: number}, tables, slaves, packets).
package world;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class World {
    private World() {
    }

    public static void main(String[] args) throws Exception {
        String dataFile = args.length > 0 ? args[0] : "stubs/data/world.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        String broker = args.length > 2 ? args[2] : "tcp://127.0.0.1:1883";

        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        State state = new State();
        state.load(data);

        Controller controller = new Controller(state, broker);
        controller.start();

        ApiServer api = new ApiServer(state);
        AccountActions.register(api, state);
        UnitActions.register(api, state);
        DashboardSettingsActions.register(api, state);
        SettingsHubActions.register(api, state);
        NodesTanksActions.register(api, state);
        TimerActions.register(api, state);
        LogActions.register(api, state);
        MotorSettingActions.register(api, state);
        ModeActions.register(api, state);
        StatusNewActions.register(api, state);
        String host = java.net.URI.create(broker).getHost();
        api.start(host, port);
        WifiLink.start(host, controller);

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            controller.stop();
            try {
                api.stop();
            } catch (Exception ignored) {
                // closing anyway
            }
        }));
        System.out.println("world: http://" + host + ":" + port + "/http.php, " + broker + ", "
                + state.units.size() + " units");
        System.out.println("World ready");
        Thread.currentThread().join();
    }
}
