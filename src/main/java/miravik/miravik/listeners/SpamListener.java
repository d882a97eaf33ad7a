package miravik.miravik.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import miravik.miravik.MiravikPlugin;

/**
 * Anti-spam system: flood, repeat, and caps checks.
 *
 * Three independent checks — each can trigger a configurable mute command:
 *  1. Flood  — too many messages within N seconds
 *  2. Repeat — the same message sent more than N times in a row
 *  3. Caps   — message is mostly uppercase (above threshold %)
 *
 * If any check triggers:
 *  - The chat message is cancelled
 *  - The player receives a warning message
 *  - The mute command, if configured, is dispatched via console
 */
public class SpamListener implements Listener {

    private final MiravikPlugin plugin;

    // Per-player tracking (cleared on quit). Concurrent maps, since chat arrives on async threads
    // while quits arrive on the main thread.
    private final Map<UUID, List<Long>>   messageTimes = new ConcurrentHashMap<>();
    private final Map<UUID, String>       lastMessage  = new ConcurrentHashMap<>();
    private final Map<UUID, Integer>      repeatCount  = new ConcurrentHashMap<>();

    // Config values
    private boolean enabled;
    private boolean floodEnabled;
    private int     floodMax;
    private int     floodWindowSec;
    private String  floodCmd;

    private boolean repeatEnabled;
    private int     repeatMax;
    private String  repeatCmd;

    private boolean capsEnabled;
    private int     capsMinLen;
    private int     capsThreshold;
    private String  capsCmd;

    public SpamListener(MiravikPlugin plugin) {
        this.plugin = plugin;
        reloadConfig();
    }

    public final void reloadConfig() {
        enabled = plugin.getConfig().getBoolean("anti_spam.enabled", true);

        floodEnabled   = plugin.getConfig().getBoolean("anti_spam.flood.enabled", true);
        floodMax       = plugin.getConfig().getInt("anti_spam.flood.max_messages", 3);
        floodWindowSec = plugin.getConfig().getInt("anti_spam.flood.interval_seconds", 4);
        floodCmd       = plugin.getConfig().getString("anti_spam.flood.mute_command", "");

        repeatEnabled = plugin.getConfig().getBoolean("anti_spam.repeat.enabled", true);
        repeatMax     = plugin.getConfig().getInt("anti_spam.repeat.max_repeats", 2);
        repeatCmd     = plugin.getConfig().getString("anti_spam.repeat.mute_command", "");

        capsEnabled   = plugin.getConfig().getBoolean("anti_spam.caps.enabled", true);
        capsMinLen    = plugin.getConfig().getInt("anti_spam.caps.min_length", 6);
        capsThreshold = plugin.getConfig().getInt("anti_spam.caps.threshold", 70);
        capsCmd       = plugin.getConfig().getString("anti_spam.caps.mute_command", "");
    }

    // ── Chat check ──────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // Runs at LOW with ignoreCancelled, after ChatListener's LOWEST handler, so messages
        // already blocked there are neither checked nor counted.
        if (!enabled) return;
        Player player = event.getPlayer();
        // Exempt players are never recorded, so their counters stay empty.
        if (player.hasPermission("miravik.bypass") || player.hasPermission("miravik.admin")) return;

        String msg = event.getMessage();

        // Flood check
        if (floodEnabled && isFlood(player)) {
            event.setCancelled(true);
            punish(player, "spam_warning", floodCmd);
            return;
        }

        // Repeat check
        if (repeatEnabled && isRepeat(player, msg)) {
            event.setCancelled(true);
            punish(player, "repeat_warning", repeatCmd);
            return;
        }

        // Caps check
        if (capsEnabled && isCaps(msg)) {
            event.setCancelled(true);
            punish(player, "caps_warning", capsCmd);
            return;
        }

        // Record message only if it passed all checks
        recordMessage(player, msg);
    }

    // ── Detection methods ───────────────────────────────────────────────────

    /**
     * Returns true if the player already sent at least floodMax messages
     * within the last floodWindowSec seconds.
     */
    private boolean isFlood(Player player) {
        UUID uuid = player.getUniqueId();
        long now  = System.currentTimeMillis();
        // Multiplying by 1000L keeps the product long. With the defaults, a fourth message within
        // 4000 ms of three recorded ones is blocked.
        long window = floodWindowSec * 1000L;

        List<Long> times = messageTimes.computeIfAbsent(uuid, k -> new ArrayList<>());
        // The test is > rather than >=, so an entry exactly one window old is kept.
        times.removeIf(t -> now - t > window);   // prune old entries

        return times.size() >= floodMax;
    }

    /**
     * Returns true if the player sent the same message more than repeatMax times in a row.
     */
    private boolean isRepeat(Player player, String msg) {
        UUID uuid = player.getUniqueId();
        String last = lastMessage.get(uuid);
        if (last != null && last.equalsIgnoreCase(msg)) {
            // Only recordMessage stores the count, once per passing message. With repeatMax 2, the
            // first "hi" records 1 and the second 2; the third would be 3 and is blocked. The
            // comparison ignores case.
            int count = repeatCount.getOrDefault(uuid, 0) + 1;
            return count > repeatMax;
        }
        return false;
    }

    /**
     * Returns true if the message is mostly uppercase and above minLength.
     */
    private boolean isCaps(String msg) {
        // The length counts every character, but the ratio counts letters only. Integer division
        // truncates, so 9 uppercase of 13 letters gives 69 and passes at 70.
        if (msg.length() < capsMinLen) return false;
        long letters = msg.chars().filter(Character::isLetter).count();
        if (letters == 0) return false;
        long upper = msg.chars().filter(Character::isLetter).filter(Character::isUpperCase).count();
        return (upper * 100 / letters) >= capsThreshold;
    }

    // ── State updates ───────────────────────────────────────────────────────

    private void recordMessage(Player player, String msg) {
        UUID uuid = player.getUniqueId();
        // Only messages that pass are added, and entries are pruned only in isFlood.
        messageTimes.computeIfAbsent(uuid, k -> new ArrayList<>()).add(System.currentTimeMillis());

        String last = lastMessage.get(uuid);
        if (last != null && last.equalsIgnoreCase(msg)) {
            repeatCount.merge(uuid, 1, Integer::sum);
        } else {
            // Different text replaces the last message and resets the count to 1.
            lastMessage.put(uuid, msg);
            repeatCount.put(uuid, 1);
        }
    }

    // ── Punishment ──────────────────────────────────────────────────────────

    private void punish(Player player, String msgKey, String cmd) {
        String prefix = plugin.getLangConfig().getString("prefix", "");
        // Unlike ChatListener, a missing lang key still sends this default text.
        String msg    = plugin.getLangConfig().getString("messages." + msgKey, "&cViolation detected.");
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));

        if (cmd != null && !cmd.isEmpty()) {
            String command = cmd.replace("%player%", player.getName());
            // Dispatching through the scheduler runs the command on the main thread, since chat
            // may arrive asynchronously.
            Bukkit.getScheduler().runTask(plugin, () ->
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command));
        }
    }

    // ── Cleanup ─────────────────────────────────────────────────────────────

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping all state on quit means counters start fresh when the player rejoins.
        UUID uuid = event.getPlayer().getUniqueId();
        messageTimes.remove(uuid);
        lastMessage.remove(uuid);
        repeatCount.remove(uuid);
    }
}
