// Stand-in for a Bukkit server's console, not the real server: loads one plug-in jar and turns typed lines into events.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConsoleServer {

    private ConsoleServer() { }

    /** Usage: java -jar bukkit-standin.jar PLUGIN.jar; the data folder is plugins/NAME/ under the working directory. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s %3$s] %5$s%6$s%n");
        Server server = new Server();
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, ConsoleServer.class.getClassLoader());
        JavaPlugin plugin = server.load(loader, new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                run(server, line.strip());
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        plugin.setEnabled(false);
    }

    private static void run(Server server, String line) {
        if (line.isEmpty()) return;
        String[] words = line.split(" ");
        PluginManager events = server.getPluginManager();
        switch (words[0]) {
            case "join" -> {
                Player player = server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                PlayerCommandSendEvent sent = events.callEvent(new PlayerCommandSendEvent(player, new ArrayList<>(server.getCommandNames())));
                System.out.println("commands sent to " + player.getName() + ": " + String.join(" ", sent.getCommands()));
            }
            case "quit" -> {
                events.callEvent(new PlayerQuitEvent(player(server, words[1])));
                server.quit(words[1]);
            }
            case "brand" -> server.getMessenger().dispatchIncomingMessage(player(server, words[1]), "minecraft:brand",
                    after(line, 2).getBytes(StandardCharsets.UTF_8));
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()));
                if (words.length > 3) item.getItemMeta().setDisplayName(ChatColor.translateAlternateColorCodes('&', after(line, 3)));
                player(server, words[1]).getInventory().setItemInMainHand(item);
            }
            case "click" -> {
                Player player = player(server, words[1]);
                report(events.callEvent(new InventoryClickEvent(new InventoryView(player, after(line, 2)), player.getInventory().getItemInMainHand(), null)));
            }
            case "anvil" -> {
                Player player = player(server, words[1]);
                ItemStack result = new ItemStack(player.getInventory().getItemInMainHand().getType());
                result.getItemMeta().setDisplayName(after(line, 2));
                ItemStack kept = events.callEvent(new PrepareAnvilEvent(new InventoryView(player, "Repair & Name"),
                        new AnvilInventory(after(line, 2)), result)).getResult();
                System.out.println("anvil result: " + (kept == null ? "none" : kept.getType() + " named " + kept.getItemMeta().getDisplayName()));
            }
            case "use" -> {
                Player player = player(server, words[1]);
                ItemStack held = player.getInventory().getItemInMainHand();
                report(events.callEvent(new PlayerInteractEvent(player, held.getType().isAir() ? null : held)));
            }
            case "craft" -> report(events.callEvent(new CraftItemEvent(new InventoryView(player(server, words[1]), "Crafting"),
                    new ItemStack(Material.valueOf(words[2].toUpperCase())))));
            default -> {
                if (!words[0].endsWith(":")) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                    return;
                }
                Player player = player(server, words[0].substring(0, words[0].length() - 1));
                String text = after(line, 1);
                if (text.startsWith("/")) {
                    PlayerCommandPreprocessEvent command = events.callEvent(new PlayerCommandPreprocessEvent(player, text));
                    if (!command.isCancelled()) server.dispatchCommand(player, command.getMessage().substring(1));
                    else report(command);
                } else {
                    // A real server usually fires this chat event off the main thread; here it
                    // runs on the thread reading the console.
                    AsyncPlayerChatEvent chat = events.callEvent(new AsyncPlayerChatEvent(player, text));
                    if (!chat.isCancelled()) System.out.println("<" + player.getName() + "> " + chat.getMessage());
                    else report(chat);
                }
            }
        }
    }

    /** The online player of that name, else an error. */
    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
        return player;
    }

    /** The line less its first count words. */
    private static String after(String line, int count) {
        String[] parts = line.split(" ", count + 1);
        return parts.length > count ? parts[count] : "";
    }

    private static void report(Event event) {
        System.out.println("(" + event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled)" : " went through)"));
    }
}
