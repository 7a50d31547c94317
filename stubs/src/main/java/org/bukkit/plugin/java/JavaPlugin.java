// Stand-in for the server API (org.bukkit): the base of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
    private Server server;
    private URLClassLoader loader;
    private Map<String, PluginCommand> commands;
    private Logger logger;
    private File configFile;
    private FileConfiguration config;

    /** Called by the stand-in server once it has created the plug-in, before onEnable. */
    public void init(Server server, String name, URLClassLoader loader, Map<String, PluginCommand> commands) {
        this.server = server;
        this.loader = loader;
        this.commands = commands;
        this.logger = Logger.getLogger(name);
        this.configFile = new File(new File("plugins", name), "config.yml");
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Copies the jar's config.yml to plugins/NAME/config.yml unless that file is there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        configFile.getParentFile().mkdirs();
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            logger.warning("Could not save config.yml: " + e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration(configFile);
        }
        return config;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
