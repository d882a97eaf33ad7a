/*
 * Fires chat and command events through the plug-in that PluginTest loads. Each test checks three
 * things: whether the event was cancelled, which messages the player received, and which command
 * lines the server ran itself. The punishments show up in that last list as console commands such
 * as mute and warn.
 */
package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.junit.jupiter.api.Test;

class ChatListenerTest extends PluginTest {

    @Test
    void swearIsCancelledWarnedAndPunishedWhileCleanChatPasses() {
        Player alice = server.join("Alice");
        // Clean chat leaves no message and runs no command, so the assertions below see only what
        // the swear caused.
        assertFalse(chat(alice, "hello").isCancelled());

        assertTrue(chat(alice, "you damn thing").isCancelled());
        assertEquals(List.of("§8[§bMiravik§8] §cPlease do not swear."), alice.messages);
        assertEquals(List.of("mute Alice 5m Swearing"), server.ran);
    }

    @Test
    void checksRunInOrderStrictSymbolsEvenWithBypassThenHeaviestSwearLevel() {
        Player bob = server.join("Bob", "miravik.bypass");
        // Even a player with bypass has ":smile:" blocked, because the emoji and symbol check
        // ignores the bypass permission.
        assertTrue(chat(bob, "hi :smile:").isCancelled());
        assertTrue(bob.messages.get(0).contains("Emoji and special symbols"));
        // The bypass does skip the character rule and the swear filter, so "damn é" passes.
        assertFalse(chat(bob, "damn é").isCancelled());

        Player alice = server.join("Alice");
        // The words here come from several levels, but only the heaviest level's punishment, a
        // one-day tempban, is run.
        assertTrue(chat(alice, "damn idiot moron").isCancelled());
        assertTrue(chat(alice, "café").isCancelled());
        assertTrue(chat(alice, "join discord.gg/abc").isCancelled());
        // Both the accented letter and the link end in the same warn command.
        assertEquals(List.of("tempban Alice 1d Heavy abuse", "warn Alice Prohibited characters in chat",
                "warn Alice Prohibited characters in chat"), server.ran);
        // Index 1, because message 0 came from the tempban.
        assertTrue(alice.messages.get(1).contains("prohibited characters"));
    }

    @Test
    void itemInChatBlocksAHeldItemWithAProhibitedName() {
        Player alice = server.join("Alice");
        alice.getInventory().setItemInMainHand(item(Material.DIAMOND_SWORD, "Big Sword"));
        // The held item's name is checked only when the text carries the tag, and the tag's case
        // does not matter.
        assertFalse(chat(alice, "look [ITEM]").isCancelled());

        alice.getInventory().setItemInMainHand(item(Material.DIAMOND_SWORD, "Big moron"));
        assertFalse(chat(alice, "look").isCancelled());
        assertTrue(chat(alice, "look [item]").isCancelled());
        assertEquals(List.of("§8[§bMiravik§8] §cYour item's display name contains prohibited content."), alice.messages);
        // An item-name block sends a message but punishes no one.
        assertEquals(List.of(), server.ran);
    }

    @Test
    void blockedCommandsAreRefusedUnlessBypassOrAdmin() {
        Player alice = server.join("Alice");
        // The check ignores the command's case, and the namespace prefix is removed before it, as
        // the next line shows.
        assertTrue(command(alice, "/PL").isCancelled());
        assertEquals(List.of("§8[§bMiravik§8] §6You are not allowed to use this command."), alice.messages);
        assertTrue(command(alice, "/bukkit:pl").isCancelled());
        assertFalse(command(alice, "/help").isCancelled());
        assertFalse(command(server.join("Bob", "miravik.bypass"), "/pl").isCancelled());
        assertFalse(command(server.join("Carol", "miravik.admin"), "/pl").isCancelled());
    }

    @Test
    void privateMessagesCheckTheirTextAfterTheTargetOrForReplyAfterTheCommand() {
        Player alice = server.join("Alice");
        assertTrue(command(alice, "/msg Bob you idiot").isCancelled());
        // For msg and tell, the first word is the target, so "idiot" as a target passes and only
        // "hello" is checked.
        assertFalse(command(alice, "/tell idiot hello").isCancelled());
        // A reply has no target, so its text starts right after the command.
        assertTrue(command(alice, "/r idiot").isCancelled());
        // w is handled like tell, so "idiot" here is the target, not the text.
        assertFalse(command(alice, "/w idiot").isCancelled());
        assertTrue(command(alice, "/minecraft:msg Bob you idiot").isCancelled());
        assertTrue(command(alice, "/whisper Bob you idiot").isCancelled());
        // The four cancelled private messages each ran one punishment.
        assertEquals(4, server.ran.size());
    }

    @Test
    void tabCompleteHidesBlockedCommandsExceptFromBypass() {
        List<String> sent = server.getPluginManager().callEvent(
                new PlayerCommandSendEvent(server.join("Alice"), new ArrayList<>(server.getCommandNames()))).getCommands().stream().toList();
        assertFalse(sent.contains("pl") || sent.contains("plugins") || sent.contains("ver") || sent.contains("version"));
        // The plug-in's own command is still sent to a player without bypass.
        assertTrue(sent.contains("help") && sent.contains("miravik"));
        assertTrue(server.getPluginManager().callEvent(new PlayerCommandSendEvent(server.join("Bob", "miravik.bypass"),
                new ArrayList<>(server.getCommandNames()))).getCommands().contains("pl"));
    }
}
