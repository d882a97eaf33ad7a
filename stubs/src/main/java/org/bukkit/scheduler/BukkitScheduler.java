// Stand-in for the Bukkit API, not the real server: runs a plug-in's tasks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    /** The stand-in has no ticks and runs every event on one thread, so a main-thread task runs at once. */
    public void runTask(Plugin plugin, Runnable task) { task.run(); }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) { new Thread(task, plugin.getName() + " async task").start(); }
}
