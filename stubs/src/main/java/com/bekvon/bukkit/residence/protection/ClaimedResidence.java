/* Stand-in for Residence's com.bekvon.bukkit.residence.protection.ClaimedResidence: a claimed box of one world. */
package com.bekvon.bukkit.residence.protection;

import org.bukkit.Location;

public class ClaimedResidence {
	private final String world;
	private final int[] min;
	private final int[] max;

	public ClaimedResidence(String world, int[] corner1, int[] corner2) {
		this.world = world;
		min = new int[3];
		max = new int[3];
		for (int i = 0; i < 3; i++) {
			min[i] = Math.min(corner1[i], corner2[i]);
			max[i] = Math.max(corner1[i], corner2[i]);
		}
	}

	public boolean containsLoc(Location loc) {
		int[] at = { loc.getBlockX(), loc.getBlockY(), loc.getBlockZ() };
		for (int i = 0; i < 3; i++) {
			if (at[i] < min[i] || at[i] > max[i]) {
				return false;
			}
		}
		return loc.getWorld().getName().equals(world);
	}
}
