/* Stand-in for Bukkit 1.12.2's org.bukkit.block.Block: the members PlayerReleaseTasks calls. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
	Material getType();

	@Deprecated
	int getTypeId();

	BlockState getState();

	Location getLocation();
}
