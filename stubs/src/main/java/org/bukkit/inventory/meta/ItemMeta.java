/* Stand-in for Bukkit 1.12.2's org.bukkit.inventory.meta.ItemMeta: display name and lore. */
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta {
	boolean hasDisplayName();

	String getDisplayName();

	void setDisplayName(String name);

	boolean hasLore();

	List<String> getLore();

	void setLore(List<String> lore);
}
