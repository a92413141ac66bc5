/*
 * Sends a flame particle packet straight to each online player whose current world is named w,
 * outside the Bukkit API, at each coordinate minus half a block with zero spread, speed and count.
 */
package com.plugin.FulingBing.Particles;

import net.minecraft.server.v1_7_R2.PacketPlayOutWorldParticles;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_7_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class PlayerReleaseTasksP_2 {

	private PacketPlayOutWorldParticles getPacket(int x,int y, int z){
		return new PacketPlayOutWorldParticles("flame", x-0.5F, y-0.5F, z-0.5F, 0.0F, 0.0F, 0.0F, 0.0F, 0);
	}
	
	public void send(String w,int x,int y, int z){
		for(Player pl : Bukkit.getOnlinePlayers()){
			if(pl.getLocation().getWorld().getName().equals(w)){
				((CraftPlayer)pl).getHandle().playerConnection.sendPacket(getPacket(x,y,z));
			}
		}
	}
}
