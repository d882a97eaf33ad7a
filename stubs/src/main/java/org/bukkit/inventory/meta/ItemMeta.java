// Stand-in for the Bukkit API, not the real server: an item's custom display name.
package org.bukkit.inventory.meta;

public class ItemMeta {

    private String displayName;

    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { displayName = name; }
}
