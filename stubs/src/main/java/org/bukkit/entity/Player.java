// Stand-in for the server API (org.bukkit): an online player.
package org.bukkit.entity;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final InetSocketAddress address;

    public Player(String name, InetSocketAddress address, Collection<String> permissions, PrintStream out) {
        super(name, permissions, out);
        this.address = address;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        /** Prints the component's text, then the text of each hover in it and its extras. */
        public void sendMessage(BaseComponent component) {
            // Unlike Spigot, nothing goes to a client: hovers are printed inline, colours are
            // stripped and click events are dropped.
            StringBuilder line = new StringBuilder(getName() + ": " + ChatColor.stripColor(component.toPlainText()));
            List<BaseComponent> parts = new ArrayList<>(List.of(component));
            if (component.getExtra() != null) {
                parts.addAll(component.getExtra());
            }
            for (BaseComponent part : parts) {
                if (part.getHoverEvent() != null) {
                    for (Content content : part.getHoverEvent().getContents()) {
                        // Only Text hovers work here; Spigot also has Item and Entity hover
                        // contents.
                        Object hover = ((Text) content).getValue();
                        line.append(" | ").append(hover instanceof BaseComponent[] ? BaseComponent.toPlainText((BaseComponent[]) hover) : hover);
                    }
                }
            }
            out.println(line);
        }
    }
}
