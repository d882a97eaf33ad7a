/*
 * Sets up the plugin and handles its two commands. On enable it copies config.yml, lang.yml,
 * discord.yml and blocked-items.yml into the data folder when they are missing, loads them, builds
 * six reloadable listeners plus a CraftingListener and registers them all with Bukkit. Listeners
 * get this instance and read the shared configs through its getters, so the files must be loaded
 * before any listener is built. Payloads on the brand channel are filtered and stored per player
 * UUID in clientBrands. /miravik reloads every file and then each kept listener; /clearchat pushes
 * blank lines to online players and broadcasts who cleared the chat.
 */
package miravik.miravik;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

import miravik.miravik.listeners.AnvilListener;
import miravik.miravik.listeners.AuctionGuardListener;
import miravik.miravik.listeners.BlockedItemsListener;
import miravik.miravik.listeners.ChatListener;
import miravik.miravik.listeners.CraftingListener;
import miravik.miravik.listeners.SpamListener;
import miravik.miravik.listeners.TabCompleteListener;

/**
 * Main plugin class. It loads the config files, registers the listeners, records each player's
 * client brand from the brand channel, and handles the /miravik and /clearchat commands.
 */
public class MiravikPlugin extends JavaPlugin implements PluginMessageListener {

    /**
     * Set at the start of onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static MiravikPlugin instance;

    /**
     * Listeners are kept in fields so the reload command can call reloadConfig on each one;
     * CraftingListener is created inline and not kept, so it is not reloaded.
     */
    private ChatListener chatListener;
    private AnvilListener anvilListener;
    private BlockedItemsListener blockedItemsListener;
    private AuctionGuardListener auctionGuardListener;
    private SpamListener spamListener;
    private TabCompleteListener tabCompleteListener;

    /**
     * Each extra YAML file keeps its File handle and its parsed configuration; the create methods
     * replace both, so after a reload the getters return new objects.
     */
    private FileConfiguration langConfig;
    private File langFile;

    private FileConfiguration discordConfig;
    private File discordFile;

    private FileConfiguration blockedItemsConfig;
    private File blockedItemsFile;

    // Stores the client brands of players (e.g., vanilla, fabric, lunar)
    public final Map<UUID, String> clientBrands = new HashMap<>();

    /**
     * Order matters here: the config files are loaded before the listeners are built, because
     * constructors such as AuctionGuardListener's call reloadConfig, which reads
     * plugin.getConfig() right away.
     */
    @Override
    public void onEnable() {
        // Assigned before anything else so getInstance already returns this plugin while the
        // listeners below are built.
        instance = this; 

        // 1. Setup Configuration Files
        saveDefaultConfig();
        createLangConfig();
        createDiscordConfig();
        createBlockedItemsConfig();

        // 2. Initialize Listeners and Pass the Main Class
        this.chatListener = new ChatListener(this);
        this.anvilListener = new AnvilListener(this);
        this.blockedItemsListener = new BlockedItemsListener(this);
        this.auctionGuardListener = new AuctionGuardListener(this);
        this.spamListener = new SpamListener(this);
        this.tabCompleteListener = new TabCompleteListener(this);

        // 3. Register Events
        getServer().getPluginManager().registerEvents(chatListener, this);
        getServer().getPluginManager().registerEvents(anvilListener, this);
        getServer().getPluginManager().registerEvents(new CraftingListener(this), this);
        getServer().getPluginManager().registerEvents(blockedItemsListener, this);
        getServer().getPluginManager().registerEvents(auctionGuardListener, this);
        getServer().getPluginManager().registerEvents(spamListener, this);
        getServer().getPluginManager().registerEvents(tabCompleteListener, this); 

        // 4. Register Plugin Messaging Channel for Client Brands
        getServer().getMessenger().registerIncomingPluginChannel(this, "minecraft:brand", this);

        // Printed only after all listeners and the brand channel are registered.
        printStartupLogo();
    }
    @Override
    public void onDisable() {
        getLogger().info("Miravik disabled.");
    }

    /**
     * Each banner line starts with a section-sign color code held in c, w, gr or r, and the lines
     * made of r alone print as blank spacers.
     */
    private void printStartupLogo() {
        ConsoleCommandSender console = Bukkit.getConsoleSender();
        String c = "§b";  
        String w = "§f";  
        String gr = "§a"; 
        String r = "§r";  

        console.sendMessage(r + "");
        console.sendMessage(c + "  _    _       _               _           ");
        console.sendMessage(c + " | |  | |     (_)             | |          ");
        console.sendMessage(c + " | |  | |_ __  _  ___ ___   __| | ___ _ __ ");
        console.sendMessage(c + " | |  | | '_ \\| |/ __/ _ \\ / _` |/ _ \\ '__|");
        console.sendMessage(c + " | |__| | | | | | (_| (_) | (_| |  __/ |   ");
        console.sendMessage(c + "  \\____/|_| |_|_|\\___\\___/ \\__,_|\\___|_|   ");
        console.sendMessage(r + "");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Chat & Swear Filter");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Blocked Items System");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Auction Guard");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Discord Reporting");
        console.sendMessage(w + "    " + gr + "✔ " + w + "Anti-Spam & Tab Blocker");
        console.sendMessage(r + "");
        console.sendMessage(c + "    Running Miravik v1.1 " + w + "by Example Author");
        console.sendMessage(r + "");
    }

    // --- LANGUAGE CONFIGURATION ---
    public void createLangConfig() {
        // The bundled lang.yml is copied only when no file exists, so edits made on disk are kept,
        // and then the file on disk is parsed.
        langFile = new File(getDataFolder(), "lang.yml");
        if (!langFile.exists()) { saveResource("lang.yml", false); }
        langConfig = YamlConfiguration.loadConfiguration(langFile);
    }
    public FileConfiguration getLangConfig() { return langConfig; }

    // --- DISCORD CONFIGURATION ---
    public void createDiscordConfig() {
        // Same copy-if-missing-then-parse steps as the lang file; it runs again on reload, so
        // edits to discord.yml take effect.
        discordFile = new File(getDataFolder(), "discord.yml");
        if (!discordFile.exists()) { saveResource("discord.yml", false); }
        discordConfig = YamlConfiguration.loadConfiguration(discordFile);
    }
    public FileConfiguration getDiscordConfig() { return discordConfig; }

    // --- BLOCKEDITEMS CONFIGURATION ---
    public void createBlockedItemsConfig() {
        // Same copy-if-missing-then-parse steps, for blocked-items.yml.
        blockedItemsFile = new File(getDataFolder(), "blocked-items.yml");
        if (!blockedItemsFile.exists()) { saveResource("blocked-items.yml", false); }
        blockedItemsConfig = YamlConfiguration.loadConfiguration(blockedItemsFile);
    }
    public FileConfiguration getBlockedItemsConfig() { return blockedItemsConfig; }

    // --- CLIENT BRAND LISTENER ---
    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // The payload is decoded as UTF-8 and then filtered, so only letters, digits, underscores
        // and hyphens remain; for example "fabric 1.0" is stored as "fabric10".
        if (channel.equals("minecraft:brand")) {
            String brand = new String(message, StandardCharsets.UTF_8);
            // Keep only letters, digits, underscores and hyphens in the brand name
            brand = brand.replaceAll("[^a-zA-Z0-9_\\-]", "");
            // Keyed by UUID, so a later brand message from the same player replaces the earlier
            // entry.
            clientBrands.put(player.getUniqueId(), brand);
        }
    }
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Command names are compared case-insensitively. Returning true tells Bukkit the command
        // was handled, which is why a permission denial also returns true and no usage text is
        // shown.
        if (command.getName().equalsIgnoreCase("miravik")) {
            // A bare /miravik and /miravik reload do the same thing. Any other first argument
            // returns false, and Bukkit then shows the command's usage.
            if (args.length == 0 || args[0].equalsIgnoreCase("reload")) {
                // Reload needs miravik.admin. The denial text is the lang prefix plus the message,
                // with & color codes translated.
                if (!sender.hasPermission("miravik.admin")) {
                    String prefix = getLangConfig().getString("prefix", "");
                    String msg = getLangConfig().getString("messages.no_permission", "&6You do not have permission to use this command.");
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
                    return true;
                }
    
                // The files are re-read before the listeners reload, because listeners read
                // through the plugin's getters and would otherwise pick up the old configuration
                // objects.
                reloadConfig();
                createLangConfig();
                createDiscordConfig();
                createBlockedItemsConfig();
    
                chatListener.reloadConfig();
                anvilListener.reloadConfig();
                blockedItemsListener.reloadConfig();
                auctionGuardListener.reloadConfig();
                spamListener.reloadConfig();
                tabCompleteListener.reloadConfig();
    
                // Read after the reload, so the success message uses the newly loaded lang file.
                String prefix = getLangConfig().getString("prefix", "");
                String reloadMsg = getLangConfig().getString("messages.reload_success", "&eMiravik configuration successfully reloaded.");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + reloadMsg));
                
                return true;
            }
            return false;
        }
        
        else if (command.getName().equalsIgnoreCase("clearchat")) {
            // Clearing chat needs its own permission, miravik.clearchat, separate from the admin
            // permission.
            if (!sender.hasPermission("miravik.clearchat")) {
                String prefix = getLangConfig().getString("prefix", "");
                String msg = getLangConfig().getString("messages.no_permission", "&6You do not have permission to use this command.");
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
                return true;
            }
    
            // Clear chat for all players by sending 100 blank lines
            for (int i = 0; i < 100; i++) {
                // The outer loop runs 100 times over every online player, so with 20 players
                // online 2,000 blank messages are sent, which pushes older lines out of view.
                for (Player online : Bukkit.getOnlinePlayers()) {
                    online.sendMessage(" ");
                }
            }
    
            String prefix = getLangConfig().getString("prefix", "");
            // getName is defined on every CommandSender, so %player% is also filled in when the
            // console runs the command.
            String clearedMsg = getLangConfig().getString("messages.chat_cleared", "&eChat cleared by &6%player%&e.").replace("%player%", sender.getName());
            // Broadcast after the blank lines so the notice is the last line players see.
            Bukkit.broadcastMessage(ChatColor.translateAlternateColorCodes('&', prefix + clearedMsg)); 
            return true;
        }
    
        // Reached for any command not handled above, so Bukkit shows its usage.
        return false;
    }
    public static MiravikPlugin getInstance() { return instance; }
}
