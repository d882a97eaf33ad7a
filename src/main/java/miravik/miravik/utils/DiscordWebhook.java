package miravik.miravik.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import miravik.miravik.MiravikPlugin;

/**
 * Posts a JSON payload to a Discord webhook URL.
 */
public class DiscordWebhook {

    private final String url;

    public DiscordWebhook(String url) {
        this.url = url;
    }

    /**
     * Runs on an async task, so a failed request or an answer other than 2xx is logged as a
     * warning instead of being thrown into the scheduler.
     */
    public void send(String json) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                    .build();
            int status = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
            if (status < 200 || status > 299) {
                MiravikPlugin.getInstance().getLogger().log(Level.WARNING, "Discord webhook answered HTTP {0}", status);
            }
        } catch (Exception e) {
            MiravikPlugin.getInstance().getLogger().log(Level.WARNING, "Discord webhook failed: {0}", e.toString());
        }
    }
}
