/*
 * Subcommand that switches a player's alert messages, stored in PlayerStatus. "on" or "off", in
 * any case, sets the flag directly, and any other word is reported as an unknown state without
 * changing anything. No argument flips the current value. It always returns true, so the caller
 * never falls back to a usage message.
 */
package me.vallavik.antialtglobal.commands;

import java.util.ArrayList;
import java.util.List;

import me.vallavik.antialtglobal.PlayerStatus;
import me.vallavik.antialtglobal.command.Command;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public class CToggle extends Command {

    public CToggle() {
        super("antialt.toggle");
    }

    @Override
    public boolean onCommand(Player sender, String[] args) {
        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("on")) {
                PlayerStatus.setPlayerStatus(sender, true);
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&dMessages have been turned on"));
            } else if (args[0].equalsIgnoreCase("off")) {
                PlayerStatus.setPlayerStatus(sender, false);
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&dMessages have been turned off"));
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cUnknown state: &d" + args[0]));
            }
        } else {
            // togglePlayerStatus hands back the new value. A player never seen defaults to true,
            // so their first bare toggle turns messages off.
            boolean status = PlayerStatus.togglePlayerStatus(sender);
            String message = status ? "&dMessages have been turned on" : "&dMessages have been turned off";
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(Player sender, String[] args) {
        List<String> options = new ArrayList<>();
        // Offers on and off only when args has exactly two entries; otherwise the list is empty.
        if (args.length == 2) {
            options.add("on");
            options.add("off");
        }
        return options;
    }
}
