package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class MiravikPluginTest extends PluginTest {

    @Test
    void startWritesTheFourFilesKeepsEditedOnesAndPrintsTheLogo() throws Exception {
        for (String name : List.of("config.yml", "lang.yml", "discord.yml", "blocked-items.yml")) {
            assertTrue(new File(plugin.getDataFolder(), name).isFile(), name);
        }
        assertTrue(server.getConsoleSender().messages.stream().anyMatch(line -> line.contains("Running Miravik v1.1")));

        File lang = new File(plugin.getDataFolder(), "lang.yml");
        Files.writeString(lang.toPath(), "prefix: \"[Edited] \"\n");
        plugin.setEnabled(false);
        MiravikPlugin restarted = (MiravikPlugin) new Server().load(getClass().getClassLoader(), plugins);
        assertEquals("[Edited] ", restarted.getLangConfig().getString("prefix"));
    }

    @Test
    void reloadPicksUpEditsAndIsRefusedWithoutAdmin() throws Exception {
        Player alice = server.join("Alice");
        assertFalse(chat(alice, "oh heck").isCancelled());

        server.dispatchCommand(alice, "miravik reload");
        assertEquals(List.of("§8[§bMiravik§8] §6You do not have permission to use this command."), alice.messages);
        server.dispatchCommand(alice, "miravik foo");
        assertEquals("/miravik [reload]", alice.messages.get(1));

        editAndReload("config.yml", "  level_1:\n", "  level_1:\n    - '(?i)\\bheck\\b'\n");
        assertTrue(chat(alice, "oh heck").isCancelled());
        assertEquals(List.of("mute Alice 5m Swearing"), server.ran);
        assertTrue(server.getConsoleSender().messages.get(server.getConsoleSender().messages.size() - 1).endsWith("successfully reloaded."));
    }

    @Test
    void clearChatSendsHundredBlankLinesToEveryoneThenNamesWhoClearedIt() {
        Player alice = server.join("Alice");
        Player bob = server.join("Bob", "miravik.clearchat");

        server.dispatchCommand(alice, "clearchat");
        assertEquals(1, alice.messages.size());
        assertTrue(alice.messages.get(0).contains("You do not have permission"));

        server.dispatchCommand(bob, "clearchat");
        assertEquals(100, Collections.frequency(bob.messages, " "));
        assertEquals("§8[§bMiravik§8] §eChat cleared by §6Bob§e.", bob.messages.get(100));
        assertEquals(102, alice.messages.size());
    }

    @Test
    void clientBrandIsKeptPerPlayerWithoutItsLengthByte() {
        Player alice = server.join("Alice");
        server.getMessenger().dispatchIncomingMessage(alice, "minecraft:brand", "\u0006fabric".getBytes(StandardCharsets.UTF_8));
        server.getMessenger().dispatchIncomingMessage(alice, "minecraft:other", "lunar".getBytes(StandardCharsets.UTF_8));
        assertEquals("fabric", plugin.clientBrands.get(alice.getUniqueId()));
    }
}
