/*
 * Each test writes config.yml, deletes logs.db, feeds console lines to ServerConsole.run and
 * checks the printed lines and the rows of the SQLite table log. Each run enables the plug-in,
 * plays its lines and disables it, so several runs in one test act as restarts over the same
 * files.
 */
package me.vallavik.antialtglobal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.AltService;
import standin.ServerConsole;

/** Drives the plug-in through the stand-in server's console, in target/run. */
class AntiAltTest {
    /**
     * Relative to the working directory, matching the plugins/NAME/config.yml path that
     * JavaPlugin.init builds for a plug-in named AntiAlt.
     */
    private static final Path CONFIG = Path.of("plugins", "AntiAlt", "config.yml");
    /**
     * Ends inside the hover part: Player.Spigot prints " | " and then the hover text, which starts
     * with "The user ".
     */
    private static final String ALERT = "[AntiAlt] Possible Alt Detected [Hover for details] | The user ";

    @BeforeEach
    void freshServer() throws IOException {
        Files.deleteIfExists(Path.of("logs.db"));
        // Nothing listens on this free port, so each service call fails and detect answers zeros.
        config("http://localhost:" + freePort(), true, false, "");
    }

    @Test
    void startCreatesLogWithIdRowKeptAcrossRestarts() throws Exception {
        // With config.yml gone, the plug-in is expected to write its default, which sets
        // alt_threshold to 2.
        Files.delete(CONFIG);
        assertEquals(List.of("console: Only players can use this command."), run("cmd console antialt"));
        assertTrue(Files.readString(CONFIG).contains("alt_threshold: 2"));
        List<String> rows = rows();
        assertEquals(1, rows.size());
        // The first row's username is "-"; its ip varies, so only the prefix is checked.
        assertTrue(rows.get(0).startsWith("-|"));
        // A run with no lines is a plain restart and must leave the rows unchanged.
        run();
        assertEquals(rows, rows());
    }

    @Test
    void joinLogsEachPairOnceAndAlertsStaffPastThresholdWhenServiceIsDown() throws Exception {
        assertEquals(List.of("alice: " + ALERT + "carol has been flagged 0 times as an alt on other servers. They have been flagged 0 times by trusted servers."),
                run("join alice 127.0.0.5 antialt.messages", "join bob 127.0.0.5", "join carol 127.0.0.5"));
        // Repeating a name and address pair adds no row.
        run("join carol 127.0.0.5");
        assertEquals(List.of("alice|127.0.0.5", "bob|127.0.0.5", "carol|127.0.0.5"), rows().subList(1, 4));
        assertEquals(4, rows().size());
    }

    @Test
    void toggleSetsFlipsAndRejectsUnknownWord() throws Exception {
        // With alerts off, c, the third name, passes silently; toggle with no word flips them back
        // on, so d's join alerts alice.
        List<String> out = run("join alice 127.0.0.5 antialt.messages antialt.toggle", "cmd alice antialt toggle off",
                "join b 127.0.0.5", "join c 127.0.0.5", "cmd alice antialt toggle", "join d 127.0.0.5", "cmd alice antialt toggle maybe");
        assertEquals(List.of("alice: Messages have been turned off", "alice: Messages have been turned on"), out.subList(0, 2));
        assertTrue(out.get(2).startsWith("alice: " + ALERT + "d "));
        assertEquals("alice: Unknown state: maybe", out.get(3));
        assertEquals(4, out.size());
    }

    @Test
    void clearDatabaseAsksThenKeepsIdRowAndTurnsAlertsOn() throws Exception {
        // Alerts were off before cleardb, so the alert at erin, the third name on a fresh address,
        // shows that cleardb turned them back on.
        List<String> out = run("join alice 127.0.0.5 antialt.messages antialt.toggle antialt.cleardb", "join bob 127.0.0.5",
                "cmd alice antialt toggle off", "cmd alice antialt cleardb", "cmd alice antialt cleardb confirm",
                "join carol 127.0.0.7", "join dave 127.0.0.7", "join erin 127.0.0.7");
        assertTrue(out.get(1).startsWith("alice: Are you sure"));
        // Two of the three rows go (alice and bob); the id row stays.
        assertEquals("alice: Database cleared. 2 row(s) affected.", out.get(2));
        assertTrue(out.get(3).startsWith("alice: " + ALERT + "erin "));
        List<String> rows = rows();
        assertTrue(rows.get(0).startsWith("-|"));
        assertEquals(List.of("carol|127.0.0.7", "dave|127.0.0.7", "erin|127.0.0.7"), rows.subList(1, rows.size()));
    }

    @Test
    void dispatchRefusesWithOneLineAndRunsNothing() throws Exception {
        assertEquals(List.of("alice: Usage: /antialt <toggle [on|off] | cleardb [confirm]>", "alice: Unknown subcommand: nope",
                "bob: You do not have permission to do that.", "console: Only players can use this command."),
                run("join alice 127.0.0.5 antialt.toggle", "join bob 127.0.0.6", "cmd alice antialt", "cmd alice antialt nope",
                        "cmd bob antialt cleardb confirm", "cmd console antialt toggle"));
        // Refused commands write nothing: two joins plus the id row.
        assertEquals(3, rows().size());
    }

    @Test
    void tabCompletesPermittedNamesThenSubcommandSuggestions() throws Exception {
        // A trailing space sends an empty last argument, which every name starts with; bob holds
        // no permission, so his list is empty.
        assertEquals(List.of("alice tab: toggle cleardb", "bob tab: ", "alice tab: toggle", "alice tab: on off", "alice tab: confirm"),
                run("join alice 127.0.0.5 antialt.toggle antialt.cleardb", "join bob 127.0.0.6", "tab alice antialt ",
                        "tab bob antialt ", "tab alice antialt t", "tab alice antialt toggle ", "tab alice antialt cleardb "));
    }

    @Test
    void serviceCountsReportingServersOnceAndTrustedKeysApart() throws Exception {
        int port = freePort();
        String url = "http://localhost:" + port;
        AltService service = new AltService(port, List.of("trusted-key"));
        try {
            config(url, true, false, "");
            run("join alice 127.0.0.5", "join bob 127.0.0.5", "join carol 127.0.0.5");
            // The count of 1 below shows that this rejoin from the same server adds no second
            // occurrence.
            run("join carol 127.0.0.5");
            // mod joins from another address, so carol is alone on hers and any alert rests on the
            // service's counts.
            String[] carolOnNewServer = {"join mod 127.0.0.1 antialt.messages", "join carol 127.0.0.9"};
            // Each deletion gives the next run a new id row, which the service sees as another
            // server.
            Files.delete(Path.of("logs.db"));
            assertEquals(List.of("mod: " + ALERT + "carol has been flagged 1 times as an alt on other servers. They have been flagged 0 times by trusted servers."),
                    run(carolOnNewServer));
            Files.delete(Path.of("logs.db"));
            // With show_possible_alts off, an untrusted count alone brings no alert.
            config(url, false, false, "");
            assertEquals(List.of(), run(carolOnNewServer));
            // No deletion here: this run keeps the previous run's id, so its trusted report marks
            // that server confirmed instead of adding one.
            config(url, true, true, "trusted-key");
            run(carolOnNewServer);
            Files.delete(Path.of("logs.db"));
            config(url, false, false, "");
            // Three servers, one of them trusted; a confirmed report yields "Alt Detected", shown
            // even with show_possible_alts off.
            assertEquals(List.of("mod: [AntiAlt] Alt Detected [Hover for details] | The user carol has been flagged 3 times as an alt on other servers. They have been flagged 1 times by trusted servers."),
                    run(carolOnNewServer));
        } finally {
            service.stop();
        }
    }

    private static void config(String url, boolean showPossibleAlts, boolean apiEnabled, String key) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, "antialt:\n  alt_threshold: 2\n  show_possible_alts: " + showPossibleAlts
                + "\n  api_enabled: " + apiEnabled + "\n  key: '" + key + "'\n  api_url: '" + url + "'\n");
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static List<String> run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Classes load from ../classes beside the working directory; only stdout is captured, so
        // stack traces and logged warnings stay out of the list.
        ServerConsole.run(Path.of("..", "classes"), new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true));
        return out.toString().lines().collect(Collectors.toList());
    }

    private static List<String> rows() throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:logs.db");
                ResultSet result = conn.createStatement().executeQuery("SELECT username, ip FROM log ORDER BY rowid")) {
            while (result.next()) {
                rows.add(result.getString(1) + "|" + result.getString(2));
            }
        }
        return rows;
    }
}
