// Stand-in for the server API (org.bukkit): only what the plug-in calls. Not the real server.
package org.bukkit;

public final class Bukkit {
    private static Server server;

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server running) {
        server = running;
    }
}
