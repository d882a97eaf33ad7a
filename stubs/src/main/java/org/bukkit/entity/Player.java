// Stand-in for the Bukkit API, not the real server: an online player with the permissions given at join.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity {

    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    /** Every message this player received, in order. */
    public final List<String> messages = new ArrayList<>();

    public Player(String name, String... permissions) {
        this.name = name;
        this.permissions = new HashSet<>(List.of(permissions));
    }

    /** The same for each name, as on a server in offline mode. */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    @Override
    public String getName() { return name; }

    public int getPing() { return 0; }

    public PlayerInventory getInventory() { return inventory; }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }
}
