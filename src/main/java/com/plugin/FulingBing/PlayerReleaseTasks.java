package com.plugin.FulingBing;

import com.plugin.FulingBing.GUI.PlayerReleaseTasksGUIMain;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksItem;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksOtherItem;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksSave;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Shared state lives in static fields of PlayerReleaseTasksData; readfile fills them before the
 * listener is registered, so event handlers see loaded values.
 */
public class PlayerReleaseTasks extends JavaPlugin{
    /**
     * The order of steps matters: config fields are loaded first, the economy provider is fetched
     * next, and the serialization class is registered before readTasks runs. The counters ttl,
     * thissqlcache and playernum are reset to zero, and the isStop and isRun flags are cleared
     * only at the end, after the listener is in place.
     */
    @Override
    public void onEnable() {
    	// saveDefaultConfig only runs when the whole data folder is absent, so a folder that
    	// exists without config.yml is not filled in by this call.
    	if(!this.getDataFolder().exists()){
    		this.saveDefaultConfig();
    	}
    	// The path ends with the platform separator so other code can append a file name directly.
    	PlayerReleaseTasksData.dataPath = this.getDataFolder().getPath()+File.separator;
    	readfile();//读配置文件
    	// Marking the data unchanged right after loading means onDisable skips the file save
    	// unless something later sets isChange.
    	PlayerReleaseTasksData.isChange = false;
    	PlayerReleaseTasksData.plugin = this;
    	PlayerReleaseTasksData.ttl = 0;
    	PlayerReleaseTasksData.thissqlcache = 0;
    	PlayerReleaseTasksData.playernum = 0;
    	
        RegisteredServiceProvider<Economy> economyProvider = this.getServer().getServicesManager().getRegistration(Economy.class);
        // The provider is kept in a static field so other classes reach the economy through
        // PlayerReleaseTasksData.
        PlayerReleaseTasksData.economy = economyProvider.getProvider();
        
        ConfigurationSerialization.registerClass(PlayerReleaseTasksSave.class);//注册序列化类，不然读取不了
        
        PlayerReleaseTasksCore.readTasks();//读任务数据
        // serverVersion holds the small code from getVersion, which is 0 on a server whose package
        // name is not listed there.
        PlayerReleaseTasksData.serverVersion = getVersion();
        
        Bukkit.getPluginManager().registerEvents(new PlayerReleaseTasksListener(), this);
        
        PlayerReleaseTasksData.isStop = false;
        PlayerReleaseTasksCore.isRun = false;
        this.getLogger().info("插件启用");
    }

    @Override
    public void onDisable() {
    	// isStop is raised first, before the MySQL close or the file save.
    	PlayerReleaseTasksData.isStop = true;
    	// With MySQL in use, the file save is skipped entirely and isChange is never checked.
    	if(PlayerReleaseTasksData.usemysql){
    		PlayerReleaseTasksSql.end();
    	}
    	else{
            this.getLogger().info("正在保存数据");
            // isChange is cleared in onEnable, so saveTasks runs only if some other code flagged a
            // change since startup.
            if(PlayerReleaseTasksData.isChange){
            	PlayerReleaseTasksCore.saveTasks();//保存数据
                this.getLogger().info("保存完毕");
            }
            else{
            	this.getLogger().info("没有需要保存的数据");
            }
    	}
        
        this.getLogger().info("插件停用");
    }
    
    public void readfile(){
    	PlayerReleaseTasksData.needShift = this.getConfig().getBoolean("needShift");
    	PlayerReleaseTasksData.open_pt_1 = this.getConfig().getBoolean("open_pt_1");
    	PlayerReleaseTasksData.open_pt_2 = this.getConfig().getBoolean("open_pt_2");
    	PlayerReleaseTasksData.open_pt_3 = this.getConfig().getBoolean("open_pt_3");
    	PlayerReleaseTasksData.open_pt_4 = this.getConfig().getBoolean("open_pt_4");
    	PlayerReleaseTasksData.open_pt_5 = this.getConfig().getBoolean("open_pt_5");
    	PlayerReleaseTasksData.serializeUsePro = this.getConfig().getBoolean("serializeUsePro");
    	PlayerReleaseTasksData.usemysql = this.getConfig().getBoolean("usemysql");
    	PlayerReleaseTasksData.mysqlCache = this.getConfig().getInt("mysqlCache");
    	PlayerReleaseTasksData.particlesTime = this.getConfig().getInt("particlesTime");
    	PlayerReleaseTasksData.guiline = this.getConfig().getInt("guiline");
    	// Slot positions are plain integers taken as written; the many-slot dataitemloc list is
    	// parsed separately further down.
    	PlayerReleaseTasksData.lookitemloc = this.getConfig().getInt("lookitemloc");
    	PlayerReleaseTasksData.pageitemloc_1 = this.getConfig().getInt("pageitemloc_1");
    	PlayerReleaseTasksData.pageitemloc_2 = this.getConfig().getInt("pageitemloc_2");
    	PlayerReleaseTasksData.additemloc = this.getConfig().getInt("additemloc");
    	PlayerReleaseTasksData.alltasksitemloc = this.getConfig().getInt("alltasksitemloc");
    	PlayerReleaseTasksData.mytasksitemloc = this.getConfig().getInt("mytasksitemloc");
    	PlayerReleaseTasksData.bedtasksitemloc = this.getConfig().getInt("bedtasksitemloc");
    	PlayerReleaseTasksData.overtasksitemloc = this.getConfig().getInt("overtasksitemloc");
    	// The MySQL connection settings are read even when usemysql is false.
    	PlayerReleaseTasksData.mysqlhost = getzhcn(this.getConfig().getString("mysqlhost"));
    	PlayerReleaseTasksData.mysqlport = this.getConfig().getInt("mysqlport");
    	PlayerReleaseTasksData.mysqluser = getzhcn(this.getConfig().getString("mysqluser"));
    	PlayerReleaseTasksData.mysqlpassword = getzhcn(this.getConfig().getString("mysqlpassword"));
    	PlayerReleaseTasksData.mysqldatabase = getzhcn(this.getConfig().getString("mysqldatabase"));
    	PlayerReleaseTasksData.mysqltable = getzhcn(this.getConfig().getString("mysqltable"));
    	PlayerReleaseTasksData.doneed = this.getConfig().getDouble("doneed");
    	PlayerReleaseTasksData.nodore = this.getConfig().getDouble("nodore");
    	PlayerReleaseTasksData.useUUID = this.getConfig().getBoolean("useUUID");
    	// The list overload of getzhcn rewrites the list returned by getStringList in place and
    	// stores that same list.
    	PlayerReleaseTasksData.remove = getzhcn(this.getConfig().getStringList("remove"));
    	PlayerReleaseTasksData.addtaskscmd = getzhcn(this.getConfig().getStringList("addtaskscmd"));
    	PlayerReleaseTasksData.dotaskscmd = getzhcn(this.getConfig().getStringList("dotaskscmd"));
    	PlayerReleaseTasksData.oktaskscmd = getzhcn(this.getConfig().getStringList("oktaskscmd"));
    	PlayerReleaseTasksData.bedtaskscmd = getzhcn(this.getConfig().getStringList("bedtaskscmd"));
    	PlayerReleaseTasksData.playerbedtaskscmd = getzhcn(this.getConfig().getStringList("playerbedtaskscmd"));
    	PlayerReleaseTasksData.retaskscmd = getzhcn(this.getConfig().getStringList("retaskscmd"));
    	PlayerReleaseTasksData.message_pos = getzhcn(this.getConfig().getString("message_pos"));
    	PlayerReleaseTasksData.message_rebox = getzhcn(this.getConfig().getString("message_rebox"));
    	PlayerReleaseTasksData.message_stopitem = getzhcn(this.getConfig().getString("message_stopitem"));
    	PlayerReleaseTasksData.message_noitem = getzhcn(this.getConfig().getString("message_noitem"));
    	PlayerReleaseTasksData.message_maxblock = getzhcn(this.getConfig().getString("message_maxblock"));
    	PlayerReleaseTasksData.message_nobk = getzhcn(this.getConfig().getString("message_nobk"));
    	PlayerReleaseTasksData.message_lookclear = getzhcn(this.getConfig().getString("message_lookclear"));
    	PlayerReleaseTasksData.message_notclear = getzhcn(this.getConfig().getString("message_notclear"));
    	PlayerReleaseTasksData.message_nolookclear = getzhcn(this.getConfig().getString("message_nolookclear"));
    	PlayerReleaseTasksData.message_doover = getzhcn(this.getConfig().getString("message_doover"));
    	PlayerReleaseTasksData.message_domsg = getzhcn(this.getConfig().getString("message_domsg"));
    	PlayerReleaseTasksData.message_killnext = getzhcn(this.getConfig().getString("message_killnext"));
    	PlayerReleaseTasksData.message_gjstart = getzhcn(this.getConfig().getString("message_gjstart"));
    	PlayerReleaseTasksData.message_gjstop = getzhcn(this.getConfig().getString("message_gjstop"));
    	PlayerReleaseTasksData.message_timeout = getzhcn(this.getConfig().getString("message_timeout"));
    	PlayerReleaseTasksData.message_overtime = getzhcn(this.getConfig().getString("message_overtime"));
    	PlayerReleaseTasksData.message_upitemno = getzhcn(this.getConfig().getString("message_upitemno"));
    	PlayerReleaseTasksData.message_nonew = getzhcn(this.getConfig().getString("message_nonew"));
    	PlayerReleaseTasksData.message_noinput = getzhcn(this.getConfig().getString("message_noinput"));
    	PlayerReleaseTasksData.message_newok = getzhcn(this.getConfig().getString("message_newok"));
    	PlayerReleaseTasksData.message_noye = getzhcn(this.getConfig().getString("message_noye"));
    	PlayerReleaseTasksData.message_wdoty = getzhcn(this.getConfig().getString("message_wdoty"));
    	PlayerReleaseTasksData.message_wdotn = getzhcn(this.getConfig().getString("message_wdotn"));
    	PlayerReleaseTasksData.message_notasks = getzhcn(this.getConfig().getString("message_notasks"));
    	PlayerReleaseTasksData.message_reok = getzhcn(this.getConfig().getString("message_reok"));
    	PlayerReleaseTasksData.message_reno = getzhcn(this.getConfig().getString("message_reno"));
    	PlayerReleaseTasksData.message_cgno = getzhcn(this.getConfig().getString("message_cgno"));
    	PlayerReleaseTasksData.message_ctno = getzhcn(this.getConfig().getString("message_ctno"));
    	PlayerReleaseTasksData.message_ch0 = getzhcn(this.getConfig().getString("message_ch0"));
    	PlayerReleaseTasksData.message_ch1 = getzhcn(this.getConfig().getString("message_ch1"));
    	PlayerReleaseTasksData.message_ch2 = getzhcn(this.getConfig().getString("message_ch2"));
    	PlayerReleaseTasksData.message_ch3 = getzhcn(this.getConfig().getString("message_ch3"));
    	PlayerReleaseTasksData.message_ch4 = getzhcn(this.getConfig().getString("message_ch4"));
    	PlayerReleaseTasksData.message_ch5 = getzhcn(this.getConfig().getString("message_ch5"));
    	PlayerReleaseTasksData.message_ch6 = getzhcn(this.getConfig().getString("message_ch6"));
    	PlayerReleaseTasksData.message_noqx = getzhcn(this.getConfig().getString("message_noqx"));
    	PlayerReleaseTasksData.maxmoney = this.getConfig().getDouble("maxmoney");
    	PlayerReleaseTasksData.minmoney = this.getConfig().getDouble("minmoney");
    	PlayerReleaseTasksData.maxtime = this.getConfig().getInt("maxtime");
    	PlayerReleaseTasksData.mintime = this.getConfig().getInt("mintime");
    	PlayerReleaseTasksData.maxitem = this.getConfig().getInt("maxitem");
    	PlayerReleaseTasksData.maxAfkTime = this.getConfig().getInt("maxAfkTime");
    	PlayerReleaseTasksData.savetime = this.getConfig().getInt("savetime");
    	PlayerReleaseTasksData.passRes = this.getConfig().getBoolean("passRes");
    	
    	PlayerReleaseTasksData.message_title_main = getzhcn(this.getConfig().getString("message_title_main"));
    	PlayerReleaseTasksData.message_title_add = getzhcn(this.getConfig().getString("message_title_add"));
    	PlayerReleaseTasksData.message_title_list = getzhcn(this.getConfig().getString("message_title_list"));
    	PlayerReleaseTasksData.message_box_1 = getzhcn(this.getConfig().getString("message_box_1"));
    	PlayerReleaseTasksData.message_box_2 = getzhcn(this.getConfig().getString("message_box_2"));
    	PlayerReleaseTasksData.message_box_3 = getzhcn(this.getConfig().getString("message_box_3"));
    	PlayerReleaseTasksData.message_box_4 = getzhcn(this.getConfig().getString("message_box_4"));
    	PlayerReleaseTasksData.message_box_5 = getzhcn(this.getConfig().getString("message_box_5"));
    	PlayerReleaseTasksData.message_box_1_lore = getzhcn(this.getConfig().getStringList("message_box_1_lore"));
    	PlayerReleaseTasksData.message_box_2_lore = getzhcn(this.getConfig().getStringList("message_box_2_lore"));
    	PlayerReleaseTasksData.message_box_3_lore = getzhcn(this.getConfig().getStringList("message_box_3_lore"));
    	PlayerReleaseTasksData.message_box_4_lore = getzhcn(this.getConfig().getStringList("message_box_4_lore"));
    	PlayerReleaseTasksData.message_box_5_lore = getzhcn(this.getConfig().getStringList("message_box_5_lore"));
    	PlayerReleaseTasksData.message_name_1 = getzhcn(this.getConfig().getString("message_name_1"));
    	PlayerReleaseTasksData.message_name_2 = getzhcn(this.getConfig().getString("message_name_2"));
    	PlayerReleaseTasksData.message_name_3 = getzhcn(this.getConfig().getString("message_name_3"));
    	PlayerReleaseTasksData.message_name_4 = getzhcn(this.getConfig().getString("message_name_4"));
    	PlayerReleaseTasksData.worldlist = getzhcn(this.getConfig().getStringList("worldlist"));
    	PlayerReleaseTasksData.killlist = getzhcn(this.getConfig().getStringList("killlist"));
    	PlayerReleaseTasksData.message_noworld = getzhcn(this.getConfig().getString("message_noworld"));
    	PlayerReleaseTasksData.message_name_1_lore_1 = getzhcn(this.getConfig().getStringList("message_name_1_lore_1"));
    	PlayerReleaseTasksData.message_name_1_lore_2 = getzhcn(this.getConfig().getStringList("message_name_1_lore_2"));
    	PlayerReleaseTasksData.message_name_2_lore = getzhcn(this.getConfig().getStringList("message_name_2_lore"));
    	PlayerReleaseTasksData.message_name_3_lore = getzhcn(this.getConfig().getStringList("message_name_3_lore"));
    	PlayerReleaseTasksData.message_name_4_lore = getzhcn(this.getConfig().getStringList("message_name_4_lore"));
    	PlayerReleaseTasksData.message_name_all_lore = getzhcn(this.getConfig().getStringList("message_name_all_lore"));
    	PlayerReleaseTasksData.message_name_2_pre = getzhcn(this.getConfig().getStringList("message_name_2_pre"));
    	PlayerReleaseTasksData.message_name_2_sub_1_n = getzhcn(this.getConfig().getStringList("message_name_2_sub_1_n"));
    	PlayerReleaseTasksData.message_name_2_sub_2_n = getzhcn(this.getConfig().getStringList("message_name_2_sub_2_n"));
    	PlayerReleaseTasksData.message_name_2_sub_1_s = getzhcn(this.getConfig().getStringList("message_name_2_sub_1_s"));
    	PlayerReleaseTasksData.message_name_2_sub_2_s = getzhcn(this.getConfig().getStringList("message_name_2_sub_2_s"));
    	PlayerReleaseTasksData.message_name_3_sub_1 = getzhcn(this.getConfig().getStringList("message_name_3_sub_1"));
    	PlayerReleaseTasksData.message_name_3_sub_2 = getzhcn(this.getConfig().getStringList("message_name_3_sub_2"));
    	PlayerReleaseTasksData.message_name_3_sub_3 = getzhcn(this.getConfig().getStringList("message_name_3_sub_3"));
    	PlayerReleaseTasksData.message_name_4_sub = getzhcn(this.getConfig().getStringList("message_name_4_sub"));
    	PlayerReleaseTasksData.message_name_5_sub_1 = getzhcn(this.getConfig().getStringList("message_name_5_sub_1"));
    	PlayerReleaseTasksData.message_name_5_sub_2 = getzhcn(this.getConfig().getStringList("message_name_5_sub_2"));
    	PlayerReleaseTasksData.message_name_6_sub = getzhcn(this.getConfig().getStringList("message_name_6_sub"));
    	PlayerReleaseTasksData.message_add_1 = getzhcn(this.getConfig().getString("message_add_1"));
    	PlayerReleaseTasksData.message_add_2 = getzhcn(this.getConfig().getString("message_add_2"));
    	PlayerReleaseTasksData.message_add_3 = getzhcn(this.getConfig().getString("message_add_3"));
    	PlayerReleaseTasksData.message_add_4 = getzhcn(this.getConfig().getString("message_add_4"));
    	PlayerReleaseTasksData.message_add_5 = getzhcn(this.getConfig().getString("message_add_5"));
    	PlayerReleaseTasksData.message_add_1_lore = getzhcn(this.getConfig().getStringList("message_add_1_lore"));
    	PlayerReleaseTasksData.message_add_2_lore = getzhcn(this.getConfig().getStringList("message_add_2_lore"));
    	PlayerReleaseTasksData.message_add_3_lore = getzhcn(this.getConfig().getStringList("message_add_3_lore"));
    	PlayerReleaseTasksData.message_add_4_lore = getzhcn(this.getConfig().getStringList("message_add_4_lore"));
    	PlayerReleaseTasksData.message_add_5_lore = getzhcn(this.getConfig().getStringList("message_add_5_lore"));
    	PlayerReleaseTasksData.message_noerror = getzhcn(this.getConfig().getString("message_noerror"));
    	PlayerReleaseTasksData.message_page_1 = getzhcn(this.getConfig().getString("message_page_1"));
    	PlayerReleaseTasksData.message_page_2 = getzhcn(this.getConfig().getString("message_page_2"));
    	PlayerReleaseTasksData.message_page_1_lore = getzhcn(this.getConfig().getStringList("message_page_1_lore"));
    	PlayerReleaseTasksData.message_page_2_lore = getzhcn(this.getConfig().getStringList("message_page_2_lore"));
    	
    	PlayerReleaseTasksData.allplayerkill = this.getConfig().getBoolean("allplayerkill");
    	PlayerReleaseTasksData.decimal = this.getConfig().getInt("decimal");
    	PlayerReleaseTasksData.maxclear = this.getConfig().getInt("maxclear");
    	
    	// passBlock and stopitem become lists of descriptors from the List overload of getItem.
    	// Each descriptor holds a numeric id or a material name plus an optional data value; they
    	// are not ItemStacks.
    	PlayerReleaseTasksData.passBlock = getItem(this.getConfig().getStringList("passBlock"));
    	PlayerReleaseTasksData.stopitem = getItem(this.getConfig().getStringList("stopitem"));
    	
    	// These single-item keys use the String overload and so produce real ItemStacks; an
    	// "id:data" value also sets the durability.
    	PlayerReleaseTasksData.pageitem = getItem(this.getConfig().getString("pageitem"));
    	PlayerReleaseTasksData.additem = getItem(this.getConfig().getString("additem"));
    	PlayerReleaseTasksData.alltasksitem = getItem(this.getConfig().getString("alltasksitem"));
    	PlayerReleaseTasksData.mytasksitem = getItem(this.getConfig().getString("mytasksitem"));
    	PlayerReleaseTasksData.bedtasksitem = getItem(this.getConfig().getString("bedtasksitem"));
    	PlayerReleaseTasksData.overtasksitem = getItem(this.getConfig().getString("overtasksitem"));
    	PlayerReleaseTasksData.addlistitem = getItem(this.getConfig().getString("addlistitem"));
    	PlayerReleaseTasksData.killlistitem = getItem(this.getConfig().getString("killlistitem"));
    	PlayerReleaseTasksData.tasks1item = getItem(this.getConfig().getString("tasks1item"));
    	PlayerReleaseTasksData.tasks2item = getItem(this.getConfig().getString("tasks2item"));
    	PlayerReleaseTasksData.tasks3item = getItem(this.getConfig().getString("tasks3item"));
    	PlayerReleaseTasksData.tasks4item = getItem(this.getConfig().getString("tasks4item"));
    	PlayerReleaseTasksData.clearItem = getItem(this.getConfig().getString("clearItem"));
    	
    	// Each entry is either one slot number or an interval in bracket notation. A leading "("
    	// or a trailing ")" excludes that end, and any other one-character bracket includes it.
    	// For example "[9,17)" gives 9 through 16, "(0,3]" gives 1, 2 and 3, and "5" gives 5.
    	// Slots already present are skipped, so the list keeps the order in which slots first
    	// appear and holds no duplicates.
    	List<String> dataitemloc = this.getConfig().getStringList("dataitemloc");
    	List<Integer> data = new ArrayList<Integer>();
    	for(String tmp:dataitemloc){
    		if(tmp.contains(",")){
    			String[]str = tmp.split(",");
    			// The first character is always dropped here, and the last character of the second
    			// part is dropped below, so an interval entry must carry a bracket on both ends.
    			int from = Integer.parseInt(str[0].substring(1));
    			if(str[0].startsWith("(")){
    				from++;
    			}
    			int to = Integer.parseInt(str[1].substring(0,str[1].length()-1));
    			if(str[1].endsWith(")")){
    				to--;
    			}
    			// An interval whose start ends up past its end, such as "(3,3]" giving 4 to 3,
    			// adds nothing.
    			for(int i=from;i<=to;i++){
            		if(!data.contains(i)){
            			data.add(i);
            		}
    			}
    		}
    		else{
    			int a =  Integer.parseInt(tmp);
        		if(!data.contains(a)){
        			data.add(a);
        		}
    		}
    	}
    	PlayerReleaseTasksData.dataitemloc = data;
    	
    	// Extra GUI buttons are read from numbered sections otheritem.1, otheritem.2 and so on.
    	// The loop stops at the first index whose item key is missing, so a gap in the numbering
    	// hides every later entry.
    	List<PlayerReleaseTasksOtherItem> otheritem = new ArrayList<PlayerReleaseTasksOtherItem>();
    	for(int i=1;this.getConfig().contains("otheritem."+i+".item");i++){
    		PlayerReleaseTasksOtherItem otherItem= new PlayerReleaseTasksOtherItem();
    		ItemStack is = getItem(this.getConfig().getString("otheritem."+i+".item"));
    		ItemMeta meta = is.getItemMeta();
    		// Name and lore are taken as written, without the getzhcn escape pass that the other
    		// display strings get.
    		meta.setDisplayName(this.getConfig().getString("otheritem."+i+".name"));
    		meta.setLore(this.getConfig().getStringList("otheritem."+i+".lore"));
			is.setItemMeta(meta);
    		otherItem.is = is;
    		otherItem.loc = this.getConfig().getInt("otheritem."+i+".loc");
    		otherItem.cmd = this.getConfig().getStringList("otheritem."+i+".cmd");
    		otherItem.close = this.getConfig().getBoolean("otheritem."+i+".close");
    		otheritem.add(otherItem);
    	}
    	// The new list replaces the previous one, so a reload drops buttons removed from the
    	// config.
    	PlayerReleaseTasksData.otheritem = otheritem;
    }
    
    /**
     * Parses "id", "id:data", "NAME" or "NAME:data" into an ItemStack. The part before the colon
     * is first tried as a numeric id; if that parse throws, it is looked up as a Material name.
     * The part after the colon becomes the durability. For example "35:14" gives id 35 with
     * durability 14, and "STONE" gives a plain stack. A data value of -1 looks the same as no data
     * value and leaves the durability unset.
     */
    private ItemStack getItem(String str){
    	int zid = -1;
    	if(str.contains(":")){
    		String[] strs = str.split(":");
    		zid = Integer.parseInt(strs[1]);
    		str = strs[0];
    	}
    	ItemStack is;
    	try{
    		// A text that is not a number throws NumberFormatException here and falls through to
    		// the Material name lookup.
    		int id = Integer.parseInt(str);
    		is = new ItemStack(id);
    	}
    	catch(Exception e){
			is = new ItemStack(Material.getMaterial(str));
    	}

    	if(zid != -1){
    		is.setDurability((short) zid);
    	}
    	return is;
    }
    
    /**
     * Builds descriptors instead of stacks. zid holds the data value, or -1 when there is no
     * colon, and this method assigns only one of id or type, depending on whether the rest parses
     * as an integer. "DIRT:1" gives type "DIRT" with zid 1, and "4" gives id 4 with zid -1. No
     * material lookup happens here, so an unknown name is kept as text.
     */
    private List<PlayerReleaseTasksItem> getItem(List<String> list){
    	List<PlayerReleaseTasksItem> result = new ArrayList<PlayerReleaseTasksItem>();
    	for(String text:list){
    		PlayerReleaseTasksItem item = new PlayerReleaseTasksItem();
        	if(text.contains(":")){
        		String[] strs = text.split(":");
        		item.zid = Integer.parseInt(strs[1]);
        		text = strs[0];
        	}
        	else{
        		item.zid = -1;
        	}
    		try{
    			item.id = Integer.parseInt(text);
    		}
    		catch(Exception e){
    			item.type = text;
    		}
    		result.add(item);
    	}
    	return result;
    } 
    
	/**
	 * "reload" and "clear" are admin subcommands, checked first for any sender. Any other
	 * argument, or none, opens the main GUI for a player who holds the use permission. Returning
	 * false on a permission failure also makes Bukkit print the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String[] args) {
		if(args.length>0)
		{
			if(args[0].equalsIgnoreCase("reload")){
				if(!sender.hasPermission("PlayerReleaseTasks.admin"))
				{
					sender.sendMessage(PlayerReleaseTasksData.message_noqx);
					return false;
				}
				// The current passBlock list is emptied before readfile assigns a newly built one,
				// so code still holding the old list sees it empty.
				if(!PlayerReleaseTasksData.passBlock.isEmpty()){
					PlayerReleaseTasksData.passBlock.clear();
				}
				// reloadConfig rereads config.yml from disk; without it, readfile would copy the
				// cached values again.
				this.reloadConfig();
				readfile();
				sender.sendMessage("重载完成");
				return true;
			}
			if(args[0].equalsIgnoreCase("clear")){
				if(!sender.hasPermission("PlayerReleaseTasks.admin"))
				{
					sender.sendMessage(PlayerReleaseTasksData.message_noqx);
					return false;
				}
				// clearOutTimeTasks runs before clearOverTasks, and each is given null instead of
				// the sender.
				PlayerReleaseTasksCore.clearOutTimeTasks(null);
				PlayerReleaseTasksCore.clearOverTasks(null);
				sender.sendMessage("清理完成");
				return true;
			}
		}
		// Unknown subcommands fall through to here, so the command with any other argument behaves
		// like the bare command.
		if(sender instanceof Player)
		{
			if(!sender.hasPermission("PlayerReleaseTasks.use"))
			{
				sender.sendMessage(PlayerReleaseTasksData.message_noqx);
				return false;
			}
			// The GUI always opens with the arguments 1 and 2, whatever arguments the command was
			// given.
			PlayerReleaseTasksGUIMain.openInv((Player)sender, 1, 2);
			return true;
		}
		else
		{
			sender.sendMessage("这个指令只能由玩家执行");
		}
		return false;
	}
	
	public String getzhcn(String intext){
        // t is the two-character text of a backslash followed by u, not a Unicode escape, because
        // the Java literal escapes the backslash.
        String t = "\\u";
        if(intext.indexOf(t)==-1)
        {
            return intext;
        }
        while(intext.indexOf(t)>=0){
            StringBuilder sb = new StringBuilder();
            int i = intext.indexOf(t);
            // Six characters are needed: the two escape characters plus four digits.
            if(i+6>intext.length()){
				break;
            }
            String txt = intext.substring(i + 2, i + 6);
            //检测txt是否属于16进制
            if(txt.matches("^[A-Fa-f0-9]+$")){
                // Four hex digits span 0 to FFFF, so the cast to char never truncates.
                sb.append((char) Integer.parseInt(txt, 16));
                intext = intext.substring(0,i)+sb.toString()+intext.substring(i+6,intext.length());
            }
            else{
                txt = "strJAVAreplaceSetTeXt6699"+txt;
                intext = intext.substring(0,i)+txt+intext.substring(i+6,intext.length());
            }
            
        }
        intext = intext.replace("strJAVAreplaceSetTeXt6699", "\\u");
        return intext;
	}
	/**
	 * Applies the string version to each element in place and returns the same list object, so the
	 * caller's list changes too.
	 */
	public List<String> getzhcn(List<String>intext){
        for(int i=0;i<intext.size();i++)
        {
            intext.set(i,getzhcn(intext.get(i)));
        }
        return intext;
	}
	
	/**
	 * Takes the last package segment of the server implementation class, which CraftBukkit names
	 * after its internal version, such as v1_8_R3. The seven listed names map to 1 through 7 in
	 * order, and any other name gives 0.
	 */
	public int getVersion(){
        String n = this.getServer().getClass().getPackage().getName();
        n = n.substring(n.lastIndexOf('.')+1);
        if(n.equals("v1_7_R1")){
        	return 1;
        }
        if(n.equals("v1_7_R2")){
        	return 2;
        }
        if(n.equals("v1_7_R3")){
        	return 3;
        }
        if(n.equals("v1_7_R4")){
        	return 4;
        }
        if(n.equals("v1_8_R1")){
        	return 5;
        }
        if(n.equals("v1_8_R2")){
        	return 6;
        }
        if(n.equals("v1_8_R3")){
        	return 7;
        }
        return 0;
	}
}
