// Stand-in for the server API (org.bukkit): whoever runs a command; each message prints as a line
// that starts with the sender's name, colour codes removed.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.Collection;

import net.md_5.bungee.api.ChatColor;

public class CommandSender {
    private final String name;
    private final Collection<String> permissions;
    protected final PrintStream out;

    public CommandSender(String name, Collection<String> permissions, PrintStream out) {
        this.name = name;
        this.permissions = permissions;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public void sendMessage(String message) {
        out.println(name + ": " + ChatColor.stripColor(message));
    }
}
