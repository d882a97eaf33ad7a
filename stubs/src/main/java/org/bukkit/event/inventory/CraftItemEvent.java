// Stand-in for the Bukkit API, not the real server: taking the result (the current item) out of a crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends InventoryClickEvent {

    public CraftItemEvent(InventoryView view, ItemStack result) { super(view, null, result); }
}
