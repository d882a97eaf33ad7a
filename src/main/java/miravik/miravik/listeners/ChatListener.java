/*
 * Screens player chat and private-message commands, and blocks and reports any text that breaks
 * the configured rules. reloadConfig builds the character whitelist, the regex lists and the item
 * trigger from the plugin config, and the constructor calls it. onChat and onCommand both send
 * text through checkMessage, which tries the strict symbol checks first, then the bypass
 * permission, the whitelist, the blocked patterns and three swear tiers, in that order. The first
 * rule that matches sends a webhook report, warns or punishes the player, and makes the caller
 * cancel the event. For chat that passes, checkItemInChat can also cancel the message if the held
 * item's display name breaks the rules.
 */
package miravik.miravik.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

import miravik.miravik.MiravikPlugin;
import miravik.miravik.utils.DiscordWebhook;

public class ChatListener implements Listener {

    private final MiravikPlugin plugin;
    /**
     * Used with matches(), so every character of the text must fall inside the set; a single
     * character outside it fails the whole message.
     */
    private Pattern allowedCharacters;
    /**
     * Compiled once per reload; an entry that fails to compile is logged and left out, so the
     * remaining patterns still apply.
     */
    private List<Pattern> blockedPatterns;
    
    /**
     * Kept as raw regex strings and compiled anew on every check in checkMessage and
     * checkItemInChat, unlike blockedPatterns.
     */
    private List<String> swearLevel1;
    private List<String> swearLevel2;
    private List<String> swearLevel3;

    // Strict Word/Symbol Checks (Kesin engel listesi)
    private List<String> strictBlockedExactWords;
    /**
     * Built in code rather than read from config, and applied before the bypass permission is
     * looked at.
     */
    private List<Pattern> strictBlockedPatterns;

    // Item-in-chat
    private boolean itemInChatEnabled;
    /**
     * Lowercased at load so that a contains() on the lowercased message matches regardless of
     * case.
     */
    private String itemInChatTrigger;

    public ChatListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    /**
     * Reads every setting again and rebuilds every list, so changes to the config only take effect
     * after this runs; final because the constructor calls it.
     */
    public final void reloadConfig() {
        String regex = plugin.getConfig().getString("allowed_characters_regex", 
            "^[a-zA-Z0-9 \\!\\?\\.\\,\\:\\;\\-\\_\\+\\=\\(\\)\\[\\]\\{\\}\\*\\&\\%\\$\\#\\@\\'\\\"\\/\\\\ğüşıöçĞÜŞİÖÇ]*$");
        // A regex from config that fails to compile throws here, unlike the per-entry handling of
        // blocked_patterns below.
        allowedCharacters = Pattern.compile(regex);
        
        blockedPatterns = new ArrayList<>();
        List<String> patterns = plugin.getConfig().getStringList("blocked_patterns");
        for(String p : patterns) {
            try {
                blockedPatterns.add(Pattern.compile(p));
            } catch(Exception e) {
                plugin.getLogger().log(Level.WARNING, "Invalid regex pattern: {0}", p);
            }
        }

        swearLevel1 = plugin.getConfig().getStringList("swear_filters.level_1");
        swearLevel2 = plugin.getConfig().getStringList("swear_filters.level_2");
        swearLevel3 = plugin.getConfig().getStringList("swear_filters.level_3");

        // Strict kelime engeli (Tehlikeli kelimeler ve semboller)
        strictBlockedExactWords = Arrays.asList(
            ":miravik:",
            "%img_miravik%",
            "  "
        );

        strictBlockedPatterns = new ArrayList<>();
        // %img_ ile başlayan ve % ile biten tüm Placeholder/Plugin kullanımlarını engeller
        strictBlockedPatterns.add(Pattern.compile("%img_[^%]*%", Pattern.CASE_INSENSITIVE));
        // :emoji: formatını ve birleşik emoji tag'lerini engeller
        strictBlockedPatterns.add(Pattern.compile(":[^:\\s]+:", Pattern.CASE_INSENSITIVE));
        // Renk kodlarını engelleyen sistem (§ sembolü)
        strictBlockedPatterns.add(Pattern.compile("[\\u00A7]"));
        // Gizli Unicode Özel Karakter Alanları (Private Use Areas - PUA) tamamen bloklanır
        strictBlockedPatterns.add(Pattern.compile("[\\uE000-\\uF8FF]"));
        // Each range pattern blocks a message containing even one character from that range.
        strictBlockedPatterns.add(Pattern.compile("[\\uFDD0-\\uFDEF]"));
        strictBlockedPatterns.add(Pattern.compile("[\\uF900-\\uFAFF]"));

        // Item-in-chat
        itemInChatEnabled = plugin.getConfig().getBoolean("item_in_chat.enabled", true);
        itemInChatTrigger = plugin.getConfig().getString("item_in_chat.trigger", "[item]").toLowerCase();
    }

    /**
     * LOWEST priority runs this before handlers of higher priority, so they see the cancellation
     * it sets.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        // Başka bir plugin mesajı zaten iptal ettiyse karışmıyoruz.
        if (event.isCancelled()) return;

        Player player = event.getPlayer();
        String message = event.getMessage();

        // A true result means checkMessage has already reported and warned or punished the player;
        // only the cancel remains for this handler.
        if (checkMessage(player, message)) {
            event.setCancelled(true); // Mesajı engelle
        }

        // Item-in-chat: if the message contains the trigger and was not blocked, check the held item
        if (itemInChatEnabled && !event.isCancelled() &&
                message.toLowerCase().contains(itemInChatTrigger)) {
            // Runs only for chat that checkMessage let through, so one message never produces two
            // reports.
            checkItemInChat(player, event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // Başka bir plugin komutu zaten iptal ettiyse kontrol etmiyoruz.
        if (event.isCancelled()) return;

        Player player = event.getPlayer();
        String message = event.getMessage();
        // Example: "/msg Bob hi there" gives ["/msg", "Bob", "hi", "there"] and cmd "/msg", with
        // the slash kept. A namespace is dropped, so "/minecraft:msg" also gives "/msg".
        String[] args = message.split(" ");
        String cmd = args[0].toLowerCase().replaceFirst("^/[^:]+:", "/");

        // Check if plugin blocks this command entirely
        List<String> blockedCmds = plugin.getConfig().getStringList("blocked_commands");
        // Either permission skips the command block. Only miravik.bypass skips the content checks
        // in checkMessage; miravik.admin alone does not.
        if (!player.hasPermission("miravik.bypass") && !player.hasPermission("miravik.admin")) {
            // Exact string match against the lowercased, namespace-stripped name, so entries need
            // the slash and lowercase, e.g. "/pl".
            if (blockedCmds.contains(cmd)) {
                event.setCancelled(true);
                String blockedMsg = plugin.getConfig().getString("blocked_command_message", "&6You are not allowed to use this command.");
                String prefix = plugin.getLangConfig().getString("prefix", "");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + blockedMsg));
                return;
            }
        }

        // Özel mesaj komutlarındaki (tell, msg, w, r vb.) içeriği kontrol et
        if (cmd.equals("/msg") || cmd.equals("/tell") || cmd.equals("/w") || cmd.equals("/whisper") || cmd.equals("/m")
                || cmd.equals("/pm") || cmd.equals("/r") || cmd.equals("/reply")) {
            // && binds tighter than ||, so this reads args > 2 OR (reply command AND args > 1);
            // "/msg Bob" alone is skipped, while "/r hi" is checked.
            if (args.length > 2 || (cmd.equals("/r") || cmd.equals("/reply")) && args.length > 1) {
                StringBuilder msgBuilder = new StringBuilder();
                // /msg, /tell ve /w mesajı 2. index'ten, /r ve /reply 1. index'ten alır
                int startIndex = (cmd.equals("/r") || cmd.equals("/reply")) ? 1 : 2;
                for (int i = startIndex; i < args.length; i++) {
                    msgBuilder.append(args[i]).append(" ");
                }
                // Splitting on single spaces keeps empty tokens, so "/msg Bob a  b" rebuilds as "a
                // b" and the double space still trips the strict "  " entry.
                if (checkMessage(player, msgBuilder.toString().trim())) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Exact words are searched in the lowercased text and patterns in the original; a hit anywhere
     * in the message counts, so "hi  there" is blocked by the two-space entry.
     */
    private boolean checkStrictWords(String message) {
        String lowerMessage = message.toLowerCase();
        for (String word : strictBlockedExactWords) {
            if (lowerMessage.contains(word)) {
                return true;
            }
        }
        for (Pattern pattern : strictBlockedPatterns) {
            if (pattern.matcher(message).find()) {
                return true;
            }
        }
        return false;
    }

    private void checkItemInChat(Player player, AsyncPlayerChatEvent event) {
        ItemStack held = player.getInventory().getItemInMainHand();
        // Only the main hand is inspected; an empty hand or an item without a custom display name
        // lets the message through.
        if (held == null || held.getType() == Material.AIR) return;
        ItemMeta meta = held.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        String displayName = meta.getDisplayName(); // Renk kodlarını bozmadan çekiyoruz
        
        // Çevirerek düz metni alacağız
        String cleanedText = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', displayName));

        // Unlike checkMessage, this ignores the bypass permission and blockedPatterns and runs the
        // swear tiers in the order 3, 2, 1, stopping at the first hit.
        boolean violation = !allowedCharacters.matcher(cleanedText).matches();
        if (!violation) {
            for (String regex : swearLevel3) {
                if (Pattern.compile(regex).matcher(cleanedText).find()) { violation = true; break; }
            }
        }
        if (!violation) {
            for (String regex : swearLevel2) {
                if (Pattern.compile(regex).matcher(cleanedText).find()) { violation = true; break; }
            }
        }
        if (!violation) {
            for (String regex : swearLevel1) {
                if (Pattern.compile(regex).matcher(cleanedText).find()) { violation = true; break; }
            }
        }
        if (!violation) {
            // İtemlerdeki renk kodlarına rağmen orijinal '§' sembolünün de kontrol edilmesi için
            for (Pattern p : strictBlockedPatterns) {
                // Matched against the unstripped name, so a name that still carries § color codes
                // matches the § pattern and counts as a violation.
                if (p.matcher(displayName).find()) { violation = true; break; }
            }
        }

        // Only a report and a warning follow; no punishment command is dispatched for item names.
        if (violation) {
            // Mesajı iptal edip oyuncuya uyarı gönderiyoruz
            event.setCancelled(true);
            
            sendDiscordReport(player, "Item Name Violation", displayName);

            String prefix = plugin.getLangConfig().getString("prefix", "");
            String msg = plugin.getLangConfig().getString("messages.item_chat_violation", "&cYour item's display name contains prohibited content.");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));

            // Ceza komutu çalıştırılmaz, yalnızca uyarı verilir.
        }
    }

    /**
     * Returns true when the text is blocked, after a report has been sent and a warning or
     * punishment issued; each check returns at its first match, so one message gives exactly one
     * report.
     */
    private boolean checkMessage(Player player, String message) {
        // Öncelikli olarak strict SİMBOLLER kontrolü (Bypass geçerli olsa dahi)
        if (checkStrictWords(message)) {
            sendDiscordReport(player, "Strict Blocked Symbol/Emoji", message);
            // A null command key means only the warning message is sent, with no console command.
            punishPlayer(player, null, "strict_emoji_warning");
            return true;
        }

        // Bypass permission
        if (player.hasPermission("miravik.bypass")) {
            // Bypass skips every check below but not the strict checks above.
            return false;
        }

        // 1. Check allowed characters (Unicode whitelist)
        if (!allowedCharacters.matcher(message).matches()) {
            sendDiscordReport(player, "Unknown Unicode Character", message);
            punishPlayer(player, "punish_unicode", "unicode_warning");
            return true;
        }

        // 2. Check blocked patterns
        for (Pattern p : blockedPatterns) {
            if (p.matcher(message).find()) {
                sendDiscordReport(player, "Blocked Pattern", message);
                // Blocked patterns reuse the unicode punishment and warning keys.
                punishPlayer(player, "punish_unicode", "unicode_warning");
                return true;
            }
        }

        // 3. Check Level 3 Swear (Heavy Abuse)
        for (String regex : swearLevel3) {
            if (Pattern.compile(regex).matcher(message).find()) {
                sendDiscordReport(player, "Heavy Swear (Level 3)", message);
                punishPlayer(player, "punish_swear_level_3", "swear_warning");
                return true;
            }
        }

        // 4. Check Level 2 Swear
        for (String regex : swearLevel2) {
            if (Pattern.compile(regex).matcher(message).find()) {
                sendDiscordReport(player, "Swear/Slang (Level 2)", message);
                punishPlayer(player, "punish_swear_level_2", "swear_warning");
                return true;
            }
        }

        // 5. Check Level 1 Swear
        for (String regex : swearLevel1) {
            if (Pattern.compile(regex).matcher(message).find()) {
                sendDiscordReport(player, "Swear/Slang (Level 1)", message);
                punishPlayer(player, "punish_swear_level_1", "swear_warning");
                return true;
            }
        }

        return false;
    }

    /**
     * The warning is skipped when the lang entry is missing or empty; the command is skipped when
     * commandKey is null or the config entry is missing or empty.
     */
    private void punishPlayer(Player player, String commandKey, String messageKey) {
        String prefix = plugin.getLangConfig().getString("prefix", "");
        String msg = plugin.getLangConfig().getString("messages." + messageKey);
        if (msg != null && !msg.isEmpty()) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
        }

        if (commandKey != null) {
            String rawCommand = plugin.getConfig().getString("commands." + commandKey);
            if (rawCommand != null && !rawCommand.isEmpty()) {
                // Ensure the command runs exactly on the main thread to avoid async Bukkit errors
                String command = rawCommand.replace("%player%", player.getName());
                // Chat events fire off the main thread, so the console command is scheduled onto
                // it; it therefore runs after this handler returns.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                });
            }
        }
    }

    /**
     * Returns early unless the discord config exists, is enabled and has a webhook URL that is not
     * empty and does not start with "PASTE".
     */
    private void sendDiscordReport(Player player, String offense, String messageContent) {
        FileConfiguration discordConfig = plugin.getDiscordConfig();
        
        if (discordConfig == null || !discordConfig.getBoolean("enabled", false)) return;
        String webhookUrl = discordConfig.getString("webhook_url");
        if (webhookUrl == null || webhookUrl.isEmpty() || webhookUrl.startsWith("PASTE")) return;

        // Players with no recorded brand show the default text.
        String clientBrand = plugin.clientBrands.getOrDefault(player.getUniqueId(), "Unknown (or Vanilla)");
        // Backslashes are escaped first; otherwise the backslash added before a quote would itself
        // be doubled, so a"b must become a\"b and not a\\"b.
        String safeBrand = clientBrand.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        String clientVersion = getClientVersion(player);
        int ping = 0;
        try {
            // On server APIs without getPing this throws NoSuchMethodError, which is caught and
            // leaves the ping at 0.
            ping = player.getPing();
        } catch (NoSuchMethodError ignored) { }

        String safeMessage = messageContent.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        
        String username = discordConfig.getString("embed.username", "Miravik Guard");
        String avatarUrl = discordConfig.getString("embed.avatar_url", "");
        String title = discordConfig.getString("embed.title", "⚠️ Violation Report");
        int color = discordConfig.getInt("embed.color", 16753920);
        String footer = discordConfig.getString("embed.footer", "Miravik System");

        String json = "{" +
            "\"username\": \"" + username + "\", " +
            "\"avatar_url\": \"" + avatarUrl + "\", " +
            "\"embeds\": [{" +
                "\"title\": \"" + title + "\", " +
                "\"color\": " + color + ", " +
                "\"fields\": [" +
                    "{\"name\": \"👤 Player\", \"value\": \"`" + player.getName() + "`\", \"inline\": true}, " +
                    "{\"name\": \"🚩 Offense\", \"value\": \"`" + offense + "`\", \"inline\": true}, " +
                    "{\"name\": \"🌐 Client Version\", \"value\": \"`" + clientVersion + "`\", \"inline\": true}, " +
                    "{\"name\": \"💻 Client\", \"value\": \"`" + safeBrand + "`\", \"inline\": true}, " +
                    "{\"name\": \"📡 Ping\", \"value\": \"`" + ping + "ms`\", \"inline\": true}, " +
                    "{\"name\": \"💬 Caught Message\", \"value\": \"```" + safeMessage + "```\", \"inline\": false} " +
                "], " +
                "\"footer\": {\"text\": \"" + footer + "\"}" +
            "}]" +
        "}";

        // The HTTP send runs on an async task so the caller's thread never waits on the network;
        // the JSON is fully built beforehand.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            DiscordWebhook webhook = new DiscordWebhook(webhookUrl);
            webhook.send(json);
        });
    }

    /**
     * Tries the ViaVersion API by reflection and returns its protocol number, e.g. "763
     * (protocol)"; any exception there falls through to the player handle's getProtocolVersion,
     * and if that fails too, the server's version text before its first "-" is returned.
     */
    private String getClientVersion(Player player) {
        try {
            Plugin via = Bukkit.getPluginManager().getPlugin("ViaVersion");
            if(via != null && via.isEnabled()) {
                Class<?> apiClass = Class.forName("com.viaversion.viaversion.api.Via");
                Object api = apiClass.getMethod("getAPI").invoke(null);
                int proto = (Integer) api.getClass().getMethod("getPlayerVersion", UUID.class).invoke(api, player.getUniqueId());
                return proto + " (protocol)";
            }
        } catch(Exception ignored) {}
        
        try {
            Object handle = player.getClass().getMethod("getHandle").invoke(player);
            return String.valueOf(handle.getClass().getMethod("getProtocolVersion").invoke(handle));
        } catch(Exception e) {
            return Bukkit.getBukkitVersion().split("-")[0];
        }
    }
}
