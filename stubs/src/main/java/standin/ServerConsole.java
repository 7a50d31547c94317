// Stand-in for the game server program, not the real one: loads one plug-in jar, enables it, plays
// console lines against it (join, cmd, tab, stop), then disables it.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ServerConsole {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        run(Path.of(args[0]), new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    /** The plug-in is a jar, or a folder of classes and resources. */
    public static void run(Path plugin, BufferedReader in, PrintStream out) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {plugin.toUri().toURL()}, ServerConsole.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream yml = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(yml);
        }
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(name -> commands.put((String) name, new PluginCommand((String) name)));

        Server server = new Server();
        Bukkit.setServer(server);
        JavaPlugin main = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        main.init(server, (String) description.get("name"), loader, commands);
        main.onEnable();

        Map<String, CommandSender> senders = new HashMap<>();
        // This console holds no permission, while a real server's console passes every permission
        // check.
        senders.put("console", new CommandSender("console", List.of(), out));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            // a trailing space on a tab line is an empty last argument, as on a server
            String[] words = line.split(" ", line.startsWith("tab ") ? -1 : 0);
            try {
                if (words[0].equals("join") && words.length >= 3) {
                    Player player = new Player(words[1], new InetSocketAddress(InetAddress.getByName(words[2]), 25565),
                            List.of(words).subList(3, words.length), out);
                    senders.put(player.getName(), player);
                    server.getOnlinePlayers().add(player);
                    server.getPluginManager().callEvent(new PlayerJoinEvent(player));
                } else if ((words[0].equals("cmd") || words[0].equals("tab")) && words.length >= 3) {
                    CommandSender sender = senders.get(words[1]);
                    PluginCommand command = commands.get(words[2]);
                    String[] args = Arrays.copyOfRange(words, 3, words.length);
                    if (sender == null || command == null) {
                        out.println("No such player or command: " + line);
                    } else if (words[0].equals("cmd")) {
                        command.execute(sender, words[2], args);
                    } else {
                        out.println(words[1] + " tab: " + String.join(" ", command.tabComplete(sender, words[2], args)));
                    }
                } else if (!line.isBlank()) {
                    out.println("Lines: join NAME ADDRESS [PERMISSION...], cmd NAME COMMAND [ARGS...], tab NAME COMMAND [ARGS...], stop");
                }
            } catch (Exception e) {
                // Unlike a real server, a failing command only prints a stack trace here and the
                // loop goes on; the sender gets no error message.
                e.printStackTrace();
            }
        }
        main.onDisable();
    }
}
