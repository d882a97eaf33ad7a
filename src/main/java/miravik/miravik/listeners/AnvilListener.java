/*
 * Stops a player from renaming an item in an anvil to a name that breaks the chat rules. The
 * constructor calls reloadConfig, which loads the enabled flag, the allowed-character pattern and
 * the three swear lists into fields. onPrepareAnvil then reads those fields for each rename. The
 * rename text has its & codes turned into colour codes and removed before it is checked. A name
 * that breaks a rule gets no anvil result, and the player gets the language file's message.
 */
package miravik.miravik.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;

import miravik.miravik.MiravikPlugin;

/**
 * Keeps prohibited names off items renamed in an anvil, by the character and swear rules that
 * AuctionGuardListener applies to item names. No Discord report: the event fires on every keystroke.
 */
public class AnvilListener implements Listener {

    private final MiravikPlugin plugin;
    private boolean enabled;
    /**
     * The pattern is used with matches(), so it must cover the whole name. The default pattern,
     * anchored with ^ and $ and ending in *, lets an empty string pass.
     */
    private Pattern allowedCharacters;
    /**
     * These are raw regex strings, so each one is compiled again at every event.
     */
    private List<String> swearPatterns;

    public AnvilListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    public final void reloadConfig() {
        this.enabled = plugin.getConfig().getBoolean("anvil_guard.enabled", true);
        String regex = plugin.getConfig().getString("allowed_characters_regex", "^[a-zA-Z0-9 \\!\\?\\.\\,\\:\\;\\-\\_\\+\\=\\(\\)\\[\\]\\{\\}\\*\\&\\%\\$\\#\\@\\'\\\"\\/\\\\ğüşıöçĞÜŞİÖÇ]*$");
        this.allowedCharacters = Pattern.compile(regex);

        // Every level blocks a name alike, so the three lists are checked as one.
        this.swearPatterns = new ArrayList<>(plugin.getConfig().getStringList("swear_filters.level_3"));
        swearPatterns.addAll(plugin.getConfig().getStringList("swear_filters.level_2"));
        swearPatterns.addAll(plugin.getConfig().getStringList("swear_filters.level_1"));
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        if (!enabled) return;
        // A viewer who is not a Player is skipped. The match also binds the player for the lines
        // below.
        if (!(event.getView().getPlayer() instanceof Player player)) return;
        if (player.hasPermission("miravik.bypass")) return;

        String renameText = event.getInventory().getRenameText();
        // An empty rename box means the item keeps its name, so the anvil result is left alone.
        if (renameText == null || renameText.isEmpty()) return;

        // Turning & codes into colour codes before stripping them means "&cmoron" is checked as
        // "moron". An & with no code after it stays in the name, and the allowed-character pattern
        // must accept it.
        String cleanText = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', renameText));
        // The character rule must match the whole name, while a swear pattern only has to be found
        // somewhere in it.
        boolean violation = !allowedCharacters.matcher(cleanText).matches()
                || swearPatterns.stream().anyMatch(regex -> Pattern.compile(regex).matcher(cleanText).find());
        if (violation) {
            // A null result empties the output slot, so the renamed item cannot be taken out.
            event.setResult(null);

            String prefix = plugin.getLangConfig().getString("prefix", "");
            String msg = plugin.getLangConfig().getString("messages.blocked_item_anvil", "&cYou cannot give an item a prohibited name.");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
        }
    }
}
