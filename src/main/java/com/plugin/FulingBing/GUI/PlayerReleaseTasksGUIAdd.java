/*
 * Builds two chest menus for one player: a menu of up to five option buttons, each shown only when
 * its config flag is on, and a paged list built from killlist. Enabled buttons take slots from
 * dataitemloc in order, so they pack together without gaps, and the slot each one lands in is
 * stored in addId so a click can be mapped back to its option. Both menus close the player's
 * current inventory, open the new one and record a view code and page in isOpen under the player's
 * name: 6 for the option menu and 7 for the list.
 */
package com.plugin.FulingBing.GUI;

import com.plugin.FulingBing.PlayerReleaseTasksCore;
import com.plugin.FulingBing.PlayerReleaseTasksData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerReleaseTasksGUIAdd {

	public static void openInv(Player pl) {
		Inventory inv = PlayerReleaseTasksCore.getMainInv(pl,PlayerReleaseTasksData.message_title_add, 1);

		// A single ItemStack and ItemMeta serve all five buttons, and the name and lore are reset
		// and reapplied before each conditional placement.
		ItemStack is = new ItemStack(PlayerReleaseTasksData.addlistitem);
		ItemMeta im = is.getItemMeta();
		
		im.setDisplayName(PlayerReleaseTasksData.message_add_1);
		im.setLore(PlayerReleaseTasksData.message_add_1_lore);
		is.setItemMeta(im);
		
		// i counts the buttons placed so far and indexes dataitemloc; if only options 1 and 3 are
		// enabled, option 1 goes to dataitemloc[0] and option 3 to dataitemloc[1].
		int i=0;
		if(PlayerReleaseTasksData.open_pt_1){
			inv.setItem(PlayerReleaseTasksData.dataitemloc.get(i), is); 
			// addId[k] holds the slot of option k+1; a disabled option leaves its entry holding
			// whatever value it had before.
			PlayerReleaseTasksData.addId[0] = PlayerReleaseTasksData.dataitemloc.get(i);
			i++;
		}

		im.setDisplayName(PlayerReleaseTasksData.message_add_2);
		im.setLore(PlayerReleaseTasksData.message_add_2_lore);
		is.setItemMeta(im);
		
		if(PlayerReleaseTasksData.open_pt_2){
			inv.setItem(PlayerReleaseTasksData.dataitemloc.get(i), is); 
			PlayerReleaseTasksData.addId[1] = PlayerReleaseTasksData.dataitemloc.get(i);
			i++;
		}
		
		im.setDisplayName(PlayerReleaseTasksData.message_add_3);
		im.setLore(PlayerReleaseTasksData.message_add_3_lore);
		is.setItemMeta(im);
		
		if(PlayerReleaseTasksData.open_pt_3){
			inv.setItem(PlayerReleaseTasksData.dataitemloc.get(i), is); 
			PlayerReleaseTasksData.addId[2] = PlayerReleaseTasksData.dataitemloc.get(i);
			i++;
		}
		
		im.setDisplayName(PlayerReleaseTasksData.message_add_4);
		im.setLore(PlayerReleaseTasksData.message_add_4_lore);
		is.setItemMeta(im);
		
		if(PlayerReleaseTasksData.open_pt_4){
			inv.setItem(PlayerReleaseTasksData.dataitemloc.get(i), is); 
			PlayerReleaseTasksData.addId[3] = PlayerReleaseTasksData.dataitemloc.get(i);
			i++;
		}

		im.setDisplayName(PlayerReleaseTasksData.message_add_5);
		im.setLore(PlayerReleaseTasksData.message_add_5_lore);
		is.setItemMeta(im);
		
		if(PlayerReleaseTasksData.open_pt_5){
			inv.setItem(PlayerReleaseTasksData.dataitemloc.get(i), is); 
			PlayerReleaseTasksData.addId[4] = PlayerReleaseTasksData.dataitemloc.get(i);
			i++;
		}
		
		pl.closeInventory();
		pl.openInventory(inv);
		PlayerReleaseTasksData.isOpen.put(pl.getName(), new Integer[]{6, 1});
	}

	@SuppressWarnings("deprecation")
	public static void showKillList(Player pl, int page) {
		// maxpage is the ceiling of entries divided by slots per page; with 28 slots and 60
		// entries, 60/28 is 2 with remainder 4, so maxpage is 3, and an empty list still gives one
		// page.
		int maxpage = 1;
		int size = PlayerReleaseTasksData.dataitemloc.size();
		if(PlayerReleaseTasksData.killlist.size()>size){
			maxpage = PlayerReleaseTasksData.killlist.size()/size;
			if(PlayerReleaseTasksData.killlist.size()%size!=0){maxpage++;}
		}
		// Out-of-range page numbers are clamped to the nearest valid page.
		if(page<1){page=1;}
		if(page>maxpage){page=maxpage;}
		
		// This is the half-open index range of the page; page 3 with 28 slots covers indexes 56 up
		// to 60.
		int xbmin = (page-1)*size;
		int xbmax = xbmin+size;
		if(xbmax>PlayerReleaseTasksData.killlist.size()){xbmax=PlayerReleaseTasksData.killlist.size();}
		
		Inventory inv = PlayerReleaseTasksCore.getMainInv(pl, PlayerReleaseTasksData.message_title_list, page);
		int j=0;
		for(int i=xbmin;i<xbmax;i++){
			// Each entry must hold at least two space-separated words: the first is shown as the
			// type in the lore and the second as the name, and any further words are ignored.
			String[] str = PlayerReleaseTasksData.killlist.get(i).split(" ");
			ItemStack is = new ItemStack(PlayerReleaseTasksData.killlistitem);
			ItemMeta im = is.getItemMeta();
			im.setDisplayName(str[1]);
			List<String> lore = new ArrayList<String>();
			lore.add("§7Type:"+str[0]);
			im.setLore(lore);
			is.setItemMeta(im);
			// j restarts at zero on every page, so that page's entries fill the slots from the
			// first one.
			inv.setItem(PlayerReleaseTasksData.dataitemloc.get(j), is);
			j++;
		}
		pl.closeInventory();
		pl.openInventory(inv);
		PlayerReleaseTasksData.isOpen.put(pl.getName(), new Integer[]{7, page});
	}

}
