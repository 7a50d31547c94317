/*
 * Base for subcommands. It carries the permission node that CommandRegistry checks, and its
 * handlers return false and null unless a subclass overrides them.
 */
package me.vallavik.antialtglobal.command;

import java.util.List;

import org.bukkit.entity.Player;

public class Command {
    public String permission;

    public Command(String perm) {
        this.permission = perm;
    }

    public boolean onCommand(Player commandSender, String[] args) {
        return false;
    }

    public List<String> onTabComplete(Player sender, String[] args) {
        return null;
    }
}
