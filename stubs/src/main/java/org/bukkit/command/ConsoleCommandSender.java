// Stand-in for the Bukkit API, not the real server: the console, which has every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {

    /** Every message the console received, in order. */
    public final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String name) { return true; }

    @Override
    public String getName() { return "CONSOLE"; }
}
