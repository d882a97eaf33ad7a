// Stand-in for the Bukkit API, not the real server: keeps the loaded plug-ins and calls their event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler info) { }

    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            // Only public methods are found here; Bukkit also registers non-public handlers
            // declared in the listener's class.
            if (info != null && method.getParameterCount() == 1) handlers.add(new Handler(listener, method, info));
        }
    }

    /** Runs the handlers of the event's type in priority order and gives the event back. */
    public <T extends Event> T callEvent(T event) {
        List<Handler> called = handlers.stream().filter(h -> h.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing((Handler h) -> h.info.priority())).toList();
        for (Handler handler : called) {
            if (handler.info.ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                // Bukkit logs a failing handler and goes on; this stub throws and stops.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.listener.getClass().getName(), e);
            }
        }
        return event;
    }
}
