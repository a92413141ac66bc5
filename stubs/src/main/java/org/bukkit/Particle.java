/* Stand-in for Bukkit 1.12.2's org.bukkit.Particle: the one particle PlayerReleaseTasksP_0 shows. */
package org.bukkit;

public enum Particle {
	FLAME
}
