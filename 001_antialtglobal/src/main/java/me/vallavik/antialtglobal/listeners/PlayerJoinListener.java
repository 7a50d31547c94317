/*
 * On each player join, counts the logged entries for the player's host name, then records the name
 * and host pair. Both queries use AntiAlt's static connection, so they need a successful onEnable
 * first. The constructor registers the listener, so constructing one is enough.
 */
package me.vallavik.antialtglobal.listeners;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.vallavik.antialtglobal.AntiAlt;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

	public AntiAlt plugin;
	
	public PlayerJoinListener (AntiAlt plugin) {
		this.plugin = plugin;
		this.plugin.getServer().getPluginManager().registerEvents(this, this.plugin);
	}
	
	@EventHandler
	public void PlayerJoined(PlayerJoinEvent e) {
		Player player = e.getPlayer();
		
		relatedAccounts(player.getAddress().getHostName());
		log(player.getName(), player.getAddress().getHostName());
	}
	
	public int relatedAccounts (String ip) {
		String sql = "SELECT COUNT(username) AS cnt FROM log WHERE ip = ?";
		
		try {
			PreparedStatement pstmt = AntiAlt.conn.prepareStatement(sql);
			pstmt.setString(1, ip);
			ResultSet alts = pstmt.executeQuery();
			// COUNT always yields exactly one row, so next() needs no check; an unseen host gives
			// 0.
			alts.next();
			int cnt = alts.getInt("cnt");
			pstmt.close();
			
			return cnt;
		} catch (SQLException e) {
			plugin.getLogger().warning("Unable to get row(s)!");
			return 0;
		}
	}
	
	public void log (String username, String ip) {
		// Inserts only when that exact username and ip pair is absent, so repeat joins add no
		// duplicates; the pair is bound twice, at positions 1–2 and 3–4.
		String sql = "INSERT INTO log (username, ip) SELECT ?, ? WHERE NOT EXISTS (" + 
				 " SELECT * FROM log WHERE username = ? AND ip = ?) LIMIT 1;";
		
		try {
			PreparedStatement pstmt = AntiAlt.conn.prepareStatement(sql);
			pstmt.setString(1, username);
			pstmt.setString(2, ip);
			pstmt.setString(3, username);
			pstmt.setString(4, ip);
			
			pstmt.executeUpdate();
			pstmt.close();
			
		} catch (SQLException e) {
			plugin.getLogger().warning("Unable to insert row!");
		}
	}
}
