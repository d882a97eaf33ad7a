/*
 * Checks the three chat spam rules: flooding, repeating the same message and excess capitals. Each
 * rule cancels the message, warns the player and runs a mute command that the server records.
 * Reloading the config and quitting change the counts each rule keeps.
 */
package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.junit.jupiter.api.Test;

class SpamListenerTest extends PluginTest {

    @Test
    void floodIsMutedAndAQuitDropsTheCounters() {
        Player alice = server.join("Alice");
        // Three quick messages pass, and the fourth is the first over the flood limit.
        for (String text : List.of("one", "two", "three")) {
            assertFalse(chat(alice, text).isCancelled());
        }
        assertTrue(chat(alice, "four").isCancelled());
        assertEquals(List.of("§8[§bMiravik§8] §cYou are sending messages too fast."), alice.messages);
        assertEquals(List.of("mute Alice 1m Flooding"), server.ran);

        // The quit event drops Alice's counters, so the new Alice's first message passes despite
        // the earlier flood.
        server.getPluginManager().callEvent(new PlayerQuitEvent(server.quit("Alice")));
        assertFalse(chat(server.join("Alice"), "five").isCancelled());
    }

    @Test
    void aSameMessageAboveTheRepeatLimitIsMutedIgnoringCase() throws Exception {
        Player alice = server.join("Alice");
        assertFalse(chat(alice, "hi there").isCancelled());
        // "Hi there" counts as the same message, so this is the second repeat of it.
        assertFalse(chat(alice, "Hi there").isCancelled());
        // The third copy is over max_repeats of 2.
        assertTrue(chat(alice, "hi there").isCancelled());
        assertTrue(alice.messages.get(0).contains("do not repeat"));
        assertEquals(List.of("mute Alice 1m Repeating messages"), server.ran);

        editAndReload("config.yml", "max_repeats: 2", "max_repeats: 3");
        // Bob is a new player, so Alice's repeat count plays no part in the check under the raised
        // limit.
        Player bob = server.join("Bob");
        for (int i = 0; i < 3; i++) {
            assertFalse(chat(bob, "see you").isCancelled());
        }
        assertTrue(chat(bob, "see you").isCancelled());
    }

    @Test
    void capsAreMutedAboveTheThreshold() {
        Player alice = server.join("Alice");
        assertFalse(chat(alice, "HELLO").isCancelled());
        // 5 of the 10 letters are capitals, and the message passes.
        assertFalse(chat(alice, "HELLO there").isCancelled());
        // All 11 letters are capitals, and the message is blocked.
        assertTrue(chat(alice, "GOOD MORNING").isCancelled());
        assertTrue(alice.messages.get(0).contains("capital letters"));
        assertEquals(List.of("mute Alice 1m Caps"), server.ran);
        // The admin permission exempts a player from the caps check.
        assertFalse(chat(server.join("Bob", "miravik.admin"), "HELLO THERE").isCancelled());
    }
}
