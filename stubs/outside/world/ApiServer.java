// Stands in for the cloud web server's front door (http://<host>/http.php?action=...): a small HTTP/1.1
// server on a plain socket that reads the raw query leniently and dispatches by action to the handlers
// registered in AccountActions and UnitActions. The app puts values into URLs without encoding them (spaces,
// quotes, braces), which com.sun.net.httpserver answers with 400, so the request line is parsed by hand here.
package world;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** One request: the raw query and its values, %XX-decoded ('+' is kept as it is). */
    public static final class Request {
        public final String path;
        public final String rawQuery;
        public final Map<String, String> params = new LinkedHashMap<>();

        Request(String path, String rawQuery) {
            this.path = path;
            this.rawQuery = rawQuery;
            for (String part : rawQuery.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                params.putIfAbsent(decode(key), decode(value));
            }
        }

        public String get(String key) {
            return params.get(key);
        }

        public String get(String key, String fallback) {
            String v = params.get(key);
            return v == null ? fallback : v;
        }
    }

    public interface Handler {
        /** Returns the reply body (JSON text or plain text). */
        String handle(Request request);
    }

    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final State state;
    private ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api");
        t.setDaemon(true);
        return t;
    });

    public ApiServer(State state) {
        this.state = state;
    }

    /**
     * Registers a handler. The key is the action ("login"), or the action and the value of its "method" or
     * "type" parameter ("ferti.tank_get", "dcon_node.get_all_valve"); the more specific key wins.
     */
    public void on(String key, Handler handler) {
        handlers.put(key, handler);
    }

    private final Map<String, Handler> paths = new LinkedHashMap<>();

    /** Registers a handler for another path of this host (another outside server pointed here). */
    public void onPath(String path, Handler handler) {
        paths.put(path, handler);
    }

    public void start(String host, int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    if (!server.isClosed()) {
                        System.err.println("api: accept failed: " + e);
                    }
                }
            }
        }, "api-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
        pool.shutdownNow();
    }

    String dispatch(Request r) {
        String action = r.get("action", "");
        Handler h = null;
        if (r.get("method") != null) {
            h = handlers.get(action + "." + r.get("method"));
        }
        if (h == null && r.get("type") != null) {
            h = handlers.get(action + "." + r.get("type"));
        }
        if (h == null) {
            h = handlers.get(action);
        }
        if (h == null) {
            System.err.println("api: no handler for " + r.path + "?" + r.rawQuery);
            return "{\"state\":\"unknown_action\",\"action_asked\":\"" + action.replace("\"", "") + "\"}";
        }
        synchronized (state) {
            return h.handle(r);
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(15000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            int contentLength = 0;
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    contentLength = Integer.parseInt(h.substring(15).trim());
                }
            }
            byte[] body = in.readNBytes(contentLength);
            // "GET <target> HTTP/1.1": the target may hold spaces, so it ends at the last " HTTP/".
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(" HTTP/");
            String target = requestLine.substring(first + 1, last > first ? last : requestLine.length());
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            if (body.length > 0) {
                query = query.isEmpty() ? new String(body, StandardCharsets.UTF_8)
                        : query + "&" + new String(body, StandardCharsets.UTF_8);
            }
            int status = 200;
            String reply;
            if (path.endsWith("/http.php")) {
                try {
                    reply = dispatch(new Request(path, query));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    status = 500;
                    reply = "{\"state\":\"error\"}";
                }
            } else if (paths.containsKey(path)) {
                synchronized (state) {
                    reply = paths.get(path).handle(new Request(path, query));
                }
            } else {
                status = 404;
                reply = "not found";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            OutputStream o = s.getOutputStream();
            o.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: text/html; charset=UTF-8\r\n"
                    + "Content-Length: " + out.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            o.write(out);
            o.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println("api: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** Decodes %XX sequences that are well formed and leaves everything else (including '+') untouched. */
    static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length && hex(raw[i + 1]) >= 0 && hex(raw[i + 2]) >= 0) {
                b.write(hex(raw[i + 1]) * 16 + hex(raw[i + 2]));
                i += 2;
            } else {
                b.write(raw[i]);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }
}
