/* Stand-in for the v1_7_R3 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package net.minecraft.server.v1_7_R3;

public abstract class EntityPlayer {
	public PlayerConnection playerConnection;
}
