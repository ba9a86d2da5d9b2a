// Stand-in for the world outside the phone, for the start and the tests: starts a real MQTT broker (Debian's
// mosquitto) on 127.0.0.1:1883 and the stand-in API server and controller (world.World) on 127.0.0.1:80, once
// per JVM, and keeps the SMS texts that the stand-in server sends.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Outside {
    // Kept in the system properties, so that every Robolectric sandbox of this JVM shares one world.
    @SuppressWarnings("unchecked")
    private static final List<String> sms = (List<String>) System.getProperties()
            .computeIfAbsent("outside.sms", key -> new ArrayList<String>());

    private Outside() {
    }

    /**
     * Starts the broker and the stand-in world on the host that the setting dcon.outsideHost names (127.0.0.1
     * unless set: another loopback address such as 127.0.0.2 keeps a second run apart), unless they already run.
     */
    public static synchronized void start() throws Exception {
        String host = System.getProperty("dcon.outsideHost", "127.0.0.1");
        System.setProperty("dcon.outsideHost", host);
        if (System.getProperties().putIfAbsent("outside.started", "yes") != null) {
            return;
        }
        if (!open(host, 1883)) {
            String mosquitto = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
            Path config = Paths.get("target/mosquitto-" + host + ".conf");
            Files.write(config, ("listener 1883 " + host + "\nallow_anonymous true\n").getBytes());
            Process broker = new ProcessBuilder(mosquitto, "-c", config.toString()).redirectErrorStream(true)
                    .redirectOutput(new File("target/mosquitto-" + host + ".log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
            waitOpen(host, 1883);
        }
        if (open(host, 80)) {
            System.out.println("Outside: a stand-in world already runs on port 80; its SMS texts are not read here.");
            return;
        }
        String classPath = "target/test-classes" + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/test-classpath.txt"))).trim();
        Process world = new ProcessBuilder("java", "-cp", classPath, "world.World", "stubs/data/world.json", "80",
                "tcp://" + host + ":1883").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(world::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(world.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    System.out.println("[world] " + line);
                    if (line.startsWith("SMS to ")) {
                        synchronized (sms) {
                            sms.add(line);
                            sms.notifyAll();
                        }
                    }
                }
            } catch (Exception ignored) {
                // the world stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        waitOpen(host, 80);
    }

    /** The OTP of the newest SMS sent to this mobile, waiting up to 10 s for one sent after the given count. */
    public static String otp(String mobile, int after) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        synchronized (sms) {
            while (System.currentTimeMillis() < end) {
                for (int i = sms.size() - 1; i >= after; i--) {
                    Matcher m = Pattern.compile("^SMS to " + Pattern.quote(mobile) + ": .*?,\\s?(\\d{6})")
                            .matcher(sms.get(i));
                    if (m.find()) {
                        return m.group(1);
                    }
                }
                sms.wait(200);
            }
        }
        return null;
    }

    /** How many SMS texts were sent so far. */
    public static int smsCount() {
        synchronized (sms) {
            return sms.size();
        }
    }

    private static boolean open(String host, int port) {
        try (Socket ignored = new Socket(host, port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void waitOpen(String host, int port) throws InterruptedException {
        for (int i = 0; i < 300 && !open(host, port); i++) {
            Thread.sleep(100);
        }
        if (!open(host, port)) {
            throw new IllegalStateException("nothing listens on port " + port);
        }
    }
}
