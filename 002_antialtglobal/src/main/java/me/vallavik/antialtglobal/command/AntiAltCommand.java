/*
 * Checks a /antialt call in a fixed order (the sender is a player, a subcommand is named, the
 * registry knows it, the player may use it) and hands the remaining arguments to CommandRegistry;
 * the first failed check picks the single message.
 */
package me.vallavik.antialtglobal.command;

import java.util.Arrays;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of /antialt. Runs the named subcommand with the arguments after its name; every refusal
 * is answered with one line and runs nothing.
 */
public class AntiAltCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        String message;
        if (!(sender instanceof Player)) {
            message = "&cOnly players can use this command.";
        } else if (args.length == 0) {
            message = "&cUsage: &7/antialt <toggle [on|off] | cleardb [confirm]>";
        } else if (!CommandRegistry.commandExists(args[0])) {
            message = "&cUnknown subcommand: &d" + args[0];
        } else if (!CommandRegistry.hasPermission(args[0], (Player) sender)) {
            message = "&cYou do not have permission to do that.";
        } else {
            // Drops the subcommand name, so "/antialt toggle off" passes {"off"}, and returns the
            // registry's answer as this command's result.
            return CommandRegistry.executeCommand(args[0], (Player) sender, Arrays.copyOfRange(args, 1, args.length));
        }
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        // Refusals return true, so Bukkit adds no usage text of its own.
        return true;
    }
}
