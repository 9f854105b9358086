/* Stand-in for the Bukkit server API (no registry serves it): the order in which handlers get an event. */
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
