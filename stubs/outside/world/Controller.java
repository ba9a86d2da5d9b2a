// Stands in for the field controllers on the MQTT broker: takes the app's commands from DCON/<unit>/CMD
// ("DATA=<rand>-ad$<cmd>@<user>$<user>!<unit>!$<mobile>"), records them for cmd_get / cmd_status, applies them
// to the unit's state and publishes the unit's packets on DCON/<unit> (slaves on MCON/<slave>), QoS 0.
// Online units also report a live packet every minute, and runs end when their time or flow is used up.
package world;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Controller implements MqttCallbackExtended {
    private static final int REPORT_SECONDS = 60;

    private final State state;
    private final MqttClient client;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "controller");
        t.setDaemon(true);
        return t;
    });
    private long ticks;

    public Controller(State state, String brokerUri) throws MqttException {
        this.state = state;
        this.client = new MqttClient(brokerUri, "dcon-world-" + ProcessHandle.current().pid(), new MemoryPersistence());
        client.setCallback(this);
    }

    public void start() throws MqttException {
        MqttConnectOptions o = new MqttConnectOptions();
        o.setCleanSession(true);
        o.setAutomaticReconnect(true);
        o.setKeepAliveInterval(60);
        client.connect(o); // connectComplete subscribes
        worker.scheduleAtFixedRate(this::tick, 5, 5, TimeUnit.SECONDS);
    }

    public void stop() {
        worker.shutdownNow();
        try {
            client.disconnect();
            client.close();
        } catch (MqttException ignored) {
            // already gone
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        try {
            List<String> topics = new ArrayList<>();
            synchronized (state) {
                for (Unit u : state.all()) {
                    topics.add("DCON/" + u.serial + "/CMD");
                }
            }
            for (String t : topics) {
                client.subscribe(t, 0);
            }
        } catch (MqttException e) {
            System.err.println("controller: subscribe failed: " + e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.err.println("controller: broker connection lost: " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        String serial = topic.substring(5, topic.length() - 4); // DCON/<serial>/CMD
        worker.execute(() -> command(serial, payload));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /** Handles one command payload for a unit. */
    void command(String serial, String payload) {
        publish(handle(serial, payload));
    }

    /** Applies one command payload for a unit; returns the packets it sends back ({topic, text}). */
    List<String[]> handle(String serial, String payload) {
        List<String[]> out = new ArrayList<>();
        synchronized (state) {
            Unit u = state.unit(serial);
            if (u == null) {
                return out;
            }
            LocalDateTime now = State.now();
            String rand = "", cmd = payload.trim(), user = "NA";
            if (cmd.startsWith("DATA=") && cmd.contains("-ad$")) {
                String body = cmd.substring(5);
                rand = body.substring(0, body.indexOf("-ad$"));
                String rest = body.substring(body.indexOf("-ad$") + 4);
                int at = rest.lastIndexOf('@');
                if (at >= 0) {
                    cmd = rest.substring(0, at);
                    user = rest.substring(at + 1).split("\\$")[0];
                } else {
                    cmd = rest;
                }
            }
            Unit.Cmd record = new Unit.Cmd(now.toLocalDate().toString(), rand, payload);
            u.cmds.add(record);
            System.out.println("controller " + serial + ": " + cmd + " by " + user);
            if (!u.online) {
                return out; // a unit that is not on the network never sees the command
            }
            List<String> events = new ArrayList<>();
            if (u.apply(cmd, user.isEmpty() ? "NA" : user, now, events)) {
                record.sent = "2";
                Unit top = u.master != null ? u.master : u;
                top.lastSeen = now;
                for (Unit s : top.slaves) {
                    s.lastSeen = now;
                }
                packets(top, now, true, out);
            }
            state.notifyEvents(u, events);
        }
        return out;
    }

    /** Every 5 s: runs end when used up; every minute online units report a live packet. */
    private void tick() {
        List<String[]> out = new ArrayList<>();
        try {
            synchronized (state) {
                LocalDateTime now = State.now();
                boolean report = ticks++ % (REPORT_SECONDS / 5) == 0;
                for (Unit u : state.units.values()) {
                    if (!u.online) {
                        continue;
                    }
                    List<String> events = new ArrayList<>();
                    boolean changed = u.tick(now, events);
                    state.notifyEvents(u, events);
                    if (changed || report) {
                        u.lastSeen = now;
                        for (Unit s : u.slaves) {
                            s.lastSeen = now;
                        }
                        packets(u, now, false, out);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        publish(out);
    }

    /** The packets a unit sends: settings packets (when asked), then packet 6, then live with 6 after '$'. */
    private static void packets(Unit u, LocalDateTime now, boolean all, List<String[]> out) {
        String topic = "DCON/" + u.serial;
        if (all) {
            out.add(new String[]{topic, u.settingsPacket("8")});
            out.add(new String[]{topic, u.settingsPacket("1")});
            out.add(new String[]{topic, u.settingsPacket("2")});
            out.add(new String[]{topic, u.four()});
            out.add(new String[]{topic, u.five()});
            if (u.twelve() != null) {
                out.add(new String[]{topic, u.twelve()});
            }
            out.add(new String[]{topic, u.six(now)});
        }
        if (u.nine != null) {
            out.add(new String[]{topic, u.nine});
            u.nine = null;
        }
        out.add(new String[]{topic, u.liveWithSix(now)});
        for (Unit s : u.slaves) {
            out.add(new String[]{"MCON/" + s.serial, s.liveWithSix(now)});
        }
    }

    private void publish(List<String[]> out) {
        for (String[] m : out) {
            try {
                if (client.isConnected()) {
                    client.publish(m[0], m[1].getBytes(StandardCharsets.UTF_8), 0, false);
                }
            } catch (MqttException e) {
                System.err.println("controller: publish failed: " + e);
            }
        }
    }
}
