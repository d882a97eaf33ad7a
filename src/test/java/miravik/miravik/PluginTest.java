/*
 * Base class for the plug-in tests. Before each test it creates a new Server and a new temporary
 * plugins folder, so no files, players or command records carry over between tests. Its helpers
 * fire events and return them, so a test can read their cancellation or result.
 */
package miravik.miravik;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Enables the plug-in as the stand-in console does: from plugin.yml, in a fresh plugins folder. */
abstract class PluginTest {

    /**
     * JUnit makes a new folder for each test, and the plug-in writes its files under it in a
     * folder named after the plug-in.
     */
    @TempDir
    File plugins;
    Server server;
    MiravikPlugin plugin;

    @BeforeEach
    void enable() throws Exception {
        // The Server constructor sets itself as Bukkit's server, so the plug-in's static Bukkit
        // calls reach this instance.
        server = new Server();
        plugin = (MiravikPlugin) server.load(getClass().getClassLoader(), plugins);
    }

    /** Replaces text in one of the plug-in's files and runs /miravik reload from the console. */
    void editAndReload(String file, String from, String to) throws IOException {
        Path path = new File(plugin.getDataFolder(), file).toPath();
        // If from is not found, the file is left as it was and the reload changes nothing, so the
        // test's next assertion fails.
        Files.writeString(path, Files.readString(path).replace(from, to));
        // The reload makes listeners that keep settings in fields read the edited file.
        server.dispatchCommand(server.getConsoleSender(), "miravik reload");
    }

    AsyncPlayerChatEvent chat(Player player, String text) {
        return server.getPluginManager().callEvent(new AsyncPlayerChatEvent(player, text));
    }

    PlayerCommandPreprocessEvent command(Player player, String text) {
        return server.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(player, text));
    }

    static ItemStack item(Material type, String displayName) {
        ItemStack item = new ItemStack(type);
        item.getItemMeta().setDisplayName(displayName);
        return item;
    }
}
