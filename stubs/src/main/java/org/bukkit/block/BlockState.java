/* Stand-in for Bukkit 1.12.2's org.bukkit.block.BlockState: the block's data value. */
package org.bukkit.block;

public interface BlockState {
	@Deprecated
	byte getRawData();
}
