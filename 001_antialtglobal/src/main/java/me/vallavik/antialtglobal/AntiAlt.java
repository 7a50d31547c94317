/*
 * Plugin entry point that opens the SQLite file logs.db on enable and closes it on disable; if
 * connecting fails, it logs a warning and disables itself.
 */
package me.vallavik.antialtglobal;

import java.sql.Connection;
import java.sql.SQLException;

import me.vallavik.antialtglobal.db.Database;

import org.bukkit.plugin.java.JavaPlugin;

public class AntiAlt extends JavaPlugin {
	
	/**
	 * Shared with other classes through static access; stays null until onEnable connects, and
	 * stays null if connecting fails.
	 */
	public static Connection conn;
	
	public void initializeDatabase () {
		try {
			Database.createNewDatabase("logs.db");
		} catch (SQLException e) {}
		try {
			conn = Database.getConnection("logs.db");
		} catch (SQLException exception) {
			this.getLogger().warning("Error: Could not connect to database, Disabling the plugin. Debug Info: " + exception);
			this.getServer().getPluginManager().disablePlugin(this);
		}
	}
	
	@Override
	public void onEnable () {
		initializeDatabase();
	}
	
	@Override
	public void onDisable () {
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {}
	}

}
