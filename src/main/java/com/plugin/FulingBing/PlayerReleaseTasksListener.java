/*
 * Runs a chat- and menu-driven flow for posting paid tasks, and reacts to game events that advance
 * them. A menu click creates a draft task in PlayerReleaseTasksData.newtasks under the player's
 * name. Each later chat message fills one field and sets dtype to the next step, until the money
 * step charges the poster and registers the task. Clicks with the configured clear tool record box
 * corners in newbox, which the add menu can reuse. Kill events count down matching tasks and pay
 * out when a task completes, while close, quit and death events drop the player's isOpen entry.
 */
package com.plugin.FulingBing;

import com.plugin.FulingBing.GUI.PlayerReleaseTasksGUIAdd;
import com.plugin.FulingBing.GUI.PlayerReleaseTasksGUIMain;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksBox;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksOtherItem;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksTasks;
import com.plugin.FulingBing.run.PlayerReleaseTasksClear;
import com.plugin.FulingBing.run.PlayerReleaseTasksParticles;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as a Bukkit listener; all the state it reads and writes lives in the static maps and
 * settings of PlayerReleaseTasksData, keyed by player name.
 */
public class PlayerReleaseTasksListener implements Listener {
	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void AsyncPlayerChatEvent(final AsyncPlayerChatEvent e) {
		if (e.isCancelled()) {
			return;
		}
		// With no draft for this player the message is ordinary chat and passes through untouched.
		PlayerReleaseTasksTasks p = PlayerReleaseTasksData.newtasks
				.get(e.getPlayer().getName());
		if (p != null) {
			// Cancelled so the typed answer is not broadcast to other players.
			e.setCancelled(true);
			if (e.isAsynchronous()) {// 聊天在异步线程 输入交给主线程处理
				// A copy built with async=false is fed back into this method by the scheduler, so
				// isAsynchronous is false on that pass and the steps below run on the main thread,
				// where world and inventory calls are made.
				Bukkit.getServer().getScheduler()
						.runTaskLater(PlayerReleaseTasksData.plugin, new Runnable() {
							@Override
							public void run() {
								AsyncPlayerChatEvent(new AsyncPlayerChatEvent(false,
										e.getPlayer(), e.getMessage(), e.getRecipients()));
							}
						}, 0);
				return;
			}
			String str = e.getMessage();
			// Each configured pattern in remove is applied as a regular expression and its matches
			// deleted before the answer is parsed.
			for (String reg : PlayerReleaseTasksData.remove) {
				str = str.replaceAll(reg, "");
			}
			// The default branch covers dtype 0, and any other value without a case, as the final
			// reward-amount step.
			switch (p.dtype) {
			default:
				double d = PlayerReleaseTasksCore
						.getDouble(PlayerReleaseTasksCore.toDouble(str));
				// The amount must lie within minmoney..maxmoney inclusive; any other value ends
				// the draft.
				if (d < PlayerReleaseTasksData.minmoney
						|| d > PlayerReleaseTasksData.maxmoney) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				// For item tasks (ttype 2) the sample item is stored under the task id before any
				// money is taken, so a failed save aborts without charging.
				if (p.ttype == 2) {
					if (!PlayerReleaseTasksCore
							.saveItem(p.itemStack, p.id)) {
						PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
								.getName());
						e.getPlayer().sendMessage(
								PlayerReleaseTasksData.message_noerror);
						e.getPlayer().sendMessage(
								PlayerReleaseTasksData.message_nonew);
						return;
					}
				}
				// If removeMoney reports failure, the stored item is deleted and the draft dropped
				// with message_noye.
				if (PlayerReleaseTasksCore.removeMoney(e.getPlayer(), d)) {
					p.UcPlayer = e.getPlayer().getUniqueId().toString();
					p.money = d;
					// tempovertime holds the duration from step 5 and is turned into an absolute
					// deadline at 3600000 ms per unit, so 24 gives now + 86,400,000 ms; it is then
					// cleared.
					p.overtime = System.currentTimeMillis() + p.tempovertime
							* 3600000L;
					p.tempovertime = 0;
					// If registering fails, the charge is refunded and any stored item removed;
					// the draft is still discarded further down.
					if (PlayerReleaseTasksCore.addTasks(p)) {
						e.getPlayer().sendMessage(
								PlayerReleaseTasksData.message_newok);
						// With savetime 0 the tasks are written at once and the change flag
						// cleared; otherwise isChange marks them for a later save.
						PlayerReleaseTasksData.isChange = true;
						if (PlayerReleaseTasksData.savetime == 0) {
							PlayerReleaseTasksData.isChange = false;
							PlayerReleaseTasksCore.saveTasks();
						}
						// Each addtaskscmd template gets the poster's name for %cplayer%, and
						// runCmd sends them from the console one tick later.
						List<String> cmd = new ArrayList<String>();
						for (String t : PlayerReleaseTasksData.addtaskscmd) {
							cmd.add(t.replaceAll("%cplayer%", e.getPlayer()
									.getName()));
						}
						if (!cmd.isEmpty()) {
							runCmd(cmd);
						}
					} else {
						PlayerReleaseTasksCore.addMoney(e.getPlayer(), d);
						if (p.ttype == 2) {
							PlayerReleaseTasksCore.removeItem(p.id);
						}
						e.getPlayer().sendMessage(
								PlayerReleaseTasksData.message_noerror);
					}
				} else {
					if (p.ttype == 2) {
						PlayerReleaseTasksCore.removeItem(p.id);
					}
					PlayerReleaseTasksData.newtasks
							.remove(e.getPlayer().getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noye);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				// Reached after success or after a refunded failure; both the draft and any
				// selection box are discarded.
				PlayerReleaseTasksData.newtasks.remove(e.getPlayer().getName());
				if (PlayerReleaseTasksData.newbox.containsKey(e.getPlayer()
						.getName())) {
					PlayerReleaseTasksData.newbox.remove(e.getPlayer()
							.getName());
				}
				return;

			case 1:
				// Step 1 stores the kill target with all spaces removed and moves on to the
				// kill-count step. Every step also pushes the draft's overtime to 10 seconds from
				// now.
				p.killType = str.replaceAll(" ", "");
				p.overtime = System.currentTimeMillis() + 10 * 1000;
				p.dtype = 2;
				PlayerReleaseTasksData.newtasks.put(e.getPlayer().getName(), p);
				e.getPlayer().sendMessage(PlayerReleaseTasksData.message_ch2);
				return;

			case 2:
				// The kill count must be a positive integer. A valid count skips straight to step
				// 5, the duration.
				int num = PlayerReleaseTasksCore.toInt(str);
				if (num <= 0) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				p.killNum = num;
				p.overtime = System.currentTimeMillis() + 10 * 1000;
				p.dtype = 5;
				PlayerReleaseTasksData.newtasks.put(e.getPlayer().getName(), p);
				e.getPlayer().sendMessage(PlayerReleaseTasksData.message_ch5);
				return;
			case 3:
				// Step 3 takes an item count; the item held in hand becomes the sample, and it
				// must be present, not air and not on the stop list.
				num = PlayerReleaseTasksCore.toInt(str);
				if (num <= 0) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				ItemStack is = e.getPlayer().getItemInHand();
				if (is == null) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				if (is.getType() == Material.AIR) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				if (PlayerReleaseTasksCore.isInStopItemList(is)) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_stopitem);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				// The count is capped at 36 stacks of the held item (a stack size of 64 gives
				// 2304) and also at maxitem. A max stack size of -1 is treated as 1.
				int max = is.getMaxStackSize();
				if (max == -1) {
					max = 1;
				}
				max = max * 36;
				if (num > max || num > PlayerReleaseTasksData.maxitem) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_ctno);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				p.itemNum = num;
				// The sample kept on the task has amount 1; the wanted quantity lives in itemNum.
				ItemStack ais = PlayerReleaseTasksCore.copyItem(is);
				ais.setAmount(1);
				p.itemStack = ais;
				p.overtime = System.currentTimeMillis() + 10 * 1000;
				p.dtype = 5;
				PlayerReleaseTasksData.newtasks.put(e.getPlayer().getName(), p);
				e.getPlayer().sendMessage(PlayerReleaseTasksData.message_ch5);
				return;
			case 4:
				// Step 4 reads a time value, capped by maxAfkTime, and records the player's
				// current block position as the task spot.
				num = PlayerReleaseTasksCore.toInt(str);
				if (num <= 0) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				if (num > PlayerReleaseTasksData.maxAfkTime) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_ctno);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				p.time = num;
				Location loc = e.getPlayer().getLocation();
				p.world = loc.getWorld().getName();
				// The current world must appear in worldlist; otherwise the draft ends with
				// message_noworld.
				if (isInWorld(p.world)) {
					p.x = loc.getBlockX();
					p.y = loc.getBlockY();
					p.z = loc.getBlockZ();
					p.overtime = System.currentTimeMillis() + 10 * 1000;
					p.dtype = 5;
					PlayerReleaseTasksData.newtasks.put(e.getPlayer().getName(),
							p);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_ch5);
					return;
				} else {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noworld);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
			case 5:
				// Step 5: the duration must lie within mintime..maxtime. It stays in tempovertime
				// until the money step converts it into a deadline.
				num = PlayerReleaseTasksCore.toInt(str);
				if (num < PlayerReleaseTasksData.mintime
						|| num > PlayerReleaseTasksData.maxtime) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				if (p.ttype == 3) {// 挂机
					// For ttype 3, num*60 may not be smaller than the time entered in step 4: num
					// 2 gives 120, so a time of 150 is rejected with message_cgno.
					if (num * 60 < p.time) {
						PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
								.getName());
						e.getPlayer().sendMessage(
								PlayerReleaseTasksData.message_cgno);
						e.getPlayer().sendMessage(
								PlayerReleaseTasksData.message_nonew);
						return;
					}
				}
				p.tempovertime = num;
				p.overtime = System.currentTimeMillis() + 10 * 1000;
				// dtype 0 falls into the default branch, so the next message is read as the reward
				// amount.
				p.dtype = 0;
				PlayerReleaseTasksData.newtasks.put(e.getPlayer().getName(), p);
				e.getPlayer().sendMessage(PlayerReleaseTasksData.message_ch0);
				return;
			case 6:
				// Step 6 expects two corners as "x,y,z x,y,z", split first on a single space and
				// then on commas.
				String[] zb = str.split(" ");
				if (zb.length != 2) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				String[] zb1 = zb[0].split(",");
				String[] zb2 = zb[1].split(",");
				int x1, y1, z1, x2, y2, z2;
				// A non-number, or a corner with fewer than three parts (an
				// ArrayIndexOutOfBoundsException), lands in the catch and ends the draft. Parts
				// after the third are ignored.
				try {
					x1 = Integer.parseInt(zb1[0]);
					y1 = Integer.parseInt(zb1[1]);
					z1 = Integer.parseInt(zb1[2]);
					x2 = Integer.parseInt(zb2[0]);
					y2 = Integer.parseInt(zb2[1]);
					z2 = Integer.parseInt(zb2[2]);
				} catch (Exception e2) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noinput);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				// Regions above the size limit are refused, and message_maxblock gets %d replaced
				// by maxclear.
				if (isOverMaxClear(x1, y1, z1, x2, y2, z2)) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_maxblock.replaceAll(
									"%d", "" + PlayerReleaseTasksData.maxclear));
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				// The region is tied to the world the player stands in when answering, and that
				// world must be in worldlist.
				p.clearworld = e.getPlayer().getLocation().getWorld().getName();
				if (!isInWorld(p.clearworld)) {
					PlayerReleaseTasksData.newtasks.remove(e.getPlayer()
							.getName());
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_noworld);
					e.getPlayer().sendMessage(
							PlayerReleaseTasksData.message_nonew);
					return;
				}
				p.x1 = x1;
				p.y1 = y1;
				p.z1 = z1;
				p.x2 = x2;
				p.y2 = y2;
				p.z2 = z2;
				p.overtime = System.currentTimeMillis() + 10 * 1000;
				p.dtype = 5;
				PlayerReleaseTasksData.newtasks.put(e.getPlayer().getName(), p);
				e.getPlayer().sendMessage(PlayerReleaseTasksData.message_ch5);
				// Particles outline the accepted region in the player's current world.
				PlayerReleaseTasksParticles pp = new PlayerReleaseTasksParticles(
						e.getPlayer().getLocation().getWorld(), x1, y1, z1, x2,
						y2, z2);
				pp.start();
				return;
			}
		}
	}

	/**
	 * Runs the given commands as the console one tick later, outside the chat handling pass.
	 */
	private void runCmd(final List<String> str) {
		Bukkit.getServer()
				.getScheduler()
				.runTaskLater(PlayerReleaseTasksData.plugin,
						new Runnable() {

							@Override
							public void run() {
								for (String t : str) {
									Bukkit.dispatchCommand(
											Bukkit.getConsoleSender(), t);
								}
							}

						}, 1);
	}

	/**
	 * Approximates the region's volume as the product of the three axis differences, each raised
	 * to at least 1, and compares it with maxclear. Doubles keep the product from overflowing int.
	 * For (0,0,0) to (10,5,0) this gives 10*5*1 = 50.
	 */
	private static boolean isOverMaxClear(int x1, int y1, int z1, int x2,
			int y2, int z2) {
		double p1 = Math.max(Math.abs((double) x2 - x1), 1);
		double p2 = Math.max(Math.abs((double) y2 - y1), 1);
		double p3 = Math.max(Math.abs((double) z2 - z1), 1);
		return p1 * p2 * p3 > PlayerReleaseTasksData.maxclear;
	}

	/**
	 * A world counts as allowed when some worldlist entry starts with its name followed by a
	 * space, so "world" matches an entry beginning "world " but not one beginning "world_nether".
	 */
	private boolean isInWorld(String w) {
		w += " ";
		for (String tmp : PlayerReleaseTasksData.worldlist) {
			if (tmp.startsWith(w)) {
				return true;
			}
		}
		return false;
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void PlayerInteractEvent(PlayerInteractEvent e) {
		if (e.isCancelled()) {
			return;
		}
		if (e.hasBlock() && e.hasItem()) {
			// Only active when open_pt_5 is set, and only for clicks that hit a block while
			// holding an item.
			if (PlayerReleaseTasksData.open_pt_5) {
				ItemStack is = e.getItem();
				if (is.getType() == PlayerReleaseTasksData.clearItem.getType()
						&& is.getDurability() == PlayerReleaseTasksData.clearItem
								.getDurability()) {
					// Outside the allowed worlds the tool only sends messages and discards any box
					// already started.
					if (!isInWorld(e.getPlayer().getLocation().getWorld()
							.getName())) {
						e.getPlayer().sendMessage(
								PlayerReleaseTasksData.message_noworld);
						e.getPlayer().sendMessage(
								PlayerReleaseTasksData.message_rebox);
						if (PlayerReleaseTasksData.newbox.containsKey(e
								.getPlayer().getName())) {
							PlayerReleaseTasksData.newbox.remove(e.getPlayer()
									.getName());
						}
						return;
					}
					if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
						// The first click with either button starts a box whose two corners are
						// both on the clicked block.
						if (!PlayerReleaseTasksData.newbox.containsKey(e
								.getPlayer().getName())) {
							putNewBox(e.getPlayer().getName(), e
									.getClickedBlock().getLocation());
							e.getPlayer().sendMessage(
									PlayerReleaseTasksData.message_pos);
							return;
						} else {
							PlayerReleaseTasksBox pb = PlayerReleaseTasksData.newbox
									.get(e.getPlayer().getName());
							// A box left over from another world is replaced by a new one at this
							// block, so corners are never mixed across worlds.
							if (!pb.world.equals(e.getPlayer().getLocation()
									.getWorld().getName())) {
								putNewBox(e.getPlayer().getName(), e
										.getClickedBlock().getLocation());
								e.getPlayer().sendMessage(
										PlayerReleaseTasksData.message_rebox);
								e.getPlayer()
										.sendMessage(
												PlayerReleaseTasksData.message_pos);
								return;
							}
							Location loc = e.getClickedBlock().getLocation();
							pb.x1 = loc.getBlockX();
							pb.y1 = loc.getBlockY();
							pb.z1 = loc.getBlockZ();
							PlayerReleaseTasksData.newbox.put(e.getPlayer()
									.getName(), pb);
							e.getPlayer().sendMessage(
									PlayerReleaseTasksData.message_pos);
							// After each corner update, lookBox checks the size and draws the
							// outline.
							lookBox(pb, e.getPlayer());
						}
					}
					if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
						if (!PlayerReleaseTasksData.newbox.containsKey(e
								.getPlayer().getName())) {
							putNewBox(e.getPlayer().getName(), e
									.getClickedBlock().getLocation());
							e.getPlayer().sendMessage(
									PlayerReleaseTasksData.message_pos);
							return;
						} else {
							PlayerReleaseTasksBox pb = PlayerReleaseTasksData.newbox
									.get(e.getPlayer().getName());
							if (!pb.world.equals(e.getPlayer().getLocation()
									.getWorld().getName())) {
								putNewBox(e.getPlayer().getName(), e
										.getClickedBlock().getLocation());
								e.getPlayer().sendMessage(
										PlayerReleaseTasksData.message_rebox);
								e.getPlayer()
										.sendMessage(
												PlayerReleaseTasksData.message_pos);
								return;
							}
							Location loc = e.getClickedBlock().getLocation();
							pb.x2 = loc.getBlockX();
							pb.y2 = loc.getBlockY();
							pb.z2 = loc.getBlockZ();
							PlayerReleaseTasksData.newbox.put(e.getPlayer()
									.getName(), pb);
							e.getPlayer().sendMessage(
									PlayerReleaseTasksData.message_pos);
							lookBox(pb, e.getPlayer());
						}
					}
				}
			}
		}
	}

	/**
	 * Creates or replaces the player's box as a single block, with both corners at the given
	 * location.
	 */
	public void putNewBox(String name, Location loc) {
		PlayerReleaseTasksBox pb = new PlayerReleaseTasksBox();
		pb.world = loc.getWorld().getName();
		pb.x1 = loc.getBlockX();
		pb.y1 = loc.getBlockY();
		pb.z1 = loc.getBlockZ();
		pb.x2 = pb.x1;
		pb.y2 = pb.y1;
		pb.z2 = pb.z1;
		PlayerReleaseTasksData.newbox.put(name, pb);
	}

	/**
	 * Removes the box and tells the player to start over if it exceeds maxclear; otherwise it
	 * shows particles, unless both corners are the same block.
	 */
	public void lookBox(PlayerReleaseTasksBox pb, Player pl) {
		int p1 = Math.abs(pb.x2 - pb.x1);
		int p2 = Math.abs(pb.y2 - pb.y1);
		int p3 = Math.abs(pb.z2 - pb.z1);
		if (isOverMaxClear(pb.x1, pb.y1, pb.z1, pb.x2, pb.y2, pb.z2)) {
			PlayerReleaseTasksData.newbox.remove(pl.getName());
			pl.sendMessage(PlayerReleaseTasksData.message_maxblock.replaceAll(
					"%d", "" + PlayerReleaseTasksData.maxclear));
			pl.sendMessage(PlayerReleaseTasksData.message_rebox);
			return;
		}
		if (p1 != 0 || p2 != 0 || p3 != 0) {
			PlayerReleaseTasksParticles pp = new PlayerReleaseTasksParticles(
					pl.getLocation().getWorld(), pb.x1, pb.y1, pb.z1, pb.x2,
					pb.y2, pb.z2);
			pp.start();
		}
	}

	// Inv open
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void InventoryClickEvent(InventoryClickEvent e) {
		// Handles clicks in this plugin's menus for players tracked in isOpen.
		if (e.isCancelled()) {
			return;
		}
		Inventory inv = e.getInventory();
		Player pl = (Player) e.getWhoClicked();
		if (PlayerReleaseTasksData.isOpen.containsKey(pl.getName())) {
			// The open inventory must still look like the menu: a chest of guiline*9 slots, with
			// each navigation item at its configured slot and of its configured material.
			// Otherwise the player is untracked and the click is left alone.
			if (inv.getType() != InventoryType.CHEST
					|| inv.getSize() != PlayerReleaseTasksData.guiline * 9) {
				PlayerReleaseTasksData.isOpen.remove(pl.getName());
				return;
			}
			if (inv.getItem(PlayerReleaseTasksData.pageitemloc_1) == null
					|| inv.getItem(PlayerReleaseTasksData.pageitemloc_2) == null
					|| inv.getItem(PlayerReleaseTasksData.additemloc) == null
					|| inv.getItem(PlayerReleaseTasksData.alltasksitemloc) == null
					|| inv.getItem(PlayerReleaseTasksData.mytasksitemloc) == null
					|| inv.getItem(PlayerReleaseTasksData.bedtasksitemloc) == null
					|| inv.getItem(PlayerReleaseTasksData.overtasksitemloc) == null) {
				PlayerReleaseTasksData.isOpen.remove(pl.getName());
				return;
			}
			if (inv.getItem(PlayerReleaseTasksData.pageitemloc_1).getType() != PlayerReleaseTasksData.pageitem
					.getType()
					|| inv.getItem(PlayerReleaseTasksData.pageitemloc_2)
							.getType() != PlayerReleaseTasksData.pageitem
							.getType()
					|| inv.getItem(PlayerReleaseTasksData.additemloc).getType() != PlayerReleaseTasksData.additem
							.getType()
					|| inv.getItem(PlayerReleaseTasksData.alltasksitemloc)
							.getType() != PlayerReleaseTasksData.alltasksitem
							.getType()
					|| inv.getItem(PlayerReleaseTasksData.mytasksitemloc)
							.getType() != PlayerReleaseTasksData.mytasksitem
							.getType()
					|| inv.getItem(PlayerReleaseTasksData.bedtasksitemloc)
							.getType() != PlayerReleaseTasksData.bedtasksitem
							.getType()
					|| inv.getItem(PlayerReleaseTasksData.overtasksitemloc)
							.getType() != PlayerReleaseTasksData.overtasksitem
							.getType()) {
				PlayerReleaseTasksData.isOpen.remove(pl.getName());
				return;
			}
			// From here on, every click in a tracked menu is cancelled, so items cannot be moved
			// in or out.
			e.setCancelled(true);
			e.setResult(Event.Result.DENY);
			int id = e.getRawSlot();
			// Raw slots at or above guiline*9 belong to the player's own inventory and are
			// ignored.
			if (id < 0 || id >= PlayerReleaseTasksData.guiline * 9) {
				return;
			}
			ItemStack is = e.getInventory().getItem(id);
			if (is == null) {
				return;
			}
			if (is.getType() == Material.AIR) {
				return;
			}
			// data[0] is the view: 2 to 5 are the task lists opened by the four tab buttons, 6 is
			// the add menu and 7 the kill-target list; data[1] is the current page.
			Integer[] data = PlayerReleaseTasksData.isOpen.get(pl.getName());
			// The page buttons step one page back or forward, either in the task lists (views
			// below 6) or in the kill list (view 7).
			if (id == PlayerReleaseTasksData.pageitemloc_1) {
				if (data[0] < 6) {
					PlayerReleaseTasksGUIMain.openInv(pl, data[1] - 1, data[0]);
				}
				if (data[0] == 7) {
					PlayerReleaseTasksGUIAdd.showKillList(pl, data[1] - 1);
				}
				return;
			}

			if (id == PlayerReleaseTasksData.pageitemloc_2) {
				if (data[0] < 6) {
					PlayerReleaseTasksGUIMain.openInv(pl, data[1] + 1, data[0]);
				}
				if (data[0] == 7) {
					PlayerReleaseTasksGUIAdd.showKillList(pl, data[1] + 1);
				}
				return;
			}
			if (id == PlayerReleaseTasksData.additemloc) {
				PlayerReleaseTasksGUIAdd.openInv(pl);
				return;
			}
			if (id == PlayerReleaseTasksData.alltasksitemloc) {
				PlayerReleaseTasksGUIMain.openInv(pl, 1, 2);
				return;
			}
			if (id == PlayerReleaseTasksData.mytasksitemloc) {
				PlayerReleaseTasksGUIMain.openInv(pl, 1, 3);
				return;
			}
			if (id == PlayerReleaseTasksData.bedtasksitemloc) {
				PlayerReleaseTasksGUIMain.openInv(pl, 1, 4);
				return;
			}
			if (id == PlayerReleaseTasksData.overtasksitemloc) {
				PlayerReleaseTasksGUIMain.openInv(pl, 1, 5);
				return;
			}
			// Task slots are handled per view; any other slot may be a configured extra button.
			if (PlayerReleaseTasksData.dataitemloc.contains(id)) {
				if (data[0] == 6) {
					if (e.isShiftClick()) {
						return;
					}
					// Each add-menu entry starts a draft with a 10 second deadline and a dtype
					// naming the first chat step: 1 for a player-kill target, 3 for an item count,
					// 4 for a time value, 6 for coordinates. Entry 1 opens the mob list instead.
					if (id == PlayerReleaseTasksData.addId[0]) {
						PlayerReleaseTasksTasks p = new PlayerReleaseTasksTasks();
						p.dtype = 1;
						p.overtime = System.currentTimeMillis() + 10 * 1000;
						p.cPlayer = pl.getName();
						p.ttype = 1;
						p.isKillPlayer = 1;
						PlayerReleaseTasksData.newtasks.put(pl.getName(), p);
						pl.closeInventory();
						pl.sendMessage(PlayerReleaseTasksData.message_ch1);
					}
					if (id == PlayerReleaseTasksData.addId[1]) {
						PlayerReleaseTasksGUIAdd.showKillList(pl, 1);
					}
					if (id == PlayerReleaseTasksData.addId[2]) {
						PlayerReleaseTasksTasks p = new PlayerReleaseTasksTasks();
						p.dtype = 3;
						p.overtime = System.currentTimeMillis() + 10 * 1000;
						p.cPlayer = pl.getName();
						p.ttype = 2;
						PlayerReleaseTasksData.newtasks.put(pl.getName(), p);
						pl.closeInventory();
						pl.sendMessage(PlayerReleaseTasksData.message_ch3);
					}
					if (id == PlayerReleaseTasksData.addId[3]) {
						PlayerReleaseTasksTasks p = new PlayerReleaseTasksTasks();
						p.dtype = 4;
						p.overtime = System.currentTimeMillis() + 10 * 1000;
						p.cPlayer = pl.getName();
						p.ttype = 3;
						PlayerReleaseTasksData.newtasks.put(pl.getName(), p);
						pl.closeInventory();
						pl.sendMessage(PlayerReleaseTasksData.message_ch4);
					}
					if (id == PlayerReleaseTasksData.addId[4]) {
						PlayerReleaseTasksTasks p = new PlayerReleaseTasksTasks();
						p.dtype = 6;
						p.overtime = System.currentTimeMillis() + 10 * 1000;
						p.cPlayer = pl.getName();
						p.ttype = 4;
						pl.closeInventory();
						// If the player already marked a box larger than one block in their
						// current world, that box is used and the coordinate step skipped, going
						// straight to the duration step.
						if (PlayerReleaseTasksData.newbox
								.containsKey(pl.getName())) {
							PlayerReleaseTasksBox pb = PlayerReleaseTasksData.newbox
									.get(pl.getName());
							if (pb.x1 != pb.x2 || pb.y1 != pb.y2
									|| pb.z1 != pb.z2) {
								if (pl.getLocation().getWorld().getName()
										.equals(pb.world)) {
									p.clearworld = pb.world;
									p.x1 = pb.x1;
									p.y1 = pb.y1;
									p.z1 = pb.z1;
									p.x2 = pb.x2;
									p.y2 = pb.y2;
									p.z2 = pb.z2;
									p.dtype = 5;
									PlayerReleaseTasksData.newtasks.put(
											pl.getName(), p);
									pl.sendMessage(PlayerReleaseTasksData.message_ch5);
									PlayerReleaseTasksParticles pp = new PlayerReleaseTasksParticles(
											pl.getLocation().getWorld(), pb.x1,
											pb.y1, pb.z1, pb.x2, pb.y2, pb.z2);
									pp.start();
									return;
								}
							}
						}
						// Without a usable box, the player must type the coordinates.
						PlayerReleaseTasksData.newtasks.put(pl.getName(), p);
						pl.sendMessage(PlayerReleaseTasksData.message_ch6);
					}
				}
				if (data[0] == 7) {
					if (e.isShiftClick()) {
						return;
					}
					// The mob type is taken from the item's first lore line after stripping the
					// "§7Type:" prefix, and the draft starts at the kill-count step.
					String type = is.getItemMeta().getLore().get(0)
							.replaceAll("§7Type:", "");
					PlayerReleaseTasksTasks p = new PlayerReleaseTasksTasks();
					p.dtype = 2;
					p.isKillPlayer = 0;
					p.killType = type;
					p.overtime = System.currentTimeMillis() + 10 * 1000;
					p.cPlayer = pl.getName();
					p.ttype = 1;
					PlayerReleaseTasksData.newtasks.put(pl.getName(), p);
					pl.closeInventory();
					pl.sendMessage(PlayerReleaseTasksData.message_ch2);
				}
				if (data[0] == 2) {
					// View 2: a right click previews the task, showing the item for item tasks or
					// the outline for clear tasks in the same world. The accept click is a left
					// click, or a shift-left click when needShift is set.
					PlayerReleaseTasksTasks p = PlayerReleaseTasksCore
							.getTasksByItem(is);
					if (p == null) {
						pl.closeInventory();
						pl.sendMessage(PlayerReleaseTasksData.message_noerror);
						return;
					} else {
						if (e.getClick() == ClickType.RIGHT) {
							if (e.isShiftClick()) {
								return;
							}
							pl.closeInventory();
							if (p.ttype == 2) {
								PlayerReleaseTasksGUIMain.lookItem(pl, p);
							}
							if (p.ttype == 4) {
								World w = pl.getLocation().getWorld();
								if (w.getName().equals(p.clearworld)) {
									PlayerReleaseTasksParticles pp = new PlayerReleaseTasksParticles(
											w, p.x1, p.y1, p.z1, p.x2, p.y2,
											p.z2);
									pp.start();
								}
							}
						} else {
							if (PlayerReleaseTasksData.needShift) {
								if (e.getClick() != ClickType.SHIFT_LEFT) {
									return;
								}
							} else {
								if (e.getClick() != ClickType.LEFT) {
									return;
								}
							}
							// Accepting one's own task calls reTasks and someone else's calls
							// wandDoTasks; the list is then reopened at page 1.
							if (p.cPlayer.equals(pl.getName())) {
								PlayerReleaseTasksCore.reTasks(p.id, pl);
							} else {
								PlayerReleaseTasksCore
										.wandDoTasks(p.id, pl);
							}
							PlayerReleaseTasksGUIMain.openInv(pl, 1, 2);
						}
					}
				}
				// View 3 ignores shift clicks, and only tasks in dtype 0 react. Item tasks open
				// the preview on a right click and call tjTasks on any other click.
				if (data[0] == 3) {
					PlayerReleaseTasksTasks p = PlayerReleaseTasksCore
							.getTasksByItem(is);
					if (p == null) {
						pl.closeInventory();
						pl.sendMessage(PlayerReleaseTasksData.message_noerror);
						return;
					} else {
						if (e.isShiftClick()) {
							return;
						}
						if (p.ttype == 2) {
							if (p.dtype == 0) {
								if (e.getClick() == ClickType.RIGHT) {
									PlayerReleaseTasksGUIMain.lookItem(pl, p);
								} else {
									pl.closeInventory();
									PlayerReleaseTasksCore
											.tjTasks(p.id, pl);
								}
							}
						}
						if (p.ttype == 4) {
							if (p.dtype == 0) {
								pl.closeInventory();
								if (e.getClick() == ClickType.RIGHT) {
									World w = pl.getLocation().getWorld();
									if (w.getName().equals(p.clearworld)) {
										PlayerReleaseTasksParticles pp = new PlayerReleaseTasksParticles(
												w, p.x1, p.y1, p.z1, p.x2, p.y2,
												p.z2);
										pp.start();
									}
								} else {
									// Other clicks on a clear task start a PlayerReleaseTasksClear
									// run, unless isInClear reports one already running for this
									// player.
									if (PlayerReleaseTasksData.isInClear(
											pl.getName(), false)) {
										pl.sendMessage(PlayerReleaseTasksData.message_nolookclear);
										return;
									} else {
										pl.sendMessage(PlayerReleaseTasksData.message_lookclear);
										PlayerReleaseTasksClear pr = new PlayerReleaseTasksClear(pl, p);
										pr.start();
									}
								}
							}
						}

					}
				}
				// View 4: a right click previews, and a shift click on a matching task does
				// nothing. Any other click, or a slot with no matching task, calls
				// clearOutTimeTasks and reopens this view.
				if (data[0] == 4) {
					PlayerReleaseTasksTasks p = PlayerReleaseTasksCore
							.getTasksByItem(is);
					if (p != null) {
						if (e.isShiftClick()) {
							return;
						}
						if (e.getClick() == ClickType.RIGHT) {
							if (p.ttype == 2) {
								PlayerReleaseTasksGUIMain.lookItem(pl, p);
							}
							if (p.ttype == 4) {
								pl.closeInventory();
								World w = pl.getLocation().getWorld();
								if (w.getName().equals(p.clearworld)) {
									PlayerReleaseTasksParticles pp = new PlayerReleaseTasksParticles(
											w, p.x1, p.y1, p.z1, p.x2, p.y2,
											p.z2);
									pp.start();
								}
							}
							return;
						}
					}
					PlayerReleaseTasksCore
							.clearOutTimeTasks(pl);
					PlayerReleaseTasksGUIMain.openInv(pl, 1, 4);
				}
				// View 5: a right click previews. Other clicks return items through getItemByTasks
				// when itemNum is above 0; otherwise they call clearOverTasks and reopen the view.
				if (data[0] == 5) {
					PlayerReleaseTasksTasks p = PlayerReleaseTasksCore
							.getTasksByItem(is);
					if (p == null) {
						pl.closeInventory();
						pl.sendMessage(PlayerReleaseTasksData.message_noerror);
						return;
					} else {
						if (e.isShiftClick()) {
							return;
						}
						if (e.getClick() == ClickType.RIGHT) {
							if (p.ttype == 2) {
								PlayerReleaseTasksGUIMain.lookItem(pl, p);
							}
							if (p.ttype == 4) {
								pl.closeInventory();
								World w = pl.getLocation().getWorld();
								if (w.getName().equals(p.clearworld)) {
									PlayerReleaseTasksParticles pp = new PlayerReleaseTasksParticles(
											w, p.x1, p.y1, p.z1, p.x2, p.y2,
											p.z2);
									pp.start();
								}
							}
						} else {
							if (p.itemNum > 0) {
								pl.closeInventory();
								PlayerReleaseTasksCore.getItemByTasks(p.id,
										pl);
							} else {
								PlayerReleaseTasksCore
										.clearOverTasks(pl);
								PlayerReleaseTasksGUIMain.openInv(pl, 1, 5);
							}
						}
					}
				}
				if (data[0] == 8) {
					return;
				}
			} else {
				// Slots that are not task slots are looked up as extra buttons, which may close
				// the menu and then run their commands as the console with %player% replaced.
				PlayerReleaseTasksOtherItem opi = PlayerReleaseTasksCore
						.getOtherItem(id);
				if (opi != null) {
					if (e.isShiftClick()) {
						return;
					}
					if (opi.close) {
						PlayerReleaseTasksData.isOpen.remove(pl.getName());
						pl.closeInventory();
					}
					for (String t : opi.cmd) {
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), t
								.replaceAll("%player%", pl.getName()));
					}
					return;
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void InventoryCloseEvent(InventoryCloseEvent e) {
		// Closing any inventory ends menu tracking for the player.
		String name = e.getPlayer().getName();
		if (PlayerReleaseTasksData.isOpen.containsKey(name)) {
			PlayerReleaseTasksData.isOpen.remove(name);
		}
	}

	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void PlayerQuitEvent(PlayerQuitEvent e) {
		// Quitting drops menu tracking and any unfinished box, and lowers playernum, which the
		// join handler raises.
		String name = e.getPlayer().getName();
		if (PlayerReleaseTasksData.isOpen.containsKey(name)) {
			PlayerReleaseTasksData.isOpen.remove(name);
		}
		if (PlayerReleaseTasksData.newbox.containsKey(name)) {
			PlayerReleaseTasksData.newbox.remove(name);
		}
		PlayerReleaseTasksData.playernum--;
	}

	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void PlayerJoinEvent(PlayerJoinEvent e) {
		// The UUID update only runs with useUUID enabled; every join then raises playernum and
		// calls runMainRun.
		if (PlayerReleaseTasksData.useUUID) {
			PlayerReleaseTasksCore.UpdateUUID(e.getPlayer());
		}
		PlayerReleaseTasksData.playernum++;
		PlayerReleaseTasksCore.runMainRun();
	}

	@EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
	public void EntityDeathEvent(EntityDeathEvent e) {
		// The kill key is the victim's name for players, or the entity type's enum name (such as
		// ZOMBIE) for other mobs. Only deaths with a player killer are counted.
		LivingEntity le = e.getEntity();
		boolean isPlayer = false;
		String type;
		if (le instanceof Player) {
			isPlayer = true;
			type = ((Player) le).getName();
		} else {
			type = le.getType().name();
		}
		Player pl = le.getKiller();
		if (pl != null) {
			doTasks(pl, isPlayer, type);
		}
	}

	private void doTasks(Player pl, boolean isPlayer, String type) {
		// With allplayerkill set, player victims are handled by the PlayerDeathEvent path instead,
		// so they are skipped here to avoid counting them twice.
		if (isPlayer && PlayerReleaseTasksData.allplayerkill) {
			return;
		}
		List<PlayerReleaseTasksTasks> all = PlayerReleaseTasksCore
				.getTasksByKill(pl.getName(), isPlayer, type);
		List<PlayerReleaseTasksTasks> save = new ArrayList<PlayerReleaseTasksTasks>();
		for (PlayerReleaseTasksTasks p : all) {
			// Each matching task loses one kill. At 0 the killer is paid the reward plus doneed
			// times the reward: money 100 and doneed 0.1 pay 110, after getDouble.
			p.killNum--;
			if (p.killNum == 0) {
				double doneed = PlayerReleaseTasksCore.getDouble(p.money
						* PlayerReleaseTasksData.doneed);
				pl.sendMessage(PlayerReleaseTasksData.message_domsg
						.replaceAll("%s", p.money + doneed + "").replaceAll("%d", doneed + "").replaceAll(
								"%r", p.money + ""));

				// dtype 1 marks the task as finished. Every task touched in this loop, finished or
				// not, is written back through setTasksById.
				p.dtype = 1;
				PlayerReleaseTasksCore.addMoney(pl, p.money + doneed);
				Player cl = Bukkit.getPlayerExact(p.cPlayer);
				if (cl != null) {
					cl.sendMessage(PlayerReleaseTasksData.message_doover);
				}
				// Completion commands run at once from the console, with the poster's and the
				// doer's names substituted.
				for (String t : PlayerReleaseTasksData.oktaskscmd) {
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), t
							.replaceAll("%cplayer%", p.cPlayer)
							.replaceAll("%dplayer%", p.dPlayer));
				}
			} else {
				pl.sendMessage(PlayerReleaseTasksData.message_killnext
						.replaceAll("%n", p.killNum + ""));
			}
			save.add(p);
		}
		if (!save.isEmpty()) {
			PlayerReleaseTasksCore.setTasksById(save);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void PlayerDeathEvent(PlayerDeathEvent e) {
		String name = e.getEntity().getName();
		// With allplayerkill set, any player death counts toward the tasks getTasksByKill returns
		// for that name, whoever or whatever caused it.
		if (PlayerReleaseTasksData.allplayerkill) {
			doTasks(name);
		}
		if (PlayerReleaseTasksData.isOpen.containsKey(name)) {
			PlayerReleaseTasksData.isOpen.remove(name);
		}
	}

	/**
	 * Works like the killer-based doTasks, but the doer comes from each task's dPlayer: messages
	 * reach them only while they are online, and the reward goes through the name-based addMoney.
	 */
	private void doTasks(String name) {
		List<PlayerReleaseTasksTasks> all = PlayerReleaseTasksCore
				.getTasksByKill(name);
		List<PlayerReleaseTasksTasks> save = new ArrayList<PlayerReleaseTasksTasks>();
		for (PlayerReleaseTasksTasks p : all) {
			p.killNum--;
			Player pl = Bukkit.getPlayerExact(p.dPlayer);
			if (p.killNum == 0) {
				double doneed = PlayerReleaseTasksCore.getDouble(p.money
						* PlayerReleaseTasksData.doneed);
				if (pl != null) {
					pl.sendMessage(PlayerReleaseTasksData.message_domsg
							.replaceAll("%s", p.money + doneed + "")
							.replaceAll("%d", doneed + "")
							.replaceAll("%r", p.money + ""));
				}
				p.dtype = 1;
				PlayerReleaseTasksCore.addMoney(p.dPlayer, p.money + doneed);
				Player cl = Bukkit.getPlayerExact(p.cPlayer);
				if (cl != null) {
					cl.sendMessage(PlayerReleaseTasksData.message_doover);
				}
				for (String t : PlayerReleaseTasksData.oktaskscmd) {
					Bukkit.dispatchCommand(Bukkit.getConsoleSender(), t
							.replaceAll("%cplayer%", p.cPlayer)
							.replaceAll("%dplayer%", p.dPlayer));
				}
			} else {
				if (pl != null) {
					pl.sendMessage(PlayerReleaseTasksData.message_killnext
							.replaceAll("%n", p.killNum + ""));
				}
			}
			save.add(p);
		}
		if (!save.isEmpty()) {
			PlayerReleaseTasksCore.setTasksById(save);
		}
	}
}
