package miravik.miravik.listeners;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;

import miravik.miravik.MiravikPlugin;

/**
 * Stops players from crafting the items listed in blocked-items.yml. It has no reloadConfig: the
 * list is read at each event, so a reload of the file still reaches it.
 */
public class CraftingListener implements Listener {

    private final MiravikPlugin plugin;

    public CraftingListener(MiravikPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        FileConfiguration config = plugin.getBlockedItemsConfig();
        if (!config.getBoolean("enabled", true)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack result = event.getCurrentItem();
        if (result == null || player.hasPermission("miravik.bypass")) return;

        if (config.getStringList("items").contains(result.getType().name())) {
            event.setCancelled(true);
            String prefix = plugin.getLangConfig().getString("prefix", "");
            String msg = plugin.getLangConfig().getString("messages.blocked_item", "&cThis item is blocked on this server.");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
        }
    }
}
