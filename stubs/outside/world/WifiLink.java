// Stands in for the field controller's own Wi-Fi access point: the TCP socket (192.168.4.1:9000 on the unit's
// network, here port 9000 of the world's host) that the app opens when the phone is on the unit's Wi-Fi. Each
// line the app writes is a command as over MQTT ("DATA=<rand>-ad$<cmd>@<user>$<user>!<unit>!$<mobile>"); the
// controller applies it and writes the packets it sends back, one a line, on the same socket. "Disconnect"
// ends the session: later lines on that socket are ignored and nothing more is written on it.
package world;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class WifiLink {
    static final int PORT = 9000;

    private WifiLink() {
    }

    static void start(String host, Controller controller) throws Exception {
        ServerSocket server = new ServerSocket(PORT, 10, InetAddress.getByName(host));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> session(s, controller), "wifi-link");
                    t.setDaemon(true);
                    t.start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "wifi-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private static void session(Socket s, Controller controller) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            boolean ended = false;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                System.out.println("wifi link: " + line + (ended ? " (session ended, ignored)" : ""));
                if (ended || line.equals("Disconnect")) {
                    ended = true; // the controller ends the session and leaves the socket to the app
                    continue;
                }
                int user = line.lastIndexOf('@');
                String[] parts = user < 0 ? new String[0] : line.substring(user).split("!");
                if (parts.length < 2) {
                    continue;
                }
                for (String[] packet : controller.handle(parts[1], line)) {
                    if (!packet[0].startsWith("MCON/")) {
                        out.println(packet[1]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("wifi link closed: " + e);
        }
    }
}
