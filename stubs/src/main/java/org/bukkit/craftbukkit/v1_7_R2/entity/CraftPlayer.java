/* Stand-in for the v1_7_R2 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package org.bukkit.craftbukkit.v1_7_R2.entity;

import net.minecraft.server.v1_7_R2.EntityPlayer;

import org.bukkit.entity.Player;

public abstract class CraftPlayer implements Player {
	public abstract EntityPlayer getHandle();
}
