/* Stand-in for the v1_7_R4 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package net.minecraft.server.v1_7_R4;

public class PacketPlayOutWorldParticles extends Packet {
	/**
	 * Ignores every argument, unlike the game's packet, which keeps them.
	 */
	public PacketPlayOutWorldParticles(String name, float x, float y, float z, float offsetX, float offsetY, float offsetZ,
			float speed, int count) {
	}
}
