/*
 * Holds an ItemStack together with a close flag, a command list and an int loc.
 */
package com.plugin.FulingBing.pojo;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class PlayerReleaseTasksOtherItem {
	
	public boolean close;
	public ItemStack is;
	public List<String> cmd;
	public int loc;
}
