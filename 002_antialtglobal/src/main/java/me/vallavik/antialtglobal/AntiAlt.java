/*
 * Main plugin class. On enable it builds the join listener, which opens the shared SQLite
 * connection to logs.db and registers for events. It stores itself in the static aa so commands
 * can reach that connection through AntiAlt.aa.pjl.conn. It then writes the default config, makes
 * sure the log table exists, and seeds one marker row whose username is '-' and whose ip column
 * holds a random UUID identifying this server. Finally it wires up the antialt command, its tab
 * completer and the subcommands; the connection is closed on disable.
 */
package me.vallavik.antialtglobal;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import me.vallavik.antialtglobal.command.AntiAltCommand;
import me.vallavik.antialtglobal.command.CommandRegistry;
import me.vallavik.antialtglobal.commands.CClearDatabase;
import me.vallavik.antialtglobal.commands.CToggle;
import me.vallavik.antialtglobal.db.Database;
import me.vallavik.antialtglobal.listeners.PlayerJoinListener;
import me.vallavik.antialtglobal.listeners.TabCompleteListener;

import org.bukkit.plugin.java.JavaPlugin;

public class AntiAlt extends JavaPlugin {

    public PlayerJoinListener pjl;
    public static AntiAlt aa;


    /**
     * Opening and closing a connection lets SQLite create logs.db if it is missing. The log table
     * has only username and ip text columns with no key, so uniqueness is left to the inserts.
     */
    public void initializeDatabase() {
        try {
            Database.createNewDatabase("logs.db");
        } catch (SQLException e) {
            // ignored; table creation below reports its own failures
        }

        String sql =
                "CREATE TABLE IF NOT EXISTS log (" +
                "username TEXT NOT NULL, " +
                "ip TEXT NOT NULL" +
                ")";

        try {
            Statement statement = pjl.conn.createStatement();
            statement.execute(sql);
            statement.close();

        } catch (SQLException e) {
            getLogger().warning("Unable to generate UID: "+e.getMessage());
        }
    }

    /**
     * Inserts the marker row only when no row with username '-' exists. The UUID is therefore made
     * once and reused on later enables for as long as the row survives; CClearDatabase keeps it by
     * excluding '-'.
     */
    public void generateUniqueID() {
        String uid = UUID.randomUUID().toString();
        String sql =
                "INSERT INTO log (username, ip) " +
                "SELECT '-', ? " +
                "WHERE NOT EXISTS (" +
                "SELECT 1 " +
                "FROM log " +
                "WHERE username = '-'" +
                ")";

        try {
            PreparedStatement statement = pjl.conn.prepareStatement(sql);
            statement.setString(1, uid);
            statement.executeUpdate();
            statement.close();
        } catch (SQLException e) {
            getLogger().warning("Unable to generate UID: " + e.getMessage());
        }
    }

    public void registerSubCommands() {
        CommandRegistry.registerCommand("toggle", new CToggle());
        CommandRegistry.registerCommand("cleardb", new CClearDatabase());
    }

    @Override
    public void onEnable() {
        // Must come first, since its constructor opens conn and both database steps below
        // dereference pjl.conn.
        pjl = new PlayerJoinListener(this);
        // Set before the subcommands are registered, because they reach the connection through
        // this static field.
        aa = this;
        saveDefaultConfig();
        initializeDatabase();
        generateUniqueID();
        // getCommand only finds commands declared in the plugin description, so antialt must be
        // listed there.
        getCommand("antialt").setExecutor(new AntiAltCommand());
        getCommand("antialt").setTabCompleter(new TabCompleteListener());
        registerSubCommands();
    }

    @Override
    public void onDisable() {
        try {
            // Closes the one connection shared by the listener, commands and startup code; no
            // queries work after this.
            pjl.conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
