/*
 * Draws the outline of the box between two block corners once a second on its own thread, calling
 * PlayerReleaseTasksCore.showParticles PlayerReleaseTasksData.particlesTime times with the same
 * world and corners.
 */
package com.plugin.FulingBing.run;

import com.plugin.FulingBing.PlayerReleaseTasksCore;
import com.plugin.FulingBing.PlayerReleaseTasksData;

import org.bukkit.World;

/**
 * 用粒子显示区域的边框 每秒一次 持续particlesTime秒
 */
public class PlayerReleaseTasksParticles extends Thread {

	World w;
	int x1, y1, z1;
	int x2, y2, z2;

	public PlayerReleaseTasksParticles(World w, int x1, int y1, int z1, int x2, int y2, int z2) {
		this.w = w;
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
	}

	@Override
	public void run() {
		for (int i = 0; i < PlayerReleaseTasksData.particlesTime; i++) {
			PlayerReleaseTasksCore.showParticles(w, x1, y1, z1, x2, y2, z2);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
