/* Stand-in for the v1_7_R4 game server's internals: lets PlayerReleaseTasksP_* compile; it never runs here. */
package net.minecraft.server.v1_7_R4;

public abstract class Packet {
}
