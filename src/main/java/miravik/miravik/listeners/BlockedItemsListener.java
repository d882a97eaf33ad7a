/*
 * Cancels a player's use of a held item whose material name is in blocked-items.yml, unless the
 * player has miravik.bypass, and sends the blocked_item message from the language file. The flag
 * and the list are read only in reloadConfig, so an edit to the file takes effect once that method
 * runs again.
 */
package miravik.miravik.listeners;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

import miravik.miravik.MiravikPlugin;

/**
 * Stops players from using the items listed in blocked-items.yml.
 */
public class BlockedItemsListener implements Listener {

    private final MiravikPlugin plugin;
    private boolean enabled;
    private List<String> blockedItems;

    public BlockedItemsListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    public final void reloadConfig() {
        enabled = plugin.getBlockedItemsConfig().getBoolean("enabled", true);
        // Material names, such as BEDROCK.
        blockedItems = plugin.getBlockedItemsConfig().getStringList("items");
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (!enabled) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        // getItem is null when the player's hand is empty, and then there is nothing to check.
        if (item == null || player.hasPermission("miravik.bypass")) return;

        // The material name is compared exactly and with its case, so an entry such as "bedrock"
        // never matches.
        if (blockedItems.contains(item.getType().name())) {
            event.setCancelled(true);
            String prefix = plugin.getLangConfig().getString("prefix", "");
            String msg = plugin.getLangConfig().getString("messages.blocked_item", "&cThis item is blocked on this server.");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
        }
    }
}
