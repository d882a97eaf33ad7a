// Stand-in for the Bukkit API, not the real server: the static entry to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() { }

    /**
     * Each new Server replaces the last one here, unlike Bukkit, which throws when a server is
     * already set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) { return server.dispatchCommand(sender, commandLine); }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static String getBukkitVersion() { return server.getBukkitVersion(); }
}
