/*
 * Represents one reward task and converts it to and from one line of 26 space-separated fields.
 * toString writes the fields in the order setData reads them back: null strings are written as
 * empty, and empty tokens are read back as null. The no-arg constructor starts a new task with a
 * random id. The string constructors parse a stored line, and for type 2 tasks they also restore
 * the ItemStack, either by id through PlayerReleaseTasksCore or from a serialized string with a
 * shared cache. Because split(" ") is the only separator, no field may contain a space.
 */
package com.plugin.FulingBing.pojo;

import com.comphenix.protocol.utility.StreamSerializer;
import com.plugin.FulingBing.PlayerReleaseTasksCore;
import com.plugin.FulingBing.PlayerReleaseTasksData;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class PlayerReleaseTasksTasks {
	public String id; // uuid
	public String cPlayer; // 悬赏人
	public String dPlayer = null; // 执行任务玩家
	public String UcPlayer; // 悬赏人UUID
	public String UdPlayer = "none"; // 执行任务玩家UUID
	/**
	 * End time in epoch milliseconds; the timer compares it with System.currentTimeMillis().
	 */
	public Long overtime;
	/**
	 * Type 2 makes the constructors restore an ItemStack; the region check pays out only for type
	 * 4.
	 */
	public int ttype; // 任务类型
	public String killType;
	public int isKillPlayer;
	public int killNum;
	public ItemStack itemStack;
	public int itemNum = 0;
	public int x;
	public int y;
	public int z;
	public String world;
	/**
	 * Minutes the executor must stay on x, y, z; the timer multiplies it by 60000.
	 */
	public int time;
	public int x1;
	public int y1;
	public int z1;
	public int x2;
	public int y2;
	public int z2;
	public String clearworld;
	public double money;
	/**
	 * Set to 1 when a task is paid, so it is not paid a second time.
	 */
	public int dtype = 0; // 0 没做完 1 做完
	/**
	 * Set to 1 when the expiry payout has been handled.
	 */
	public int msg = 0; // 0 从来没结束 1 这个消息发送过了
	public int tempovertime;
	/**
	 * Keeps the serialized item string passed to the two-argument constructor, even when decoding
	 * failed.
	 */
	public String tempitem = null;

	public String toString() {
		return cPlayer + " " + StrToNull(dPlayer) + " " + overtime + " " + ttype + " " + StrToNull(killType) + " "
				+ isKillPlayer + " " + killNum + " " + itemNum + " " + x + " " + y + " " + z + " " + StrToNull(world)
				+ " " + time + " " + x1 + " " + y1 + " " + z1 + " " + x2 + " " + y2 + " " + z2 + " "
				+ StrToNull(clearworld) + " " + money + " " + dtype + " " + id + " " + msg + " " + StrToNull(UcPlayer)
				+ " " + StrToNull(UdPlayer);
	}

	public PlayerReleaseTasksTasks() {
		// Removing the dashes leaves a 32-character hex id with no spaces, so it survives the
		// space-split format.
		this.id = UUID.randomUUID().toString().replaceAll("-", "");
	}

	public PlayerReleaseTasksTasks(String str) {
		setData(str);
		if (this.ttype == 2) {
			// Type 2 tasks carry an item, which is read back by the task id.
			this.itemStack = PlayerReleaseTasksCore.readItem(id);
		}
	}

	/**
	 * tmp[0] 悬赏人
	 * tmp[1] 接悬赏的人
	 * tmp[2] 结束时间 时间戳
	 * tmp[3] 类型 2获取指定物品 4圈定区域
	 * tmp[4] 怪物类型
	 * tmp[5] 是否是专门杀玩家
	 * tmp[6] 杀死数量
	 * tmp[7] 物品数量
	 * tmp[8] 坐标x
	 * tmp[9] 坐标y
	 * tmp[10] 坐标z
	 * tmp[11] 世界
	 * tmp[12] 在坐标停留多久后完成 分钟
	 * tmp[13] - tmp[18] 区域的两个角坐标
	 * tmp[19] 区域的世界
	 * tmp[20] money
	 * tmp[21] 任务状态 0初始 1完成
	 * tmp[22] uuid
	 * tmp[23] 0从未发送 1已发送
	 * tmp[24] 悬赏人UUID
	 * tmp[25] 执行任务玩家UUID
	 * 
	 * @param str
	 * @param item 序列化后的物品
	 */
	public PlayerReleaseTasksTasks(String str, String item) {
		setData(str);
		if (this.ttype == 2) {
			// The cache is keyed by task id, so a task that is loaded again reuses its decoded
			// item.
			if (PlayerReleaseTasksData.cache.containsKey(id)) {
				itemStack = PlayerReleaseTasksData.cache.get(id);
			}else {
				if(PlayerReleaseTasksData.serializeUsePro) {
					// ProtocolLib's StreamSerializer decodes the string directly.
					try {
						this.itemStack = StreamSerializer.getDefault().deserializeItemStack(item);
					} catch (Exception e) {
						System.out.println(e);
						itemStack = null;
					}
				}else {
					// Otherwise saveString stores the string under the id, readItem reads it back
					// as an item, and removeItem discards the stored copy.
					if (PlayerReleaseTasksCore.saveString(item, id)) {
						this.itemStack = PlayerReleaseTasksCore.readItem(id);
						PlayerReleaseTasksCore.removeItem(id);
					}else {
						itemStack = null;
					}
				}
				// Only a successful decode is cached, so a failed one is tried again the next time
				// the task is built.
				if(itemStack != null) {
					PlayerReleaseTasksData.cache.put(id, itemStack);
				}
			}
			tempitem = item;
		}
	}

	private void setData(String str) {

		// Example: "alice  1700000000000 4 ..." yields tmp[1] == "", which StrToStr turns into a
		// null dPlayer.
		String[] tmp = str.split(" ");

		cPlayer = StrToStr(tmp[0]);
		dPlayer = StrToStr(tmp[1]);
		overtime = Long.parseLong(tmp[2]);
		ttype = Integer.parseInt(tmp[3]);
		killType = StrToStr(tmp[4]);
		isKillPlayer = Integer.parseInt(tmp[5]);
		killNum = Integer.parseInt(tmp[6]);
		itemNum = Integer.parseInt(tmp[7]);
		x = Integer.parseInt(tmp[8]);
		y = Integer.parseInt(tmp[9]);
		z = Integer.parseInt(tmp[10]);
		world = StrToStr(tmp[11]);
		time = Integer.parseInt(tmp[12]);
		x1 = Integer.parseInt(tmp[13]);
		y1 = Integer.parseInt(tmp[14]);
		z1 = Integer.parseInt(tmp[15]);
		x2 = Integer.parseInt(tmp[16]);
		y2 = Integer.parseInt(tmp[17]);
		z2 = Integer.parseInt(tmp[18]);
		clearworld = StrToStr(tmp[19]);
		money = Double.parseDouble(tmp[20]);
		dtype = Integer.parseInt(tmp[21]);
		id = StrToStr(tmp[22]);
		msg = Integer.parseInt(tmp[23]);
		UcPlayer = StrToStr(tmp[24]);
		UdPlayer = StrToStr(tmp[25]);
	}

	/**
	 * Inverse of StrToNull: an empty token becomes null.
	 */
	private String StrToStr(String str) {
		if (str.equals("")) {
			return null;
		}
		return str;
	}

	private String StrToNull(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}
}
