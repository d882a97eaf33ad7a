// Stand-in for the Bukkit API, not the real server: hands what a client sends on a channel to the listener registered for it.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Messenger {

    private final Map<String, PluginMessageListener> listeners = new HashMap<>();

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        listeners.put(channel, listener);
    }

    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        PluginMessageListener listener = listeners.get(channel);
        if (listener != null) listener.onPluginMessageReceived(channel, source, message);
    }
}
