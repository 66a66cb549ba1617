// Stand-in for the Paper server API: registers listeners' @EventHandler methods and calls them
// by priority, LOWEST to MONITOR, skipping ignoreCancelled ones once the event is cancelled.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler meta) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found here, while Paper also registers non-public handler
        // methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler meta = m.getAnnotation(EventHandler.class);
            if (meta != null && m.getParameterCount() == 1) handlers.add(new Handler(listener, m, meta));
        }
        handlers.sort(Comparator.comparing(h -> h.meta().priority()));
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.meta().ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // A failing handler stops the event here, while Paper logs the error and goes on
                // to the next handler.
                throw new IllegalStateException("Handler " + h.method() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
