/*
 * Spawns a flame particle in world w at each coordinate minus half a block.
 */
package com.plugin.FulingBing.Particles;

import org.bukkit.Particle;
import org.bukkit.World;

public class PlayerReleaseTasksP_0 {
	
	public void send(World w, int x, int y, int z) {
		w.spawnParticle(Particle.FLAME, x-0.5F, y-0.5F, z-0.5F, 0);
	}
}
