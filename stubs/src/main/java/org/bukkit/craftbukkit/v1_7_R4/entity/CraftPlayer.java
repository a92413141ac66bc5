/* Stand-in for the v1_7_R4 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityPlayer;

import org.bukkit.entity.Player;

public abstract class CraftPlayer implements Player {
	public abstract EntityPlayer getHandle();
}
