/* Stand-in for the v1_8_R3 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package org.bukkit.craftbukkit.v1_8_R3.entity;

import net.minecraft.server.v1_8_R3.EntityPlayer;

import org.bukkit.entity.Player;

public abstract class CraftPlayer implements Player {
	public abstract EntityPlayer getHandle();
}
