/*
 * Cancels inventory clicks in auction-style menus when the item involved has a display name that
 * breaks the chat rules, tells the player, and sends a report to a Discord webhook. A menu counts
 * as an auction when its view title contains any configured keyword. A name fails if, after colors
 * are stripped, it has a character outside the allowed-characters regex or matches any pattern in
 * the three swear levels. Settings come from the plugin's main config through reloadConfig, which
 * both the constructor and the plugin's reload command call; messages come from the lang file and
 * webhook settings from the discord file.
 */
package miravik.miravik.listeners;

import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import miravik.miravik.MiravikPlugin;
import miravik.miravik.utils.DiscordWebhook;

public class AuctionGuardListener implements Listener {

    private final MiravikPlugin plugin;
    private boolean enabled;
    /**
     * Each keyword is lowercased when compared, so entries may use any case; an empty list means
     * no menu counts as an auction, because anyMatch on an empty stream is false.
     */
    private List<String> auctionKeywords;
    /**
     * Compiled once per reload and applied with matches(), so the whole color-stripped name must
     * match, not just part of it.
     */
    private Pattern allowedCharacters;
    
    // Pattern Lists
    private List<String> swearLevel1;
    /**
     * Each entry is compiled again on every check and searched with find(), so a pattern that
     * matches any substring flags the name.
     */
    private List<String> swearLevel2;
    private List<String> swearLevel3;

    public AuctionGuardListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig(); 
    }

    /**
     * Reads from plugin.getConfig(), so the plugin must reload its main config before calling this
     * for edits to show.
     */
    public final void reloadConfig() {
        this.enabled = plugin.getConfig().getBoolean("auction_guard.enabled", true);
        this.auctionKeywords = plugin.getConfig().getStringList("auction_guard.title_keywords");
        
        // The default allows letters, digits, space, common punctuation and Turkish letters; an
        // invalid regex in config makes Pattern.compile throw out of reloadConfig.
        String regex = plugin.getConfig().getString("allowed_characters_regex", "^[a-zA-Z0-9 \\!\\?\\.\\,\\:\\;\\-\\_\\+\\=\\(\\)\\[\\]\\{\\}\\*\\&\\%\\$\\#\\@\\'\\\"\\/\\\\ğüşıöçĞÜŞİÖÇ]*$");
        this.allowedCharacters = Pattern.compile(regex);
        
        this.swearLevel1 = plugin.getConfig().getStringList("swear_filters.level_1");
        this.swearLevel2 = plugin.getConfig().getStringList("swear_filters.level_2");
        this.swearLevel3 = plugin.getConfig().getStringList("swear_filters.level_3");
    }

    private boolean hasViolation(String text) {
        // A null or empty name is never a violation.
        if (text == null || text.isEmpty()) return false;

        // & codes are translated first so stripColor can remove them; for example "&cBad" is
        // checked as "Bad".
        String cleanText = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', text));

        if (!allowedCharacters.matcher(cleanText).matches()) return true;

        // Every level gives the same result, true, so the order only decides which patterns are
        // tried first.
        for (String regex : swearLevel3) {
            if (Pattern.compile(regex).matcher(cleanText).find()) return true;
        }
        for (String regex : swearLevel2) {
            if (Pattern.compile(regex).matcher(cleanText).find()) return true;
        }
        for (String regex : swearLevel1) {
            if (Pattern.compile(regex).matcher(cleanText).find()) return true;
        }

        return false;
    }

    /**
     * HIGHEST priority runs late among handlers, and ignoreCancelled skips clicks that earlier
     * handlers have already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!enabled) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        if (player.hasPermission("miravik.bypass")) return;
        
        // The title and each keyword are lowercased, so the match ignores case.
        String title = event.getView().getTitle().toLowerCase();
        
        // Only act in menus whose title contains one of the auction keywords
        boolean isAuction = auctionKeywords.stream().anyMatch(keyword -> title.contains(keyword.toLowerCase()));
        if (!isAuction) return;

        // Check the cursor item first, then the clicked slot
        ItemStack toCheck = event.getCursor();
        // When the cursor is empty, the clicked slot's item is checked instead; if both hold
        // items, only the cursor item is examined.
        if (toCheck == null || toCheck.getType().isAir()) {
            toCheck = event.getCurrentItem();
        }

        if (toCheck == null || toCheck.getType().isAir()) return;
        
        ItemMeta meta = toCheck.getItemMeta();
        // Items without a custom display name always pass, and only that name is checked.
        if (meta != null && meta.hasDisplayName()) {
            String name = meta.getDisplayName();
            if (hasViolation(name)) {
                // Cancelled before messaging and reporting, so the item stays where it was even if
                // the report fails.
                event.setCancelled(true);
                
                String prefix = plugin.getLangConfig().getString("prefix", "");
                String msg = plugin.getLangConfig().getString("messages.blocked_item_auction", "&cYou cannot list an item with a prohibited name in the auction.");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
                
                sendDiscordReport(player, "Auction Item Name Violation", name);
            }
        }
    }

    /**
     * Returns without sending when the discord file is not loaded, reporting is off (default
     * false), or the webhook URL is empty or still starts with PASTE.
     */
    private void sendDiscordReport(Player player, String offense, String itemName) {
        FileConfiguration config = plugin.getDiscordConfig();
        if (config == null || !config.getBoolean("enabled", false)) return;

        String webhookUrl = config.getString("webhook_url");
        if (webhookUrl == null || webhookUrl.isEmpty() || webhookUrl.startsWith("PASTE")) return;

        String username = config.getString("embed.username", "Miravik Guard");
        String avatar = config.getString("embed.avatar_url", "");
        String title = config.getString("embed.title", "⚠️ Violation Report");
        int color = config.getInt("embed.color", 16753920);
        String footer = config.getString("embed.footer", "Miravik System");

        // Escape characters that might break the JSON format of the webhook
        String cleanName = itemName.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");

        // Built as a single string on the server thread, with player, offense and the escaped item
        // name as embed fields; the name is wrapped in a code block.
        String json = "{"
                + "\"username\": \"" + username + "\", "
                + "\"avatar_url\": \"" + avatar + "\", "
                + "\"embeds\": [{"
                + "\"title\": \"" + title + "\", "
                + "\"color\": " + color + ", "
                + "\"fields\": ["
                + "{\"name\": \"👤 Player\", \"value\": \"`" + player.getName() + "`\", \"inline\": true}, "
                + "{\"name\": \"🚩 Offense\", \"value\": \"`" + offense + "`\", \"inline\": true}, "
                + "{\"name\": \"🏷️ Item Name\", \"value\": \"```" + cleanName + "```\", \"inline\": false} "
                + "], "
                + "\"footer\": {\"text\": \"" + footer + "\"}"
                + "}]"
                + "}";

        // The HTTP send runs asynchronously so the server thread does not wait on the webhook; the
        // JSON is fully built beforehand, so the task uses only the URL and the string.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            DiscordWebhook webhook = new DiscordWebhook(webhookUrl);
            webhook.send(json);
        });
    }
}
