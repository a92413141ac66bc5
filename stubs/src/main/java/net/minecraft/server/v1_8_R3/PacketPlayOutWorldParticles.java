/* Stand-in for the v1_8_R3 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutWorldParticles implements Packet {
	public PacketPlayOutWorldParticles(EnumParticle particle, boolean longDistance, float x, float y, float z,
			float offsetX, float offsetY, float offsetZ, float speed, int count, int... data) {
	}
}
