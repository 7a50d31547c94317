// Stand-in for the server API (org.bukkit).
package org.bukkit.event;

public interface Listener {
}
