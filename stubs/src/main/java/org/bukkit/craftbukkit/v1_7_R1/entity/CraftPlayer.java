/* Stand-in for the v1_7_R1 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package org.bukkit.craftbukkit.v1_7_R1.entity;

import net.minecraft.server.v1_7_R1.EntityPlayer;

import org.bukkit.entity.Player;

public abstract class CraftPlayer implements Player {
	public abstract EntityPlayer getHandle();
}
