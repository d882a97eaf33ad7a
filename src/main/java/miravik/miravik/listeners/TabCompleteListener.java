package miravik.miravik.listeners;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandSendEvent;

import miravik.miravik.MiravikPlugin;

/**
 * Tab Complete Blocker.
 *
 * Removes blocked commands from the command list sent to each player.
 * Players with miravik.bypass or miravik.admin permission are exempt.
 *
 * This keeps blocked commands out of the player's tab completion.
 */
public class TabCompleteListener implements Listener {

    private final MiravikPlugin plugin;
    private boolean       enabled;
    private List<String>  blockedCommands;

    public TabCompleteListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    public final void reloadConfig() {
        enabled         = plugin.getConfig().getBoolean("tab_complete_blocker.enabled", true);
        blockedCommands = plugin.getConfig().getStringList("blocked_commands");
    }

    /**
     * HIGHEST runs after lower-priority listeners, so commands they leave in the list can still be
     * removed here.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommandSend(PlayerCommandSendEvent event) {
        if (!enabled) return;

        Player player = event.getPlayer();
        // Each sent name is lowercased and matched both with and without a leading slash, so "/pl"
        // and "pl" both hide "pl". Config entries are not lowercased and must be written in
        // lowercase.
        if (player.hasPermission("miravik.bypass") || player.hasPermission("miravik.admin")) return;

        // Remove any command whose name matches a blocked command
        event.getCommands().removeIf(cmd ->
                blockedCommands.contains("/" + cmd.toLowerCase()) ||
                blockedCommands.contains(cmd.toLowerCase()));
    }
}
