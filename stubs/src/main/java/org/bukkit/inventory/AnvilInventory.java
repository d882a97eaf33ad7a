// Stand-in for the Bukkit API, not the real server: an anvil's slots, with the name typed into it.
package org.bukkit.inventory;

public class AnvilInventory {

    private final String renameText;

    public AnvilInventory(String renameText) { this.renameText = renameText; }

    public String getRenameText() { return renameText; }
}
