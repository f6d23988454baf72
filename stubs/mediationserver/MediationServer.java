// Stand-in for the mediation servers (strategy, policies, service strategy, stats, heartbeat) and
// for the Remote Config and attribution services: one HTTP server on loopback that serves the
// JSON files of a data folder the user edits, and logs each request it receives. HttpUtil sends
// the SDK's *.example hosts to it when the system property mediation.server names it.
//   java -cp target/classes mediationserver.MediationServer [port] [data folder]
package mediationserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediationServer {
    /** Request path (host first) -> file in the data folder. */
    private static final Map<String, String> FILES = new HashMap<>();
    /** Hosts whose other paths take reports and answer "ok". */
    private static final String[] REPORT_HOSTS = {"/stat.adsdk.example/", "/stat.adstats.example/"};

    static {
        FILES.put("/api.mediation.example/mediation", "strategy.json");
        FILES.put("/api.mediation.example/inapp/policies", "policies.json");
        FILES.put("/api.mediation.example/policy", "service_strategy.json");
        FILES.put("/remoteconfig", "remote_config.json");
        FILES.put("/attribution", "attribution.json");
    }

    private static HttpServer server;
    private static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    /** Starts on 127.0.0.1 (port 0 picks a free one), points mediation.server at it, returns its URL. */
    public static synchronized String start(int port, final File dataDir) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            received.add(path + (query == null ? "" : "?" + query));
            int code = 404;
            String body = "not found";
            String file = FILES.get(path);
            if (file != null && new File(dataDir, file).isFile()) {
                code = 200;
                body = new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
            } else {
                for (String host : REPORT_HOSTS) {
                    if (path.startsWith(host)) {
                        code = 200;
                        body = "ok";
                    }
                }
            }
            System.out.println("[server] " + exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " -> " + code);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("mediation.server", url);
        return url;
    }

    /** Stops the server; mediation.server stays set, so requests fail as with a server that is down. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The requests received so far, path and query. */
    public static List<String> received() {
        return new ArrayList<>(received);
    }

    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, new File(args.length > 1 ? args[1] : "host/server"));
        System.out.println("[server] serving " + new File(args.length > 1 ? args[1] : "host/server").getAbsolutePath() + " at " + url);
    }
}
