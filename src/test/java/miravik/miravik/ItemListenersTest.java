/*
 * Covers four item rules. The auction guard cancels inventory clicks by window title and item
 * name. The anvil loses its result on a bad rename. A blocked item cannot be used, and a blocked
 * item cannot be crafted. Each check fires the event and asserts whether it was cancelled, what
 * result it has and what message the player got.
 */
package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemListenersTest extends PluginTest {

    /**
     * Returns whether the click was cancelled. The window title decides whether the auction guard
     * applies at all.
     */
    private boolean click(Player player, String title, ItemStack cursor, ItemStack slot) {
        return server.getPluginManager().callEvent(new InventoryClickEvent(new InventoryView(player, title), cursor, slot)).isCancelled();
    }

    @Test
    void auctionGuardChecksTheCursorBeforeTheClickedSlot() throws Exception {
        Player alice = server.join("Alice");
        ItemStack bad = item(Material.DIAMOND_SWORD, "&cmoron");
        // "Chest" is not an auction title, so even a bad name passes.
        assertFalse(click(alice, "Chest", bad, null));
        // "&cmoron" is checked as "moron" once its colour code is removed.
        assertTrue(click(alice, "Auction House", bad, null));
        assertEquals(List.of("§8[§bMiravik§8] §cYou cannot list an item with a prohibited name in the auction."), alice.messages);

        // When the cursor holds a clean item, the clicked slot is not checked.
        assertFalse(click(alice, "Global Market", item(Material.PAPER, "Sword"), bad));
        // When the cursor holds air, the clicked slot's bad item is checked and the click is
        // cancelled.
        assertTrue(click(alice, "Global Market", new ItemStack(Material.AIR), bad));

        // Writing the keyword as "Auction" still matches the title, so the title check ignores the
        // keyword's case.
        editAndReload("config.yml", "- auction", "- Auction");
        assertTrue(click(alice, "Auction House", bad, null));
    }

    @Test
    void anvilRenameWithAProhibitedNameGetsNoResult() {
        Player alice = server.join("Alice");
        ItemStack renamed = item(Material.PAPER, "moron");
        PrepareAnvilEvent event = server.getPluginManager().callEvent(
                new PrepareAnvilEvent(new InventoryView(alice, "Repair & Name"), new AnvilInventory("moron"), renamed));
        assertNull(event.getResult());
        assertEquals(List.of("§8[§bMiravik§8] §cYou cannot give an item a prohibited name."), alice.messages);

        ItemStack clean = item(Material.PAPER, "Sword");
        // A clean rename leaves the result that was passed in.
        assertEquals(clean, server.getPluginManager().callEvent(
                new PrepareAnvilEvent(new InventoryView(alice, "Repair & Name"), new AnvilInventory("Sword"), clean)).getResult());
    }

    @Test
    void blockedItemsCannotBeUsed() {
        Player alice = server.join("Alice");
        // BEDROCK is in the default blocked list, and DIAMOND_SWORD is not.
        assertTrue(server.getPluginManager().callEvent(new PlayerInteractEvent(alice, new ItemStack(Material.BEDROCK))).isCancelled());
        assertEquals(List.of("§8[§bMiravik§8] §cThis item is blocked on this server."), alice.messages);
        assertFalse(server.getPluginManager().callEvent(new PlayerInteractEvent(alice, new ItemStack(Material.DIAMOND_SWORD))).isCancelled());
    }

    @Test
    void blockedItemsCannotBeCraftedAndAReloadReachesTheCraftingList() throws Exception {
        Player alice = server.join("Alice");
        InventoryView crafting = new InventoryView(alice, "Crafting");
        assertTrue(server.getPluginManager().callEvent(new CraftItemEvent(crafting, new ItemStack(Material.BEDROCK))).isCancelled());
        assertEquals(List.of("§8[§bMiravik§8] §cThis item is blocked on this server."), alice.messages);
        assertFalse(server.getPluginManager().callEvent(new CraftItemEvent(crafting, new ItemStack(Material.STICK))).isCancelled());

        // CraftingListener reads the list at each event, so the added STICK is blocked straight
        // after the reload.
        editAndReload("blocked-items.yml", "  - BEDROCK\n", "  - BEDROCK\n  - STICK\n");
        assertTrue(server.getPluginManager().callEvent(new CraftItemEvent(crafting, new ItemStack(Material.STICK))).isCancelled());
    }
}
