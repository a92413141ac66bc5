/* Stand-in for Bukkit 1.12.2's org.bukkit.World: the members PlayerReleaseTasks calls. */
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
	String getName();

	Block getBlockAt(int x, int y, int z);

	void spawnParticle(Particle particle, double x, double y, double z, int count);
}
