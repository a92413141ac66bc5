/* Stand-in for Bukkit 1.12.2's org.bukkit.OfflinePlayer: the player an economy account belongs to. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();
}
