/*
 * Checks on a separate thread that the rectangular region of a task holds only air or allowed
 * blocks, then pays the executor on the server thread. run sorts each axis so the corners may come
 * in any order and scans every block in the box. A missing world, an exception or the first
 * disallowed block sends a message and stops; each of these exits calls isInClear(name, true)
 * first. Only a scan that passes reaches doOverTasks, which one tick later re-reads the task by id
 * and completes it if it is still type 4 and not done.
 */
package com.plugin.FulingBing.run;

import com.bekvon.bukkit.residence.api.ResidenceApi;
import com.plugin.FulingBing.PlayerReleaseTasksCore;
import com.plugin.FulingBing.PlayerReleaseTasksData;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksItem;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksTasks;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerReleaseTasksClear extends Thread {

	Player pl;
	PlayerReleaseTasksTasks p;

	public PlayerReleaseTasksClear(Player pl, PlayerReleaseTasksTasks p) {
		this.pl = pl;
		this.p = p;
	}

	@Override
	public void run() {

		int tx1, tx2;
		int ty1, ty2;
		int tz1, tz2;

		// Sorting each axis into min and max lets the loops count upward; for example x1 = 10 and
		// x2 = 4 give tx1 = 4 and tx2 = 10, so 7 columns are scanned.
		if (p.x1 > p.x2) {
			tx1 = p.x2;
			tx2 = p.x1;
		} else {
			tx1 = p.x1;
			tx2 = p.x2;
		}

		if (p.y1 > p.y2) {
			ty1 = p.y2;
			ty2 = p.y1;
		} else {
			ty1 = p.y1;
			ty2 = p.y2;
		}

		if (p.z1 > p.z2) {
			tz1 = p.z2;
			tz2 = p.z1;
		} else {
			tz1 = p.z1;
			tz2 = p.z2;
		}

		try {
			World w = Bukkit.getWorld(p.clearworld);
			if (w == null) {
				PlayerReleaseTasksData.isInClear(pl.getName(), true);
				pl.sendMessage(PlayerReleaseTasksData.message_noerror);
				return;
			}
			for (int x = tx1; x <= tx2; x++) {
				for (int y = ty1; y <= ty2; y++) {
					for (int z = tz1; z <= tz2; z++) {
						Block b = new Location(w, x, y, z).getBlock();
						if (b == null) {
							continue;
						}
						// Air always passes; only other blocks go through canPass.
						if (b.getType() != Material.AIR) {
							if (!canPass(b)) {
								PlayerReleaseTasksData.isInClear(pl.getName(), true);
								pl.sendMessage(PlayerReleaseTasksData.message_notclear);
								return;
							}
						}
					}
				}
			}
			PlayerReleaseTasksData.isInClear(pl.getName(), true);
		} catch (Exception e) {
			PlayerReleaseTasksData.isInClear(pl.getName(), true);
			pl.sendMessage(PlayerReleaseTasksData.message_noerror);
			return;
		}

		// Reached only when the scan finishes without returning early.
		doOverTasks();
	}

	private void doOverTasks() {
		// A delay of 1 tick moves the payout onto the server's main thread.
		Bukkit.getServer().getScheduler().runTaskLater(PlayerReleaseTasksData.plugin, new Runnable() {
			@Override
			public void run() {
				// The task is re-read by id instead of using p, so a change made since the scan,
				// such as being completed already, is seen.
				PlayerReleaseTasksTasks tp = PlayerReleaseTasksCore.getTasksById(p.id);
				if (tp == null) {
					pl.sendMessage(PlayerReleaseTasksData.message_noerror);
					return;
				}
				if (tp.ttype == 4) {
					// The dtype check prevents a second payout for the same task.
					if (tp.dtype == 0) {
						// With money 100 and doneed 0.1, the bonus is getDouble(10), and the
						// player is told and paid 100 plus that bonus.
						double doneed = PlayerReleaseTasksCore.getDouble(tp.money * PlayerReleaseTasksData.doneed);
						pl.sendMessage(PlayerReleaseTasksData.message_domsg.replaceAll("%s", (tp.money + doneed) + "")
								.replaceAll("%d", doneed + "").replaceAll("%r", tp.money + ""));
						tp.dtype = 1;
						PlayerReleaseTasksCore.addMoney(pl, (tp.money + doneed));
						Player cl = Bukkit.getPlayerExact(tp.cPlayer);
						if (cl != null) {
							cl.sendMessage(PlayerReleaseTasksData.message_doover);
						}
						// dtype is set to 1 before the task is stored.
						PlayerReleaseTasksCore.setTasksById(tp.id, tp);

						for (String t : PlayerReleaseTasksData.oktaskscmd) {

							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
									t.replaceAll("%cplayer%", p.cPlayer).replaceAll("%dplayer%", p.dPlayer));
						}
					} else {
						pl.sendMessage(PlayerReleaseTasksData.message_noerror);
					}
				} else {
					pl.sendMessage(PlayerReleaseTasksData.message_noerror);
				}
			}
		}, 1);

	}
	
	/**
	 * When passRes is set, any block inside a Residence region passes. Otherwise the block must
	 * match a passBlock entry by name or id, together with its raw data value. For example, type
	 * "STONE" with zid -1 accepts any stone, while type null, id 1 and zid 0 accepts id 1 only
	 * with data 0.
	 */
	private boolean canPass(Block b){
		if(PlayerReleaseTasksData.passRes) {
			if(ResidenceApi.getResidenceManager().getByLoc(b.getLocation()) != null) {
				return true;
			}
		}
		String str = b.getType().name();
		int zid = b.getState().getRawData();
		for (PlayerReleaseTasksItem pb : PlayerReleaseTasksData.passBlock) {
			if (pb.zid == -1 || pb.zid == zid) {
				if (pb.type != null) {
					if (pb.type.equals(str)) {
						return true;
					}
				} else {
					if (pb.id == b.getTypeId()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
