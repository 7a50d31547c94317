/*
 * Sends each request as a JSON POST to antialt.api_url plus "/detect" or "/report" and parses the
 * reply as a JSON object; detect copies four integer counts out of it, and report discards it.
 * Catching IOException and RuntimeException covers a malformed URL, an unreachable host, an HTTP
 * error status, a non-JSON body and a missing key.
 */
package me.vallavik.antialtglobal.rest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import me.vallavik.antialtglobal.AntiAlt;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.entity.Player;

/**
 * Talks JSON over HTTP to the global alt list at antialt.api_url. A failed call logs one warning;
 * detect then answers all zeros, so the local check still runs.
 */
public class RestConnector {

    /**
     * These are the reply keys detect reads and the keys of every map it returns, whether the
     * values came from the service or were zeroed.
     */
    private static final String[] KEYS = {"possible_alt", "confirmed_alt", "occurrences", "confirmed_occurrences"};

    public static Map<String, Integer> detect(String username) {
        JsonObject request = new JsonObject();
        request.addProperty("username", username);
        Map<String, Integer> alt = new HashMap<>();
        try {
            JsonObject answer = post("detect", request);
            for (String key : KEYS) {
                // A key missing from the reply yields null and a NullPointerException; the catch
                // then overwrites any values already put with zeros.
                alt.put(key, answer.get(key).getAsInt());
            }
        } catch (IOException | RuntimeException e) {
            AntiAlt.aa.getLogger().warning("Unable to ask the global alt list about " + username + ": " + e);
            for (String key : KEYS) {
                alt.put(key, 0);
            }
        }
        return alt;
    }

    public static void report(Player player, String uid, String key) {
        JsonObject request = new JsonObject();
        request.addProperty("username", player.getName());
        request.addProperty("uid", uid);
        request.addProperty("key", key);
        try {
            post("report", request);
        } catch (IOException | RuntimeException e) {
            AntiAlt.aa.getLogger().warning("Unable to report " + player.getName() + " to the global alt list: " + e);
        }
    }

    public static void report(Player player, String uid) {
        // A null key is stored by addProperty as a JSON null.
        report(player, uid, null);
    }

    private static JsonObject post(String path, JsonObject request) throws IOException {
        // The path is appended after a slash, so an api_url ending in "/" gives a double slash.
        URL url = new URL(AntiAlt.aa.getConfig().getString("antialt.api_url") + "/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here on a 4xx or 5xx status, so such a reply counts
        // as a failed call.
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
