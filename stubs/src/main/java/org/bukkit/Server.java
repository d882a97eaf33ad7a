// Stand-in for the Bukkit API, not the real server: a server that loads a plug-in from its plugin.yml, keeps the online players and runs commands.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** The server's own commands, sent to a joining player with the plug-ins' commands. */
    private static final List<String> SERVER_COMMANDS = List.of("help", "list", "me", "msg", "tell", "w", "pl", "plugins", "ver", "version");

    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    /** Every command line the server ran itself, that is, every one no plug-in owns. */
    public final List<String> ran = new ArrayList<>();

    public Server() { Bukkit.setServer(this); }

    /** Reads plugin.yml through the loader, creates its main class and enables it in pluginsFolder/NAME. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = loader.loadClass((String) description.get("main")).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, info) -> commands.put(label.toLowerCase(),
                new Command(label, info == null ? "/" + label : String.valueOf(info.getOrDefault("usage", "/" + label)), plugin)));
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public List<String> getCommandNames() {
        List<String> names = new ArrayList<>(SERVER_COMMANDS);
        names.addAll(commands.keySet());
        return names;
    }

    public Player join(String name, String... permissions) {
        Player player = new Player(name, permissions);
        players.put(name, player);
        return player;
    }

    public Player quit(String name) { return players.remove(name); }

    public Player getPlayer(String name) { return players.get(name); }

    public Collection<Player> getOnlinePlayers() { return players.values(); }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public PluginManager getPluginManager() { return pluginManager; }

    public Messenger getMessenger() { return messenger; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }

    /** Every online player receives the message; it is printed once. */
    public int broadcastMessage(String message) {
        players.values().forEach(player -> player.messages.add(message));
        System.out.println("[broadcast] " + ChatColor.stripColor(message));
        return players.size();
    }

    /** A plug-in's command goes to its onCommand, which prints the usage on false; the server runs any other. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            ran.add(commandLine);
            System.out.println("server ran \"" + commandLine + "\" for " + sender.getName());
        } else if (!command.getPlugin().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        }
        return true;
    }
}
