// Stand-in for the Paper server API: the base of every event; a cancellable one can be cancelled.
package org.bukkit.event;

public abstract class Event {

    /** Whether a part of an interaction goes ahead. */
    public enum Result { DENY, DEFAULT, ALLOW }

    /**
     * Every event is cancellable here, unlike Bukkit.
     */
    private boolean cancelled;

    public boolean isCancelled()             { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
