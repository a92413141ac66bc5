/*
 * Builds the paged task browser and a single-item preview view. openInv gets every task either
 * from SQL, which also prunes the shared cache map of ids no longer present, or from the in-memory
 * list. It filters the tasks by view type against the current time, the owner and the accepting
 * player, then pages them over the dataitemloc slots. Each task icon takes its material and name
 * from ttype, and its lore joins the id, getLore text and hint lines picked by view type, ttype,
 * ownership and needShift. Both views record the view code and page in isOpen so clicks can be
 * routed.
 */
package com.plugin.FulingBing.GUI;

import com.plugin.FulingBing.PlayerReleaseTasksCore;
import com.plugin.FulingBing.PlayerReleaseTasksData;
import com.plugin.FulingBing.PlayerReleaseTasksSql;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksTasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerReleaseTasksGUIMain {
	public static void openInv(Player pl, int page, int type) {
		
		List<PlayerReleaseTasksTasks> tasks = new ArrayList<PlayerReleaseTasksTasks>();
		List<PlayerReleaseTasksTasks> all = new ArrayList<PlayerReleaseTasksTasks>();
		Long time = System.currentTimeMillis();
		String name = pl.getName();
		
		if(PlayerReleaseTasksData.usemysql){
			List<String> data = new ArrayList<String>();
			// The SQL result becomes the full task set for this call, and the cache is then
			// trimmed against it.
			all = new PlayerReleaseTasksSql().getTasks("",data);
			clearOutCache(all);
		}else{
			// In memory mode all is the shared list itself; the loop below only reads it.
			all = PlayerReleaseTasksData.tasks;
		}
		
		// The view types split as follows: 2 takes unexpired, unaccepted tasks with dtype 0; 3
		// takes unexpired tasks with dtype 0 accepted by this player; 4 takes this player's
		// expired tasks with dtype 0; 5 takes this player's tasks with dtype 1 whatever the time.
		// A task whose overtime equals the current time exactly fits neither 2, 3 nor 4.
		for(PlayerReleaseTasksTasks p:all){

			if(type==2 && p.overtime>time && p.dPlayer==null && p.dtype==0){tasks.add(p);}//可领取
			if(type==3 && p.overtime>time && p.dPlayer!=null && p.dtype==0 && p.dPlayer.equals(name)){tasks.add(p);}//已领取
			if(type==4 && p.overtime<time && p.dtype==0 && p.cPlayer.equals(name)){tasks.add(p);}//已结束
			if(type==5 && p.dtype==1 && p.cPlayer.equals(name)){tasks.add(p);}//已完成
		}
		
		// Uses the same ceiling paging and clamping as the kill list: 60 tasks on 28 slots give 3
		// pages, and no tasks give one empty page.
		int maxpage = 1;
		int size = PlayerReleaseTasksData.dataitemloc.size();
		if(tasks.size()>size){
			maxpage = tasks.size()/size;
			if(tasks.size()%size!=0){maxpage++;}
		}
		if(page<1){page=1;}
		if(page>maxpage){page=maxpage;}
		
		int xbmin = (page-1)*size;
		int xbmax = xbmin+size;
		if(xbmax>tasks.size()){xbmax=tasks.size();}
		
		Inventory inv = PlayerReleaseTasksCore.getMainInv(pl, PlayerReleaseTasksData.message_title_main, page);
		int j=0;
		for(int i=xbmin;i<xbmax;i++){
			PlayerReleaseTasksTasks p = tasks.get(i);
			List<String> lore = new ArrayList<String>();
			lore.add("§7ID:"+p.id);
			ItemStack is;
			ItemMeta im;
			// ttype 1, 2 and 3 each have their own item and name, and any other value falls back
			// to the fourth.
			if(p.ttype==1){
				is = new ItemStack(PlayerReleaseTasksData.tasks1item);
				im = is.getItemMeta();
				im.setDisplayName(PlayerReleaseTasksData.message_name_1);
			}else if(p.ttype==2){
				is = new ItemStack(PlayerReleaseTasksData.tasks2item);
				im = is.getItemMeta();
				im.setDisplayName(PlayerReleaseTasksData.message_name_2);
			}else if(p.ttype==3){
				is = new ItemStack(PlayerReleaseTasksData.tasks3item);
				im = is.getItemMeta();
				im.setDisplayName(PlayerReleaseTasksData.message_name_3);
			}else{
				is = new ItemStack(PlayerReleaseTasksData.tasks4item);
				im = is.getItemMeta();
				im.setDisplayName(PlayerReleaseTasksData.message_name_4);
			}
			
			// The lore is built in this order: the ID line, then the getLore lines, then hints for
			// the view type, then hints for ttype.
			lore.addAll(PlayerReleaseTasksCore.getLore(p)); 
					
			if(type==2){
				lore.addAll(PlayerReleaseTasksData.message_name_2_pre); 
				// In view 2 the task's owner sees the sub_1 hints and everyone else sees sub_2,
				// each in a shift or non-shift form chosen by needShift.
				if(p.cPlayer.equals(pl.getName())){
					if(PlayerReleaseTasksData.needShift){lore.addAll(PlayerReleaseTasksData.message_name_2_sub_1_s);}else{lore.addAll(PlayerReleaseTasksData.message_name_2_sub_1_n);}
					}
				else{
					if(PlayerReleaseTasksData.needShift){lore.addAll(PlayerReleaseTasksData.message_name_2_sub_2_s);}else{lore.addAll(PlayerReleaseTasksData.message_name_2_sub_2_n);}
				}
			}
			if(type==3){
				if(p.ttype==2){
					lore.addAll(PlayerReleaseTasksData.message_name_3_sub_1);
				}
				if(p.ttype==4){
					lore.addAll(PlayerReleaseTasksData.message_name_3_sub_2);
				}
			}
			if(type==4){
				lore.addAll(PlayerReleaseTasksData.message_name_4_sub);
			}
			if(type==5){
				// In view 5, a ttype 2 task with a positive itemNum gets sub_1 and every other
				// task gets sub_2.
				if(p.ttype==2 && p.itemNum>0){
					lore.addAll(PlayerReleaseTasksData.message_name_5_sub_1);
				}else{
					lore.addAll(PlayerReleaseTasksData.message_name_5_sub_2);
				}
			}
			// These ttype hints are added in every view, after any view-specific lines.
			if(p.ttype==2){
				lore.addAll(PlayerReleaseTasksData.message_name_6_sub);
			}
			if(p.ttype==4){
				lore.addAll(PlayerReleaseTasksData.message_name_3_sub_3);
			}
			
			im.setLore(lore);
			is.setItemMeta(im);
			inv.setItem(PlayerReleaseTasksData.dataitemloc.get(j), is);
			j++;
		}
		pl.closeInventory();
		pl.openInventory(inv);
		PlayerReleaseTasksData.isOpen.put(name, new Integer[]{type, page});
	}
	
	/**
	 * A task with no item only gets a chat message, and the open menu and isOpen stay unchanged;
	 * otherwise the item is placed at lookitemloc in a page-1 menu and view code 8 is recorded.
	 */
	public static void lookItem(Player pl,PlayerReleaseTasksTasks p) {

		if(p.itemStack == null){
			pl.sendMessage(PlayerReleaseTasksData.message_noitem);
		}else{
			Inventory inv = PlayerReleaseTasksCore.getMainInv(pl, PlayerReleaseTasksData.message_title_main, 1);
			inv.setItem(PlayerReleaseTasksData.lookitemloc, p.itemStack);
			pl.closeInventory();
			pl.openInventory(inv);
			
			PlayerReleaseTasksData.isOpen.put(pl.getName(), new Integer[]{8, 1});
		}
	}
	
	/**
	 * Removes each cache entry whose key matches no task id in p, using the iterator's remove so
	 * the map can change during the walk; the cost grows as cache size times task count.
	 */
	private static void clearOutCache(List<PlayerReleaseTasksTasks> p) {
		if(PlayerReleaseTasksData.cache.isEmpty())return;
		Iterator<Map.Entry<String, ItemStack>> it = PlayerReleaseTasksData.cache.entrySet().iterator();
		while(it.hasNext()){
			String id = it.next().getKey();
			if(!IsInData(p,id)){
				it.remove();
			}
		}
	}

	/**
	 * A linear scan that compares the id strings with equals and returns at the first match.
	 */
	private static boolean IsInData(List<PlayerReleaseTasksTasks> p, String id) {
		for(PlayerReleaseTasksTasks tp:p){
			if(tp.id.equals(id)){
				return true;
			}
		}
		return false;
	}
}
