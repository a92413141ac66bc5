/* Stand-in for Bukkit 1.12.2's org.bukkit.entity.Entity: the members PlayerReleaseTasks calls. */
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {
	Location getLocation();

	EntityType getType();
}
