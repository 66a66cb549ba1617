// Stand-in for the Paper server API: handler priorities, in the order they run.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
