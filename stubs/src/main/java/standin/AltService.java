// Stand-in for the global alt-list service, not the real one: keeps in memory the reports that
// servers send and answers detect from them. POST /report {"username","uid","key"} and
// POST /detect {"username"}; both answer possible_alt, confirmed_alt, occurrences and
// confirmed_occurrences for the name.
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AltService {
    private static final Gson GSON = new Gson();

    static class Request {
        String username;
        String uid;
        String key;
    }

    private final Collection<String> trustedKeys;
    /** name, then the id of each server that reported it and whether that server's key is trusted */
    private final Map<String, Map<String, Boolean>> reports = new HashMap<>();
    private final HttpServer http;

    public AltService(int port, Collection<String> trustedKeys) throws IOException {
        this.trustedKeys = new HashSet<>(trustedKeys);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/report", exchange -> answer(exchange, true));
        http.createContext("/detect", exchange -> answer(exchange, false));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void answer(HttpExchange exchange, boolean report) throws IOException {
        Request request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Request.class);
        Map<String, Boolean> servers = reports.computeIfAbsent(request.username, name -> new HashMap<>());
        if (report) {
            servers.merge(request.uid, trustedKeys.contains(request.key), Boolean::logicalOr);
        }
        int occurrences = servers.size();
        int confirmed = (int) servers.values().stream().filter(trusted -> trusted).count();
        Map<String, Integer> answer = new LinkedHashMap<>();
        answer.put("possible_alt", occurrences > 0 ? 1 : 0);
        answer.put("confirmed_alt", confirmed > 0 ? 1 : 0);
        answer.put("occurrences", occurrences);
        answer.put("confirmed_occurrences", confirmed);
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java -cp stubs/target/server.jar standin.AltService PORT [TRUSTED_KEY...] */
    public static void main(String[] args) throws IOException {
        new AltService(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
        System.out.println("Global alt list stand-in on port " + args[0]);
    }
}
