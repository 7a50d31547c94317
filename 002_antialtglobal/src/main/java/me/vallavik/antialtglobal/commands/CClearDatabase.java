/*
 * Subcommand that empties the local log after a confirmation step. Without arguments it only
 * prints a prompt. With "confirm" as the first argument, in any case, it deletes every row except
 * the '-' marker, so the server's UUID survives. Any other first argument does nothing, and it
 * always returns true.
 */
package me.vallavik.antialtglobal.commands;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.vallavik.antialtglobal.AntiAlt;
import me.vallavik.antialtglobal.PlayerStatus;
import me.vallavik.antialtglobal.command.Command;
import me.vallavik.antialtglobal.db.Database;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class CClearDatabase extends Command {

    public CClearDatabase() {
        super("antialt.cleardb");
    }

    @Override
    public boolean onCommand(Player sender, String[] args) {
        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("confirm")) {
                PlayerStatus.setPlayerStatus(sender, true);
                try {
                    // Database.query returns the executeUpdate count, so three logged name and
                    // address pairs report "3 row(s) affected".
                    int rows = Database.query(AntiAlt.aa.pjl.conn, "DELETE FROM log WHERE username != '-'");
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cDatabase cleared. " + rows + " row(s) affected."));
                } catch (SQLException e) {
                    // On failure the sender sees only the short message; the stack trace goes to
                    // the console.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cUnable to clear database."));
                    e.printStackTrace();
                }
            }
        } else {
            String message = "&cAre you sure you want to clear the local alts database? Type &7/antialt cleardb confirm &cto complete this action.";
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(Player sender, String[] args) {
        List<String> options = new ArrayList<>();
        // Suggests "confirm" only when args has exactly two entries. Every other length gets an
        // empty list, not null.
        if (args.length == 2) {
            options.add("confirm");
        }
        return options;
    }
}
