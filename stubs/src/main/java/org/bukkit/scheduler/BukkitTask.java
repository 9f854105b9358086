/* Stand-in for the Bukkit server API (no registry serves it): a task on the server's scheduler. */
package org.bukkit.scheduler;

public interface BukkitTask {
}
