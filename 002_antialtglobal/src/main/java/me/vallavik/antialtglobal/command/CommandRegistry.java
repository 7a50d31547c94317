/*
 * Maps subcommand names to Command instances in a static map filled by
 * AntiAlt.registerSubCommands. Lookups for execution, permission and tab completion share the same
 * name key, and an unknown name yields false or null instead of an error.
 */
package me.vallavik.antialtglobal.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.Player;

public class CommandRegistry {
    public static HashMap<String, Command> registry = new HashMap<>();

    /**
     * Registering an existing name replaces the earlier instance.
     */
    public static void registerCommand(String command, Command instance) {
        registry.put(command, instance);
    }

    public static boolean executeCommand(String command, Player commandSender, String[] args) {
        if (registry.containsKey(command)) {
            return registry.get(command).onCommand(commandSender, args);
        }
        return false;
    }

    public static boolean commandExists(String command) {
        return registry.containsKey(command);
    }

    /**
     * Checks the node stored in the command's permission field; an unregistered name is always
     * denied.
     */
    public static boolean hasPermission(String command, Player player) {
        if (registry.containsKey(command)) {
            return player.hasPermission(registry.get(command).permission);
        }
        return false;
    }

    public static List<String> tabCompleteCommand(String command, Player commandSender, String[] args) {
        if (registry.containsKey(command)) {
            return registry.get(command).onTabComplete(commandSender, args);
        }
        return null;
    }

    /**
     * Returns a fresh copy, so callers may change the list freely; its order follows the HashMap
     * and is not fixed.
     */
    public static List<String> getCommandNames() {
        return new ArrayList<String>(registry.keySet());
    }
}
