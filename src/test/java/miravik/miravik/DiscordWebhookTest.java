/*
 * Starts a local HTTP server, points discord.yml at it and reports the player's client brand. A
 * swear in chat must then produce exactly one JSON post that names the player, the offence, the
 * brand and the message.
 */
package miravik.miravik;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class DiscordWebhookTest extends PluginTest {

    @Test
    void aViolationPostsOneReportNamingPlayerOffenseBrandAndMessage() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, which is read back for the webhook URL.
        HttpServer listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/hook", exchange -> {
            // Only posts sent as JSON are queued, so a post with another content type leaves the
            // queue empty and the checks below fail.
            if (exchange.getRequestHeaders().getFirst("Content-Type").equals("application/json")) {
                posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // A 204 with length -1 sends no body and counts as 2xx, so the webhook logs no
            // warning.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        listener.start();
        try {
            // Each edit reloads the plug-in. The text being replaced must appear in the default
            // file exactly as written.
            editAndReload("discord.yml", "enabled: false\n", "enabled: true\n");
            editAndReload("discord.yml", "PASTE_YOUR_WEBHOOK_URL_HERE", "http://127.0.0.1:" + listener.getAddress().getPort() + "/hook");
            Player alice = server.join("Alice");
            server.getMessenger().dispatchIncomingMessage(alice, "minecraft:brand", "fabric".getBytes(StandardCharsets.UTF_8));

            chat(alice, "you damn thing");

            // The report is sent on an async task, so the test waits up to ten seconds for it.
            String json = posts.poll(10, TimeUnit.SECONDS);
            for (String part : new String[] {"`Alice`", "`Swear/Slang (Level 1)`", "`fabric`", "```you damn thing```"}) {
                assertTrue(json.contains(part), part + " in " + json);
            }
            // A second post within half a second would mean the violation was reported twice.
            assertNull(posts.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            listener.stop(0);
        }
    }
}
