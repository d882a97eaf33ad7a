// Stand-in for the Bukkit API, not the real server: an open menu, with its title and the player looking at it.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {

    private final HumanEntity player;
    private final String title;

    public InventoryView(HumanEntity player, String title) {
        this.player = player;
        this.title = title;
    }

    public HumanEntity getPlayer() { return player; }

    public String getTitle() { return title; }
}
