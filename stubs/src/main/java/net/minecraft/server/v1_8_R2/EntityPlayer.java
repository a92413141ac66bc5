/* Stand-in for the v1_8_R2 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package net.minecraft.server.v1_8_R2;

public abstract class EntityPlayer {
	public PlayerConnection playerConnection;
}
