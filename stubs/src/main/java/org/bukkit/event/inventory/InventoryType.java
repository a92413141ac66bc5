/* Stand-in for Bukkit 1.12.2's org.bukkit.event.inventory.InventoryType. */
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST, PLAYER
}
