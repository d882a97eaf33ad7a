// Stand-in for the Bukkit API, not the real server: a human in the world, who clicks in menus.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface HumanEntity extends CommandSender {
}
