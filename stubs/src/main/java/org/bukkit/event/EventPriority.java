/* Stand-in for Bukkit 1.12.2's org.bukkit.event.EventPriority: handlers run from LOWEST to MONITOR. */
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
