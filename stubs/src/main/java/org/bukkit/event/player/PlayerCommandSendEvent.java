// Stand-in for the Bukkit API, not the real server: the command list sent to a joining player; handlers may take commands out of it.
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

public class PlayerCommandSendEvent extends PlayerEvent {

    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    public Collection<String> getCommands() { return commands; }
}
