/* Stand-in for Bukkit 1.12.2's org.bukkit.scheduler.BukkitTask. */
package org.bukkit.scheduler;

public interface BukkitTask {
}
