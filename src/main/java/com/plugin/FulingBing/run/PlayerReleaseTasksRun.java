/*
 * Periodic TimerTask that drives the task timing. It completes tracking tasks whose executor has
 * stood on the target block long enough, settles expired tasks, and drops unpaid new tasks whose
 * time has passed. It also counts runs to clear the MySQL cache and to save changed tasks.
 * Payouts, messages and console commands are scheduled onto the server thread with delays of 1, 2
 * and 3 ticks, so completions run before expirations, and expirations run before the unpaid
 * cleanup. The gj map, keyed by executor name, holds the time each executor first stood on the
 * block.
 */
package com.plugin.FulingBing.run;

import com.plugin.FulingBing.PlayerReleaseTasksCore;
import com.plugin.FulingBing.PlayerReleaseTasksData;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksTasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerReleaseTasksRun extends TimerTask {

	@Override
	public void run() {
		// isStop skips the whole run, including the cache and save counters.
		if (PlayerReleaseTasksData.isStop) {
			return;
		}
		/**
		 * 跟踪任务 玩家在指定坐标停留足够时间后完成
		 */
		if (PlayerReleaseTasksData.playernum != 0) {
			Long time = System.currentTimeMillis();
			List<PlayerReleaseTasksTasks> gj = PlayerReleaseTasksCore.getTasksByGj(time);
			List<PlayerReleaseTasksTasks> save = new ArrayList<>();
			for (PlayerReleaseTasksTasks p : gj) {
				// An offline executor loses their start time, so tracking restarts from zero when
				// they return.
				Player pl = Bukkit.getPlayerExact(p.dPlayer);
				if (pl == null) {
					if (PlayerReleaseTasksData.gj.containsKey(p.dPlayer)) {
						PlayerReleaseTasksData.gj.remove(p.dPlayer);
					}
					continue;
				}
				Location loc = pl.getLocation();
				// The world and all three block coordinates must match exactly.
				if (loc.getWorld().getName().equals(p.world) && loc.getBlockX() == p.x && loc.getBlockY() == p.y
						&& loc.getBlockZ() == p.z) {

					// The first run on the block only records the start time, so completion can be
					// detected no earlier than the next run.
					if (!PlayerReleaseTasksData.gj.containsKey(p.dPlayer)) {
						PlayerReleaseTasksData.gj.put(p.dPlayer, time); // 记录开始时间
						pl.sendMessage(
								PlayerReleaseTasksData.message_gjstart.replaceAll("%d", "" + p.time));
						continue;
					} else {
						// Example: start 1,000,000 ms and time 5 give 1,300,000, and the task
						// completes on the first run at or after that.
						Long overtime = PlayerReleaseTasksData.gj.get(p.dPlayer) + (p.time * 60000);
						if (overtime <= time) {
							PlayerReleaseTasksData.gj.remove(p.dPlayer);
							p.dtype = 1;
							save.add(p);
						}
					}
				} else {
					// Leaving the block drops the start time, and the player is told that tracking
					// stopped.
					if (PlayerReleaseTasksData.gj.containsKey(p.dPlayer)) {
						PlayerReleaseTasksData.gj.remove(p.dPlayer);
						pl.sendMessage(PlayerReleaseTasksData.message_gjstop);
					}
				}
			}
			if (!save.isEmpty()) {
				overGjTasks(save);
			}
		}

		/**
		 * 过期的任务
		 */

		Long time = System.currentTimeMillis();
		List<PlayerReleaseTasksTasks> all = PlayerReleaseTasksCore.getTasksByOutTime(time);
		if (!all.isEmpty()) {
			outTimeMsg(all);
		}

		// Scheduled on every run, whether or not any task expired.
		clearNoNew();

		/**
		 * mysql的缓存按次数清理
		 */
		if (PlayerReleaseTasksData.usemysql) {
			// With mysqlCache 5, the counter climbs from 0 to 5 and the cache clears on the next
			// run, so it clears once every 6 runs.
			if (PlayerReleaseTasksData.thissqlcache >= PlayerReleaseTasksData.mysqlCache) {
				PlayerReleaseTasksData.thissqlcache = 0;
				if (!PlayerReleaseTasksData.sqlcache.isEmpty()) {
					PlayerReleaseTasksData.sqlcache.clear();
				}
			} else {
				PlayerReleaseTasksData.thissqlcache++;
			}
		}

		/**
		 * 按次数间隔保存任务 只在有改动时写入
		 */
		if (PlayerReleaseTasksData.savetime > 0) {
			// The comparison is strict, so with savetime 3 ttl goes 0 to 4 and a save happens
			// every 5 runs. isChange is cleared before saving, and only if it was set.
			if (PlayerReleaseTasksData.ttl > PlayerReleaseTasksData.savetime) {
				PlayerReleaseTasksData.ttl = 0;
				if (PlayerReleaseTasksData.isChange) {
					PlayerReleaseTasksData.isChange = false;
					PlayerReleaseTasksCore.saveTasks();
				}
			} else {
				PlayerReleaseTasksData.ttl++;
			}
		}

	}

	/*
	 * 跟踪任务完成后在主线程发放奖励
	 */

	private void overGjTasks(List<PlayerReleaseTasksTasks> save) {
		Bukkit.getServer().getScheduler().runTaskLater(PlayerReleaseTasksData.plugin, new Runnable() {
			@Override
			public void run() {
				for (PlayerReleaseTasksTasks p : save) {
					Player pl = Bukkit.getPlayerExact(p.dPlayer);
					// Bonus is getDouble(money * doneed), added on top of money.
					double doneed = PlayerReleaseTasksCore.getDouble(p.money * PlayerReleaseTasksData.doneed);
					if (pl != null) {
						pl.sendMessage(PlayerReleaseTasksData.message_domsg.replaceAll("%s", (p.money + doneed) + "")
								.replaceAll("%d", doneed + "").replaceAll("%r", p.money + ""));
					}
					// Paid by name, so an executor who went offline is still credited.
					PlayerReleaseTasksCore.addMoney(p.dPlayer, (p.money + doneed));
					Player cl = Bukkit.getPlayerExact(p.cPlayer);
					if (cl != null) {
						cl.sendMessage(PlayerReleaseTasksData.message_doover);
					}
					for (String t : PlayerReleaseTasksData.oktaskscmd) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
								t.replaceAll("%cplayer%", p.cPlayer).replaceAll("%dplayer%", p.dPlayer));
					}
				}
				// All completed tasks are stored together after every payout.
				PlayerReleaseTasksCore.setTasksById(save);
			}
		}, 1);
	}

	/*
	 * 结束过期任务 添加到延时线程队列中
	 */

	private void outTimeMsg(List<PlayerReleaseTasksTasks> all) {
		Bukkit.getServer().getScheduler().runTaskLater(PlayerReleaseTasksData.plugin, new Runnable() {

			@Override
			public void run() {
				List<PlayerReleaseTasksTasks> save = new ArrayList<PlayerReleaseTasksTasks>();
				for (PlayerReleaseTasksTasks p : all) {
					// msg = 1 marks the task as handled.
					p.msg = 1;
					double res = 0;
					// The doneed share is refunded only when an executor took the task.
					if (p.dPlayer != null) {
						res = PlayerReleaseTasksCore.getDouble(p.money * PlayerReleaseTasksData.doneed);
						Player dp = Bukkit.getPlayerExact(p.dPlayer);
						if (dp != null) {
							dp.sendMessage(PlayerReleaseTasksData.message_overtime);
						}
					}
					// With money 100, doneed 0.1 and nodore 0.5, the creator receives
					// getDouble(10) + getDouble(50) if the task was taken, and otherwise only
					// getDouble(50).
					double nodore = PlayerReleaseTasksCore.getDouble(p.money * PlayerReleaseTasksData.nodore);
					double rea = (res + nodore);
					Player pl = Bukkit.getPlayerExact(p.cPlayer);
					if (pl != null) {
						pl.sendMessage(PlayerReleaseTasksData.message_timeout.replaceAll("%s", rea + "")
								.replaceAll("%r", nodore + "").replaceAll("%d", res + ""));
						// The Player overload is used when the creator is online; otherwise the
						// credit goes by name.
						PlayerReleaseTasksCore.addMoney(pl, rea);
					} else {
						PlayerReleaseTasksCore.addMoney(p.cPlayer, rea);
					}
					save.add(p);
				}
				if (!save.isEmpty()) {
					// Tasks are stored before the commands run, and the command list is chosen by
					// whether an executor took the task.
					PlayerReleaseTasksCore.setTasksById(save);
					for (PlayerReleaseTasksTasks p : save) {
						if (p.dPlayer == null) {
							for (String t : PlayerReleaseTasksData.bedtaskscmd) {
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
										t.replaceAll("%cplayer%", p.cPlayer));
							}
						} else {
							for (String t : PlayerReleaseTasksData.playerbedtaskscmd) {
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
										t.replaceAll("%cplayer%", p.cPlayer).replaceAll("%dplayer%", p.dPlayer));
							}
						}
					}
				}
			}
		}, 2);
	}

	/**
	 * 清理没有付款的订单
	 */
	private void clearNoNew() {
		// Keys are collected first and removed afterwards, so newtasks is not changed while its
		// entrySet is being iterated.
		Bukkit.getServer().getScheduler().runTaskLater(PlayerReleaseTasksData.plugin, new Runnable() {
			@Override
			public void run() {
				Long time = System.currentTimeMillis();
				List<String> needre = new ArrayList<String>();
				for (Map.Entry<String, PlayerReleaseTasksTasks> entry : PlayerReleaseTasksData.newtasks.entrySet()) {
					PlayerReleaseTasksTasks p = entry.getValue();
					if (p.overtime < time) {
						Player pl = Bukkit.getPlayerExact(p.cPlayer);
						if (pl != null) {
							pl.sendMessage(PlayerReleaseTasksData.message_nonew);
						}
						needre.add(entry.getKey());
					}
				}
				for (String tmp : needre) {
					PlayerReleaseTasksData.newtasks.remove(tmp);
				}
			}
		}, 3);
	}
}
