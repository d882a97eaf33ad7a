// Stand-in for the Bukkit API, not the real server: a click in a menu, with the item on the cursor and the one in the clicked slot.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final ItemStack cursor;
    private final ItemStack currentItem;

    public InventoryClickEvent(InventoryView view, ItemStack cursor, ItemStack currentItem) {
        this.view = view;
        this.cursor = cursor;
        this.currentItem = currentItem;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }

    public InventoryView getView() { return view; }

    public ItemStack getCursor() { return cursor; }

    public ItemStack getCurrentItem() { return currentItem; }
}
