/*
 * Non-players and unpermitted subcommands get an empty list; a single argument is matched as a
 * prefix against CommandRegistry's names, and longer input is left to the named subcommand's own
 * completion.
 */
package me.vallavik.antialtglobal.listeners;

import java.util.ArrayList;
import java.util.List;

import me.vallavik.antialtglobal.command.CommandRegistry;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Tab completer of /antialt: first the subcommand names the player may use, then that
 * subcommand's own suggestions, given all the arguments as typed.
 */
public class TabCompleteListener implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (!(sender instanceof Player)) {
            return options;
        }
        Player player = (Player) sender;
        if (args.length == 1) {
            for (String name : CommandRegistry.getCommandNames()) {
                // An empty first argument matches every name, so "/antialt " lists all permitted
                // subcommands; the match is case-sensitive.
                if (name.startsWith(args[0]) && CommandRegistry.hasPermission(name, player)) {
                    options.add(name);
                }
            }
        } else if (args.length > 1 && CommandRegistry.hasPermission(args[0], player)) {
            // Unlike the executor's call, args still begins with the subcommand name here, so
            // index 1 holds the subcommand's first argument.
            options = CommandRegistry.tabCompleteCommand(args[0], player, args);
        }
        return options;
    }
}
