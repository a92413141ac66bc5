/* Stand-in for Bukkit 1.12.2's org.bukkit.inventory.InventoryHolder. */
package org.bukkit.inventory;

public interface InventoryHolder {
	Inventory getInventory();
}
