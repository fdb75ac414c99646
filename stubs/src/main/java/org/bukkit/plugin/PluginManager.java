// Stand-in for Bukkit's PluginManager: the installed plug-ins by name, and the event bus that
// calls each @EventHandler method in priority order, LOWEST first and MONITOR last.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    /**
     * Only forgets the name, so getPlugin gives null; Bukkit keeps it disabled, calls onDisable
     * and unregisters its listeners.
     */
    public void disablePlugin(Plugin plugin) { plugins.remove(plugin.getName()); }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    /**
     * Ignores the plug-in and reads only declared methods; Bukkit also takes inherited public
     * ones.
     */
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, info));
        }
    }

    /** An exception in a handler is logged, and the other handlers still run. */
    public void callEvent(Event event) {
        List<Handler> matching;
        synchronized (this) {
            matching = handlers.stream().filter(h -> h.method.getParameterTypes()[0].isInstance(event))
                    .sorted(Comparator.comparing(h -> h.info.priority())).toList();
        }
        for (Handler h : matching) {
            if (h.info.ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Logger.getLogger("").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(),
                        e instanceof InvocationTargetException ite ? ite.getCause() : e);
            }
        }
    }
}
