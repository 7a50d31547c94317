/*
 * On each join it records the player's name and address in the local log table and counts how many
 * names share that address. It also asks RestConnector.detect about the name. If the local count
 * exceeds the configured threshold, or the remote result flags the player, it reports the player
 * with this server's UUID from the '-' row. It then sends a hover alert to every online player who
 * holds antialt.messages and has alerts on. The connection opened here is the same one used by
 * AntiAlt startup and the clear command.
 */
package me.vallavik.antialtglobal.listeners;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import me.vallavik.antialtglobal.AntiAlt;
import me.vallavik.antialtglobal.PlayerStatus;
import me.vallavik.antialtglobal.db.Database;
import me.vallavik.antialtglobal.rest.RestConnector;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    public AntiAlt plugin;
    public Connection conn;

    /**
     * Registers for events and opens logs.db. If opening fails the trace is printed and conn stays
     * null.
     */
    public PlayerJoinListener(AntiAlt plugin) {
        this.plugin = plugin;
        this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
        try {
            conn = Database.getConnection("logs.db");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        plugin.getLogger().info("Player Joined");
        Player player = e.getPlayer();
        // Stores the text getHostName returns for the player's socket address. Logging before
        // counting means the joining name is included in the count below.
        log(player.getName(), player.getAddress().getHostName());
        // For example, a new name joining from an address already logged with two other names
        // gives 3.
        int related = relatedAccounts(player.getAddress().getHostName());

        // The map must hold all four keys, because each value is unboxed to int; a flag counts as
        // set only when it equals 1.
        Map<String, Integer> alt = RestConnector.detect(player.getName());

        boolean possibleAlt = alt.get("possible_alt") == 1;
        boolean confirmedAlt = alt.get("confirmed_alt") == 1;
        int occurrences = alt.get("occurrences");
        int confirmedOccurrences = alt.get("confirmed_occurrences");

        // When show_possible_alts is off, only a confirmed remote flag or the local count can
        // trigger an alert.
        if (!plugin.getConfig().getBoolean("antialt.show_possible_alts")) possibleAlt = false;

        // The comparison is strict: with alt_threshold 2, a count of 2 passes and 3 triggers.
        if (related > plugin.getConfig().getInt("antialt.alt_threshold") || confirmedAlt || possibleAlt) {

            // Sends the configured key as well only when api_enabled is true.
            if (plugin.getConfig().getBoolean("antialt.api_enabled")) {
                RestConnector.report(player, getUniqueId(), plugin.getConfig().getString("antialt.key"));
            } else {
                RestConnector.report(player, getUniqueId());
            }

            for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                // getPlayerStatus defaults staff never seen to on, so they receive alerts until
                // they toggle off.
                if (p.hasPermission("antialt.messages") && PlayerStatus.getPlayerStatus(p)) {
                    // Alerts raised only by the local count or a possible flag say "Possible Alt
                    // Detected". The hover always shows the remote occurrence counts, even when
                    // the trigger was local.
                    TextComponent message = new TextComponent(confirmedAlt ? "[AntiAlt] Alt Detected" : "[AntiAlt] Possible Alt Detected");
                    TextComponent hover = new TextComponent(" [Hover for details]");
                    message.setColor(ChatColor.RED);
                    hover.setColor(ChatColor.GRAY);
                    hover.setHoverEvent(new HoverEvent(
                            HoverEvent.Action.SHOW_TEXT,
                            new ComponentBuilder("The user " + player.getName() + " has been flagged " + occurrences + " times as an alt on other servers. They have been flagged " + confirmedOccurrences + " times by trusted servers.").create()
                    ));
                    message.addExtra(hover);
                    p.spigot().sendMessage(message);
                }
            }
        }
    }

    /**
     * COUNT always yields exactly one row, so next() positions on it even for an unseen address,
     * giving 0. Any SQL error also returns 0, so a failed lookup never triggers an alert on its
     * own.
     */
    public int relatedAccounts(String ip) {
        String sql =
                "SELECT COUNT(username) AS cnt " +
                "FROM log " +
                "WHERE ip = ?";

        try {
            PreparedStatement ps = conn.prepareStatement(sql);

            ps.setString(1, ip);
            ResultSet alts = ps.executeQuery();
            alts.next();
            int count = alts.getInt("cnt");
            alts.close();
            ps.close();
            return count;
        } catch (SQLException e) {
            plugin.getLogger().warning("Unable to fetch related accounts: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Reads the marker row's ip column, which holds the UUID. Returns null if the row is missing
     * or the query fails.
     */
    public String getUniqueId() {
        String uid = null;
        String sql =
                "SELECT ip " +
                "FROM log " +
                "WHERE username='-'";

        try {
            Statement statement = conn.createStatement();
            ResultSet result = statement.executeQuery(sql);
            if (result.next()) {
                uid = result.getString("ip");
            } else {
                plugin.getLogger().warning("No results");
                result.close();
                statement.close();
                return null;
            }
            result.close();
            statement.close();
            return uid;
        } catch (SQLException e) {
            e.printStackTrace();
            plugin.getLogger().warning("Unable to get row(s): " + e.getMessage());
        }
        return null;
    }

    /**
     * The NOT EXISTS guard stops repeated joins with the same name and address from adding rows.
     * The same name from a new address does add a row, and so raises that address's count.
     */
    public void log(String username, String ip) {
        String sql =
                "INSERT INTO log (username, ip) " +
                "SELECT ?, ? " +
                "WHERE NOT EXISTS (" +
                "SELECT 1 " +
                "FROM log " +
                "WHERE username = ? AND ip = ?" +
                ")";

        try {
            PreparedStatement pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, username);
            pstmt.setString(2, ip);
            pstmt.setString(3, username);
            pstmt.setString(4, ip);

            pstmt.executeUpdate();
            pstmt.close();
            plugin.getLogger().info("Logged Player");
        } catch (SQLException e) {
            plugin.getLogger().warning("Unable to insert row: " + e.getMessage());
        }
    }
}
