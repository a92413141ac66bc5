/*
 * Runs a player task board through static methods. Tasks live either in the in-memory list
 * PlayerReleaseTasksData.tasks, saved one per line in data.dat, or in a MySQL table reached
 * through PlayerReleaseTasksSql, and most methods branch on PlayerReleaseTasksData.usemysql to
 * pick a store. Tasks are created, accepted, handed in, withdrawn and swept for expiry here. Money
 * moves through the economy object, and console commands are run from configured templates.
 * Item-delivery tasks keep their item in itemSave/<id>.yml, in one of two formats chosen by
 * serializeUsePro. In file mode an edit sets the shared isChange flag, and data.dat is written at
 * once only when savetime is 0.
 */
package com.plugin.FulingBing;

import com.comphenix.protocol.utility.StreamSerializer;
import com.plugin.FulingBing.Particles.PlayerReleaseTasksP_0;
import com.plugin.FulingBing.Particles.PlayerReleaseTasksP_1;
import com.plugin.FulingBing.Particles.PlayerReleaseTasksP_2;
import com.plugin.FulingBing.Particles.PlayerReleaseTasksP_3;
import com.plugin.FulingBing.Particles.PlayerReleaseTasksP_4;
import com.plugin.FulingBing.Particles.PlayerReleaseTasksP_5;
import com.plugin.FulingBing.Particles.PlayerReleaseTasksP_6;
import com.plugin.FulingBing.Particles.PlayerReleaseTasksP_7;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksItem;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksOtherItem;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksSave;
import com.plugin.FulingBing.pojo.PlayerReleaseTasksTasks;
import com.plugin.FulingBing.run.PlayerReleaseTasksRun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class PlayerReleaseTasksCore {

	/**
	 * Guard for runMainRun so that only one repeating timer is ever started, however many times it
	 * is called.
	 */
	public static boolean isRun;
	
	/**
	 * Synchronized so that two concurrent callers cannot both see isRun false and start two
	 * timers. The task first runs after one second and then every second.
	 */
	public synchronized static void runMainRun() {
		if(isRun){
			return;
		}
		isRun=true;
		Timer timer = new Timer();
		timer.schedule(new PlayerReleaseTasksRun(),1000,1000);
	}
		
	/**
	 * 读取任务文件
	 */
	public static void readTasks(){
		// In MySQL mode tasks are read per query, so the local file is ignored.
		if(PlayerReleaseTasksData.usemysql){
			return;
		}
		// Each non-empty line is one task in the text form that saveTasks writes with toString.
		// Tasks are appended to the existing list, which is not cleared first. A missing file
		// leaves the list as it is.
		File f=new File(PlayerReleaseTasksData.dataPath+"data.dat");
		
		if(f.exists()){
			try {
				FileReader fr=new FileReader(f);
				BufferedReader br=new BufferedReader(fr);
				String str=null;
				while((str = br.readLine()) != null)  {
					if(str.length()>0){
						PlayerReleaseTasksTasks p=new PlayerReleaseTasksTasks(str);
						PlayerReleaseTasksData.tasks.add(p);
					}
				}  
				br.close();
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
	}
	/**
	 * 保存所有任务到文件
	 */
	public static void saveTasks(){
		// The file is only the store in non-MySQL mode.
		if(PlayerReleaseTasksData.usemysql){
			return;
		}
		File f=new File(PlayerReleaseTasksData.dataPath+"data.dat");
		
		String str=null;
		// Lines are joined with the platform separator, falling back to CRLF, so readTasks can
		// split them again with readLine.
		String ln= System.getProperty("line.separator","\r\n");
		for(PlayerReleaseTasksTasks p:PlayerReleaseTasksData.tasks){
			if(str==null){
				str=p.toString();
			}else{
				str=str+ln+p.toString();
			}
		}
		// With no tasks, an empty string is still written. The file is opened in overwrite mode,
		// so it is emptied rather than left holding deleted tasks.
		if(str==null){
			str="";
		}

		try {
			FileWriter fw=new FileWriter(f,false);
			fw.write(str);
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * 保存物品到文件
	 * @param is
	 * @param uid
	 * @return
	 */
	public static boolean saveItem(ItemStack is,String uid){
		// Items are stored one per file as itemSave/<uid>.yml. The folder is created on first use.
		String path=PlayerReleaseTasksData.dataPath+"itemSave"+File.separator;
		File file=new File(path);
		if(!file.exists()){
			file.mkdirs();
		}	
		
		path=path+uid+".yml";
		file=new File(path);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		try{
			// Two formats: with serializeUsePro the file holds the plain string from ProtocolLib's
			// StreamSerializer; otherwise it is a YAML document with the item wrapped in
			// PlayerReleaseTasksSave under the key "item". readItem must run with the same setting
			// that wrote the file.
			if(PlayerReleaseTasksData.serializeUsePro){
				String obj=StreamSerializer.getDefault().serializeItemStack(is);
				FileWriter writer = new FileWriter(file,false);
				writer.write(obj);
				writer.flush();
				writer.close();
			}else{
				PlayerReleaseTasksSave r=new PlayerReleaseTasksSave(is);
				FileConfiguration data=YamlConfiguration.loadConfiguration(file);
				data.set("item", r);
				data.save(file);
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 读取物品
	 * @param uid
	 * @return
	 */
	public static ItemStack readItem(String uid){
		String path=PlayerReleaseTasksData.dataPath+"itemSave"+File.separator;
		File file=new File(path);
		// A missing folder or file means no item was saved, so null is returned instead of an
		// empty stack.
		if(!file.exists()){
			return null;
		}		

		path=path+uid+".yml";
		file=new File(path);
		if(!file.exists()){
			return null;
		}
		
		try{
			if(PlayerReleaseTasksData.serializeUsePro){
				String obj=readFile(file);
				// An empty file cannot be deserialized, so it is treated as having no item.
				if(obj.isEmpty()){
					return null;
				}
				return StreamSerializer.getDefault().deserializeItemStack(obj);
			}else{
				FileConfiguration data=YamlConfiguration.loadConfiguration(file);
				// The cast assumes the key was written by the YAML branch of saveItem. Any
				// exception, including a failed cast, is caught below and gives null.
				PlayerReleaseTasksSave r = (PlayerReleaseTasksSave)data.get("item");
				if(r==null){
					return null;
				}
				return r.getItem();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 保存string
	 * @param data
	 * @param f
	 * @return
	 */
	public static boolean saveString(String data,String f){
		// Writes raw text into the same itemSave folder and naming scheme as saveItem, overwriting
		// any earlier content.
		String path=PlayerReleaseTasksData.dataPath+"itemSave"+File.separator;
		File file=new File(path);
		if(!file.exists()){
			file.mkdirs();
		}	
		path=path+f+".yml";
		file=new File(path);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		try{
			FileWriter writer = new FileWriter(file,false);
			writer.write(data);
			writer.flush();
			writer.close();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 删除物品
	 * @param uid
	 */
	public static void removeItem(String uid){
		// Removes both the stored file and the in-memory cache entry, so a later read cannot
		// return a stale item from either place.
		String path=PlayerReleaseTasksData.dataPath+"itemSave"+File.separator+uid+".yml";
		File file=new File(path);
		if(file.exists()){
			file.delete();
		}	
		if(PlayerReleaseTasksData.cache.containsKey(uid)){
			PlayerReleaseTasksData.cache.remove(uid);
		}
	}

	/**
	 * 把物品序列化(最高级)
	 * @param is
	 * @return
	 */
	public static String ItemToStr(ItemStack is,String uid) {
		// With ProtocolLib the serializer string is returned directly, and an empty string marks
		// failure.
		if(PlayerReleaseTasksData.serializeUsePro){
			try{
				return StreamSerializer.getDefault().serializeItemStack(is);
			}catch(Exception e){
				System.out.println(e);
				return "";
			}
		}else{
			// Without ProtocolLib the item is written to a temporary <uid>_temp.yml through
			// saveItem, read back as raw text and then deleted. The YAML text itself serves as the
			// comparable string. If reading fails, readFile gives an empty string.
			uid=uid+"_temp";
			saveItem(is,uid);
			String re=readFile(uid);
			removeItem(uid);
			return re;
		}
	}
	/**
	 * 复制物品
	 * @param is
	 * @return
	 */
	public static ItemStack copyItem(ItemStack is){
		// A serialize and deserialize round trip gives a copy independent of the original. When it
		// fails, the plain ItemStack copy constructor is used instead.
		if(PlayerReleaseTasksData.serializeUsePro){
			try{
				String str=StreamSerializer.getDefault().serializeItemStack(is);
				return StreamSerializer.getDefault().deserializeItemStack(str);
			}catch(Exception e){
				System.out.println(e);
				return new ItemStack(is);
			}
		}else{
			return new ItemStack(is);
		}
	}
	/**
	 * 读取file并转换成string
	 * @param uid
	 * @return
	 */
	public static String readFile(String uid){
		String path=PlayerReleaseTasksData.dataPath+"itemSave"+File.separator+uid+".yml";
		return readFile(new File(path));
	}
	private static String readFile(File file){
		// Reads the whole file in one read call into a buffer sized by file length. The bytes are
		// decoded with the platform default charset. Any exception gives an empty string, which
		// callers treat as failure.
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			in.read(data);
			in.close();
			return new String(data);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * 更新用户最新名字
	 * @param pl
	 */
	public static void UpdateUUID(Player pl){
		// Keeps the stored creator name (cPlayer) and acceptor name (dPlayer) in step with the
		// player's current name, matching by UUID. In MySQL mode the same parameter list, name
		// then UUID, fills both UPDATE statements.
		if(PlayerReleaseTasksData.usemysql){
			PlayerReleaseTasksSql ps=new PlayerReleaseTasksSql();
			List<String> data=new ArrayList<String>();
			data.add(pl.getName());
			data.add(pl.getUniqueId().toString());
			ps.doSQL("UPDATE `"+PlayerReleaseTasksData.mysqltable+"` SET cPlayer = ? where UcPlayer = ?"
					,data);
			ps.doSQL("UPDATE `"+PlayerReleaseTasksData.mysqltable+"` SET dPlayer = ? where UdPlayer = ?"
					, data);
		}else{
			for(int i=0;i<PlayerReleaseTasksData.tasks.size();i++){
				PlayerReleaseTasksTasks p=PlayerReleaseTasksData.tasks.get(i);
				boolean isChange=false;
				if(p.UcPlayer.equals(pl.getUniqueId().toString())){
					// As soon as one task with this UUID already holds the current name, the
					// method returns at once. Later tasks and the save step below are not reached.
					if(p.cPlayer.equals(pl.getName())){
						return;
					}else{
						p.cPlayer=pl.getName();
						isChange=true;
					}
				}
				// dPlayer is null until someone accepts the task, so it is checked before the
				// acceptor UUID is compared.
				if((p.dPlayer!=null)&&p.UdPlayer.equals(pl.getUniqueId().toString())){
					if(p.dPlayer.equals(pl.getName())){
						return;
					}else{
						p.dPlayer=pl.getName();
						isChange=true;
					}
				}
				if(isChange){
					PlayerReleaseTasksData.tasks.set(i, p);
					PlayerReleaseTasksData.isChange=true;
				}
			}
			// When savetime is 0 the change is written now and the flag cleared. Otherwise
			// isChange stays set.
			if(PlayerReleaseTasksData.isChange&&(PlayerReleaseTasksData.savetime==0)){
				PlayerReleaseTasksData.isChange=false;
				saveTasks();
			}
		}
	}
	
	/**
	 * 清除所有超时任务或者个人超时任务
	 * @param pl
	 */
	public static void clearOutTimeTasks(Player pl){
		// Deletes only tasks that are still open (dtype 0), marked msg 1 and past overtime. A null
		// player sweeps every creator; otherwise only tasks created by that player name are
		// removed.
		Long time=System.currentTimeMillis();
		if(PlayerReleaseTasksData.usemysql){
			List<String> data=new ArrayList<String>();
			if(pl==null){
				new PlayerReleaseTasksSql().doSQL("DELETE FROM `"+PlayerReleaseTasksData.mysqltable+"` where msg = 1 and dtype = 0 and overtime <"+time, data);
			}else{
				data.add(pl.getName());
				new PlayerReleaseTasksSql().doSQL("DELETE FROM `"+PlayerReleaseTasksData.mysqltable+"` where msg = 1 and dtype = 0 and cPlayer = ? and overtime <"+time, data);
			}
			// Rows were deleted directly in the database, so the SQL cache is reset to avoid
			// serving removed tasks.
			PlayerReleaseTasksData.thissqlcache=0;
			if(!PlayerReleaseTasksData.sqlcache.isEmpty()){
				PlayerReleaseTasksData.sqlcache.clear();
			}
		}else{
			for(int i=0;i<PlayerReleaseTasksData.tasks.size();i++){
				PlayerReleaseTasksTasks p=PlayerReleaseTasksData.tasks.get(i);
				if(p.overtime<time&&p.msg==1&&p.dtype==0){
					if((pl==null)||
							((pl!=null)&&p.cPlayer.equals(pl.getName()))){
						// Item tasks (ttype 2) also own a stored item file, which is deleted with
						// the task.
						if(p.ttype==2){
							removeItem(p.id);
						}
						PlayerReleaseTasksData.tasks.remove(i);
						// Stepping i back after remove makes the loop check the element that
						// shifted into this index. Without it, every second adjacent match would
						// be skipped.
						i--;
						PlayerReleaseTasksData.isChange=true;
					}
				}
			}
			if(PlayerReleaseTasksData.isChange&&(PlayerReleaseTasksData.savetime==0)){
				PlayerReleaseTasksData.isChange=false;
				saveTasks();
			}
		}
	}
	/**
	 * 清除所有完成任物品为0或者个人完成任物品为0
	 * @param pl
	 */
	public static void clearOverTasks(Player pl){
		// Removes finished tasks (dtype 1) whose item count has reached 0, for all creators when
		// the player is null or only for that creator otherwise. This mirrors clearOutTimeTasks.
		if(PlayerReleaseTasksData.usemysql){
			List<String> data=new ArrayList<String>();
			if(pl==null){
				new PlayerReleaseTasksSql().doSQL("DELETE FROM `"+PlayerReleaseTasksData.mysqltable+"` where dtype = 1 and itemNum = 0", data);
			}else{
				data.add(pl.getName());
				new PlayerReleaseTasksSql().doSQL("DELETE FROM `"+PlayerReleaseTasksData.mysqltable+"` where dtype = 1 and itemNum = 0 and cPlayer = ?", data);
			}
			PlayerReleaseTasksData.thissqlcache=0;
			if(!PlayerReleaseTasksData.sqlcache.isEmpty()){
				PlayerReleaseTasksData.sqlcache.clear();
			}
		}else{
			for(int i=0;i<PlayerReleaseTasksData.tasks.size();i++){
				PlayerReleaseTasksTasks p=PlayerReleaseTasksData.tasks.get(i);
				if(p.dtype==1&&p.itemNum==0){
					if((pl==null)||
							((pl!=null)&&p.cPlayer.equals(pl.getName()))){
						if(p.ttype==2){
							removeItem(p.id);
						}
						PlayerReleaseTasksData.tasks.remove(i);
						i--;
						PlayerReleaseTasksData.isChange=true;
					}
				}
			}
			if(PlayerReleaseTasksData.isChange&&(PlayerReleaseTasksData.savetime==0)){
				PlayerReleaseTasksData.isChange=false;
				saveTasks();
			}
		}
	}

	/**
	 * 添加任务
	 * @param p
	 * @return
	 */
	public static boolean addTasks(PlayerReleaseTasksTasks p){
		// In MySQL mode the item of a ttype 2 task is stored as a string with the row. A prepared
		// tempitem string is used as is. Otherwise the stack is cached under the task id and
		// serialized, and an empty serialization aborts with false.
		if(PlayerReleaseTasksData.usemysql){
			String item=null;		
			if(p.ttype==2){
				if(p.tempitem!=null){
					item=p.tempitem;
				}else{
					PlayerReleaseTasksData.cache.put(p.id, p.itemStack);
					item=ItemToStr(p.itemStack,p.id);
					if(item.equals("")){
						return false;
					}
				}
			}
			return new PlayerReleaseTasksSql().saveTasks(p,item);
		}else{
			// In file mode the task is only appended to the list. isChange is not set here, so
			// callers decide when data.dat is written.
			PlayerReleaseTasksData.tasks.add(p);
		}
		return true;
	}
	/**
	 * 获取任务 根据id
	 * @param id
	 * @return
	 */
	public static PlayerReleaseTasksTasks getTasksById(String id){
		if(PlayerReleaseTasksData.usemysql){
			List<String> data=new ArrayList<String>();
			data.add(id);
			// Only the first returned row is used. No row gives null, as in file mode when no id
			// matches.
			List<PlayerReleaseTasksTasks> lp=new PlayerReleaseTasksSql().getTasks("id = ?",data);
			if(lp.isEmpty()){
				return null;
			}else{
				return lp.get(0);
			}
		}else{
			for(PlayerReleaseTasksTasks p:PlayerReleaseTasksData.tasks){
				if(p.id.equals(id)){
					return p;
				}
			}
		}
		return null;
	}
	/**
	 * 根据杀怪名选取
	 * @param name
	 * @param isPlayer
	 * @param type
	 * @return
	 */
	public static List<PlayerReleaseTasksTasks> getTasksByKill(String name,boolean isPlayer,String type){
		// Finds open, accepted, unexpired kill tasks (ttype 1) held by this acceptor whose target
		// matches type. isPlayer selects tasks aimed at players (isKillPlayer 1) or at mobs
		// (isKillPlayer 0).
		Long time=System.currentTimeMillis();
		if(PlayerReleaseTasksData.usemysql){
			List<String> data=new ArrayList<String>();
			String sql;
			if(isPlayer){
				sql="ttype = 1 and dtype = 0 and isKillPlayer = 1 and killType = ? and dPlayer = ? and overtime > "+time;
			}else{
				sql="ttype = 1 and dtype = 0 and isKillPlayer = 0 and killType = ? and dPlayer = ? and overtime > "+time;
			}
			data.add(type);
			data.add(name);
			return new PlayerReleaseTasksSql().getTasks(sql, data);
		}else{
			List<PlayerReleaseTasksTasks> re=new ArrayList<PlayerReleaseTasksTasks>();
			for(PlayerReleaseTasksTasks p:PlayerReleaseTasksData.tasks){
				if(p.overtime > time && p.dPlayer != null && p.ttype==1 && p.dtype==0 &&
						name.equals(p.dPlayer) &&
						((p.isKillPlayer==1&&isPlayer)||p.isKillPlayer==0&&!isPlayer)
						&&p.killType.equals(type)){
					re.add(p);
				}
			}
			return re;
		}
	}
	/**
	 * 通用杀怪方式
	 * @param name
	 * @return
	 */
	public static List<PlayerReleaseTasksTasks> getTasksByKill(String name){
		// Finds every open, accepted, unexpired task whose player target (isKillPlayer 1) is the
		// given name, whoever accepted it.
		Long time=System.currentTimeMillis();
		if(PlayerReleaseTasksData.usemysql){
			List<String> data=new ArrayList<String>();
			data.add(name);
			List<PlayerReleaseTasksTasks> lp=new PlayerReleaseTasksSql()
					.getTasks("ttype = 1 and dtype = 0 and isKillPlayer = 1 and killType = ? and overtime > "+time, data);
			// Rows with no acceptor are dropped after the query, with the same index step-back
			// used for in-place removal elsewhere.
			for(int i=0;i<lp.size();i++){
				if(lp.get(i).dPlayer==null){
					lp.remove(i);
					i--;
				}
			}
			return lp;
		}else{
			List<PlayerReleaseTasksTasks> re=new ArrayList<PlayerReleaseTasksTasks>();
			for(PlayerReleaseTasksTasks p:PlayerReleaseTasksData.tasks){
				if(p.overtime > time&&p.dPlayer != null&&p.ttype==1&&p.dtype==0&&p.isKillPlayer==1&&
						p.killType.equals(name)){
					re.add(p);
				}
			}
			return re;
		}
	}
	/**
	 * 根据抵达方式
	 * @param time
	 * @return
	 */
	public static List<PlayerReleaseTasksTasks> getTasksByGj(Long time){
		// Returns accepted, open reach-location tasks (ttype 3) that are not expired at the given
		// time. Unaccepted rows are filtered out after the query in MySQL mode.
		if(PlayerReleaseTasksData.usemysql){
			List<String> data=new ArrayList<String>();
			List<PlayerReleaseTasksTasks> lp=new PlayerReleaseTasksSql()
					.getTasks("ttype = 3 and dtype = 0 and overtime > "+time, data);
			for(int i=0;i<lp.size();i++){
				if(lp.get(i).dPlayer==null){
					lp.remove(i);
					i--;
				}
			}
			return lp;
		}else{
			List<PlayerReleaseTasksTasks> re=new ArrayList<PlayerReleaseTasksTasks>();
			for(PlayerReleaseTasksTasks p:PlayerReleaseTasksData.tasks){
				if((p.dPlayer!=null)&&p.ttype==3&&p.dtype==0&&p.overtime>time){
					re.add(p);
				}
			}
			return re;
		}
	}
	/**
	 * 获取所有超时的任务
	 * @param time
	 * @return
	 */
	public static List<PlayerReleaseTasksTasks> getTasksByOutTime(Long time){
		// Selects open tasks past overtime whose msg is still 0. clearOutTimeTasks deletes only
		// msg 1 tasks, so these are not swept until msg changes.
		if(PlayerReleaseTasksData.usemysql){
			List<String> data=new ArrayList<String>();
			return new PlayerReleaseTasksSql().getTasks("dtype = 0 and msg = 0 and overtime < "+time, data);
		}else{
			List<PlayerReleaseTasksTasks> re=new ArrayList<PlayerReleaseTasksTasks>();
			for(PlayerReleaseTasksTasks p:PlayerReleaseTasksData.tasks){
				if(p.dtype==0&&p.overtime<time&&p.msg==0){
					re.add(p);
				}
			}
			return re;
		}
	}
	
	/**
	 * 替换任务（一次）
	 * @param p
	 */
	public synchronized static void setTasksById(List<PlayerReleaseTasksTasks> p){
		// Each replacement is done with save false, and one save follows for the whole batch, so
		// data.dat is written at most once.
		for(PlayerReleaseTasksTasks tp:p){
			setTasksById(tp.id,tp,false);
		}
		if(PlayerReleaseTasksData.isChange&&(PlayerReleaseTasksData.savetime==0)){
			PlayerReleaseTasksData.isChange=false;
			saveTasks();
		}
	}
	/**
	 * 替换任务
	 * @param id
	 * @param p
	 */
	public static void setTasksById(String id,PlayerReleaseTasksTasks p){
		// Single replacement that saves immediately when savetime is 0.
		setTasksById(id,p,true);
	}
	
	public synchronized static void setTasksById(String id,PlayerReleaseTasksTasks p,boolean save){
		if(PlayerReleaseTasksData.usemysql){
			List<String> data=new ArrayList<String>();
			data.add(id);
			PlayerReleaseTasksSql ps=new PlayerReleaseTasksSql();
			// In MySQL mode a replacement is a delete of the old row followed by an insert of the
			// new task through addTasks.
			ps.doSQL("DELETE FROM `"+PlayerReleaseTasksData.mysqltable+"` WHERE id = ?",data);
			addTasks(p);
		}else{
			for(int i=0;i<PlayerReleaseTasksData.tasks.size();i++){
				if(PlayerReleaseTasksData.tasks.get(i).id.equals(id)){
					// In file mode a null task means deletion, and an item task's stored file is
					// deleted with it. Only the first task with this id is touched, because of the
					// break.
					if(p==null){
						if(PlayerReleaseTasksData.tasks.get(i).ttype==2){
							removeItem(id);
						}
						PlayerReleaseTasksData.tasks.remove(i);
					}else{
						PlayerReleaseTasksData.tasks.set(i, p);
					}
					PlayerReleaseTasksData.isChange=true;
					break;
				}	
			}
			if(PlayerReleaseTasksData.isChange&&(PlayerReleaseTasksData.savetime==0)&&save){
				PlayerReleaseTasksData.isChange=false;
				saveTasks();
			}
		}
	}
	
	/**
	 * 获取物品
	 * @param id
	 * @param pl
	 */
	public static void getItemByTasks(String id,Player pl){
		PlayerReleaseTasksTasks p=getTasksById(id);
		// Works on a copy so the stored item stays unchanged. Stacks are split by max stack size.
		// For example itemNum 150 with a max of 64 gives 150/64 = 2, plus one for the remainder
		// 22, so n = 3.
		ItemStack is=copyItem(p.itemStack);
		int n=1;
		int tms=is.getMaxStackSize();
		if(tms==-1){
			tms=1;
		}
		if(tms<p.itemNum){
			n=p.itemNum/tms;
			if(p.itemNum%tms!=0){
				n++;
			}
		}
		PlayerInventory pi=pl.getInventory();
		
		// Requires at least n empty slots before anything is given, so the handout is all or
		// nothing.
		if(haveInv(pi,n)){
			for(int j=1;j<=n;j++){
				ItemStack ais=copyItem(is);
				int tais=ais.getMaxStackSize();
				if(tais==-1){
					tais=1;
				}
				// Every stack but the last is full. itemNum is reduced by a full stack each pass,
				// so the last one gets the rest: with 150 and 64 the amounts are 64, 64 and then
				// 22.
				if(j==n){
					ais.setAmount(p.itemNum);
				}else{
					ais.setAmount(tais);
				}
				p.itemNum-=tais;
				pi.addItem(ais);
			}
			// Marks the task as fully collected and saves it. clearOverTasks later removes
			// finished tasks whose count is 0.
			p.itemNum=0;
			setTasksById(id, p);
		}else{
			pl.sendMessage(PlayerReleaseTasksData.message_nobk);
		}
	}
	private static boolean haveInv(PlayerInventory pi,int num){
		// Counts free slots as null entries or air stacks across everything getContents returns.
		ItemStack[] all=pi.getContents();
		int i=0;
		for(ItemStack is:all){
			if(is==null){
				i++;
			}else if(is.getType()==Material.AIR){
				i++;
			}
		}
		if(i>=num){
			return true;
		}
		return false;
	}

	public static PlayerReleaseTasksTasks getTasksByItem(ItemStack is){
		// The task id is read from the first lore line after the colored "ID:" prefix is removed.
		// The item must have meta with at least one lore line.
		String js=is.getItemMeta().getLore().get(0);
		String id=js.replaceAll("§7ID:", "");
		return getTasksById(id);
	}
	/**
	 * 提交任务
	 * @param id
	 * @param pl
	 */
	public static void tjTasks(String id,Player pl){
		if(pl==null){
			return;
		}
		PlayerReleaseTasksTasks p=getTasksById(id);
		PlayerInventory pi=pl.getInventory();
		// Items are taken from the inventory first, so the task is marked done (dtype 1) only when
		// the full amount was present.
		if(reInvItem(pi, p)){
			p.dtype=1;
			setTasksById(id, p);
			
			// The reward is the base money plus money times doneed, the same amount wandDoTasks
			// took as a deposit. For example money 100 and doneed 0.1 give a deposit of 10, and
			// 110 is paid out.
			double doneed=getDouble(p.money*PlayerReleaseTasksData.doneed);
			
			pl.sendMessage(PlayerReleaseTasksData.message_domsg
					.replaceAll("%s",(p.money+doneed)+"").replaceAll("%d",doneed+"")
					.replaceAll("%r",p.money+""));
			
			addMoney(pl,p.money+doneed);
			// The creator is told only if online under the exact stored name.
			Player cl=Bukkit.getPlayerExact(p.cPlayer);
			if(cl!=null){
				cl.sendMessage(PlayerReleaseTasksData.message_doover);
			}
			for(String t:PlayerReleaseTasksData.oktaskscmd){
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), t.replaceAll("%cplayer%",p.cPlayer)
						.replaceAll("%dplayer%",p.dPlayer));
			}
		}else{
			pl.sendMessage(PlayerReleaseTasksData.message_upitemno);
		}
	}
	//删除背包物品
	private static boolean reInvItem(PlayerInventory pi,PlayerReleaseTasksTasks p){
		// First pass: collect slot indexes of matching stacks until their total reaches itemNum.
		// Nothing is removed unless the whole amount is there.
		ItemStack[] all=pi.getContents();
		int num=0;
		ItemStack old=copyItem(p.itemStack);
		List<Integer> idlist=new ArrayList<Integer>();
		for(int i=0;i<all.length;i++){
			if(all[i]==null){
				continue;
			}
			if(itemEquals(old,all[i],p.id)){
				num+=all[i].getAmount();
				idlist.add(i);
				if(num>=p.itemNum){
					break;
				}
			}
		}
		if(num>=p.itemNum){
			num=p.itemNum;
			// Second pass takes itemNum from the collected slots in order. For example, needing 10
			// from slots holding 6 and 8 empties the first slot (4 still needed) and leaves 4 in
			// the second.
			for(int i:idlist){
				if(num<all[i].getAmount()){
					all[i].setAmount(all[i].getAmount()-num);
					pi.setItem(i, all[i]);
					break;
				}else{
					num-=all[i].getAmount();
					all[i]=null;
					pi.setItem(i, all[i]);
					if(num==0){
						break;
					}
				}
			}
			
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否物品相同
	 * @param res
	 * @param is
	 * @return
	 */
	public static boolean itemEquals(ItemStack res,ItemStack is,String uid){	
		// isSimilar is the quick path. Otherwise type, durability, enchantments, display name and
		// lore must match before the costlier string comparison below.
		if(res.isSimilar(is)){
			return true;
		}
		
		if(res.getType()!=is.getType()||res.getDurability()!=is.getDurability()||
				!res.getEnchantments().equals(is.getEnchantments())){
			return false;
		}
		ItemMeta im1=res.getItemMeta();
		ItemMeta im2=is.getItemMeta();
		if(im1.hasDisplayName()!=im2.hasDisplayName()||im1.hasLore()!=im2.hasLore()){
			return false;
		}
		if(im1.hasDisplayName()){
			if(!im1.getDisplayName().equals(im2.getDisplayName())){
				return false;
			}
		}
		if(im1.hasLore()){
			if(!im1.getLore().equals(im2.getLore())){
				return false;
			}
		}			
		// Both items are serialized under the same uid. In the non-ProtocolLib path this reuses
		// one temporary file for each call in turn. An empty string from either call counts as not
		// equal.
		String str1=ItemToStr(res,uid);
		String str2=ItemToStr(is,uid);
		if(str1.isEmpty()||str2.isEmpty()){
			return false;
		}
		return str1.equals(str2);
	}
	
	/**
	 * 接受任务
	 * @param id
	 * @param pl
	 */
	public static void wandDoTasks(String id,Player pl){
		PlayerReleaseTasksTasks p=getTasksById(id);
		if(p==null){
			pl.sendMessage(PlayerReleaseTasksData.message_notasks);
		}else{
			// Only an unaccepted task can be taken. The acceptor pays a deposit of money times
			// doneed, rounded by getDouble, before being recorded.
			if(p.dPlayer==null){
				if(!PlayerReleaseTasksData.usemysql){
					double m=getDouble(p.money*PlayerReleaseTasksData.doneed);
					if(!removeMoney(pl, m)){
						pl.sendMessage(PlayerReleaseTasksData.message_noye);
						return;
					}
					p.dPlayer=pl.getName();
					p.UdPlayer=pl.getUniqueId().toString();
					setTasksById(id,p);
					pl.sendMessage(PlayerReleaseTasksData.message_wdoty);
					
					for(String t:PlayerReleaseTasksData.dotaskscmd){
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), t.replaceAll("%cplayer%",p.cPlayer)
								.replaceAll("%dplayer%",pl.getName()));
					}
				}else{
					List<String> data=new ArrayList<String>();
					data.add(pl.getName());
					data.add(pl.getUniqueId().toString());
					data.add(id);
					// The guarded UPDATE claims the row only while dPlayer is empty, so of two
					// players racing for one task only one can claim it. A non-zero result from
					// doSQL is treated as a successful claim.
					if(new PlayerReleaseTasksSql().doSQL("UPDATE `"+PlayerReleaseTasksData.mysqltable+"` SET dPlayer = ? , UdPlayer = ? "
							+ "WHERE id = ? AND LENGTH(dPlayer) = 0"
							, data)!=0){
						double m=getDouble(p.money*PlayerReleaseTasksData.doneed);
						// The claim came before payment, so if the player cannot pay, the row is
						// reset to no acceptor.
						if(!removeMoney(pl, m)){
							pl.sendMessage(PlayerReleaseTasksData.message_noye);
							data.clear();
							data.add(id);
							new PlayerReleaseTasksSql().doSQL("UPDATE `"+PlayerReleaseTasksData.mysqltable+"` SET dPlayer = '' , UdPlayer = 'none' "
									+ "WHERE id = ?"
									, data);
							return;
						}
						pl.sendMessage(PlayerReleaseTasksData.message_wdoty);
						
						for(String t:PlayerReleaseTasksData.dotaskscmd){
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(), t.replaceAll("%cplayer%",p.cPlayer)
									.replaceAll("%dplayer%",pl.getName()));
						}
					}else{
						pl.sendMessage(PlayerReleaseTasksData.message_wdotn);
					}
				}
			}else{
				pl.sendMessage(PlayerReleaseTasksData.message_wdotn);
			}
		}
	}
	/**
	 * 撤销任务
	 * @param id
	 * @param pl
	 */
	public static void reTasks(String id,Player pl){
		PlayerReleaseTasksTasks p=getTasksById(id);
		if(p==null){
			pl.sendMessage(PlayerReleaseTasksData.message_notasks);
		}else{
			// Only the creator may withdraw, and only while the task is open (dtype 0) and
			// unaccepted.
			if(p.cPlayer.equals(pl.getName())&&p.dtype==0){
				if(p.dPlayer==null){
					if(PlayerReleaseTasksData.usemysql){
						List<String> data=new ArrayList<String>();
						data.add(id);
						// The delete repeats the unaccepted check in SQL. A result of 0 means
						// someone accepted the task after it was read, and nothing is refunded.
						if(new PlayerReleaseTasksSql().doSQL("DELETE FROM `"+PlayerReleaseTasksData.mysqltable+"` WHERE id = ? AND LENGTH(dPlayer) = 0"
								,data)==0){
							pl.sendMessage(PlayerReleaseTasksData.message_wdotn);
							return;
						}	
					}else{
						setTasksById(id, null);
					}
					
					// The creator gets back money times nodore, rounded by getDouble.
					double nodore= getDouble(p.money*PlayerReleaseTasksData.nodore);
					pl.sendMessage(PlayerReleaseTasksData.message_reok.replaceAll("%s", nodore+""));
					addMoney(pl,nodore);

					for(String t:PlayerReleaseTasksData.retaskscmd){
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), t.replaceAll("%cplayer%",p.cPlayer));
					}
				}else{
					pl.sendMessage(PlayerReleaseTasksData.message_reno);
				}
			}else{
				pl.sendMessage(PlayerReleaseTasksData.message_notasks);
			}
		}
	}
	/**
	 * 删除玩家金钱
	 * @param pl
	 * @param money
	 * @return
	 */
	public static boolean removeMoney(Player pl,double money){
		// Checks the balance first, so a player is never withdrawn below the requested amount and
		// false signals the shortfall.
		double m=PlayerReleaseTasksData.economy.getBalance(pl);
		if(m<money){
			return false;
		}else{
			PlayerReleaseTasksData.economy.withdrawPlayer(pl, money);
			return true;
		}	
	}
	/**
	 * 给予玩家金钱
	 * @param pl
	 * @param money
	 */
	public static void addMoney(Player pl,double money){
		PlayerReleaseTasksData.economy.depositPlayer(pl, money);
	}
	/**
	 * Name-based overload that deposits to the account named by the string instead of a Player
	 * object.
	 */
	public static void addMoney(String str,double money){
		PlayerReleaseTasksData.economy.depositPlayer(str, money);
	}
	
	/**
	 * 返回double值
	 * @param str
	 * @return
	 */
	public static double toDouble(String str){
		// -1 is returned when the string does not parse, null included, since the catch takes any
		// exception.
		double f=-1;
		try{
			f=Double.parseDouble(str);
		}catch(Exception e){
			
		}
		return f;
	}
	/**
	 * 返回int值
	 * @param str
	 * @return
	 */
	public static int toInt(String str){
		int f=-1;
		try{
			f=Integer.parseInt(str);
		}catch(Exception e){
			
		}
		return f;
	}
	
	/**
	 * 时间戳转时间
	 * @param time
	 * @return
	 */
	public static String TimeToStr(Long time){
		// Formats epoch milliseconds in the JVM's default time zone.
		SimpleDateFormat sd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sd.format(new Date(time));
	}
	/**
	 * 根据世界名获取别名
	 * @param w
	 * @return
	 */
	public static String getWorldName(String w){
		// worldlist entries are "<name> <alias>". The trailing space makes "world" match only
		// "world <alias>" and not "world_nether <alias>". With no match an empty string is
		// returned.
		w=w+" ";
		for(String s:PlayerReleaseTasksData.worldlist){
			if(s.startsWith(w)){
				return s.split(" ")[1];
			}
		}
		return "";
	}
	/**
	 * 根据实体名获取别名
	 * @param w
	 * @return
	 */
	public static String getKillName(String w){
		// Same "<name> <alias>" lookup as getWorldName, over killlist.
		w=w+" ";
		for(String s:PlayerReleaseTasksData.killlist){
			if(s.startsWith(w)){
				return s.split(" ")[1];
			}
		}
		return "";
	}
	/**
	 * 按设定的小数位数取整
	 * @param d
	 * @return
	 */
	public static double getDouble(double d){
		// Rounds to the precision given by decimal. For example with decimal 100, 12.345 becomes
		// 1234.5, rounds to 1235 and gives 12.35.
		return (double)Math.round(d * PlayerReleaseTasksData.decimal) / PlayerReleaseTasksData.decimal;
	}
	
	/**
	 * 是否在黑名单列表中
	 * @param b
	 * @return
	 */
	public static boolean isInStopItemList(ItemStack b){
		String str=b.getType().name();
		int zid=b.getDurability();
		for(PlayerReleaseTasksItem pb:PlayerReleaseTasksData.stopitem){
			// An entry matches any data value when zid is -1, otherwise only an equal durability.
			// It then matches by material name if type is set, or else by numeric type id.
			if((pb.zid==-1)||(pb.zid==zid)){
				if(pb.type!=null){
					if(pb.type.equals(str)){
						return true;
					}
				}else{
					if(pb.id==b.getTypeId()){
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * 获取其他物品
	 * @param id
	 * @return
	 */
	public static PlayerReleaseTasksOtherItem getOtherItem(int id){
		// Returns the first configured extra item at slot id, or null.
		for(PlayerReleaseTasksOtherItem p:PlayerReleaseTasksData.otheritem){
			if(p.loc==id){
				return p;
			}
		}
		return null;
	}
	/**
	 * 获取展示物品的lore
	 * @param p
	 * @return
	 */
	public static List<String> getLore(PlayerReleaseTasksTasks p){
		List<String> re=new ArrayList<String>();
		
		// Picks the lore template by task type: 1 kill (player or mob, the mob name shown through
		// its alias), 2 item delivery, 3 reach a point, any other value the region layout with
		// corners x1..z2. Common lines with reward, expiry and creator are appended.
		if(p.ttype==1){
			if(p.isKillPlayer==1){
				for(String str:PlayerReleaseTasksData.message_name_1_lore_1){
					re.add(str.replaceAll("%k", p.killType).replaceAll("%n", p.killNum+""));
				}
			}else{
				for(String str:PlayerReleaseTasksData.message_name_1_lore_2){
					re.add(str.replaceAll("%k", PlayerReleaseTasksCore.getKillName(p.killType))
							.replaceAll("%n", p.killNum+""));
				}
			}
		}else if(p.ttype==2){
			for(String str:PlayerReleaseTasksData.message_name_2_lore){
				re.add(str.replaceAll("%s", p.itemNum+""));
			}
		}else if(p.ttype==3){
			for(String str:PlayerReleaseTasksData.message_name_3_lore){
				re.add(str.replaceAll("%w", PlayerReleaseTasksCore.getWorldName(p.world))
						.replaceAll("%x",p.x+"").replaceAll("%y",p.y+"").replaceAll("%z",p.z+"")
						.replaceAll("%t",p.time+""));
			}
		}else{
			for(String str:PlayerReleaseTasksData.message_name_4_lore){
				re.add(str.replaceAll("%l", PlayerReleaseTasksCore.getWorldName(p.clearworld))
						.replaceAll("%a",p.x1+"").replaceAll("%b",p.y1+"").replaceAll("%c",p.z1+"")
						.replaceAll("%d",p.x2+"").replaceAll("%e",p.y2+"").replaceAll("%f",p.z2+""));
			}
		}
		for(String str:PlayerReleaseTasksData.message_name_all_lore){
			re.add(str.replaceAll("%m",p.money+"").replaceAll("%o",PlayerReleaseTasksCore.TimeToStr(p.overtime))
					.replaceAll("%p",p.cPlayer));
		}
		return re;	
	}
	
	/**
	 * 选择区域点
	 * @param w
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 */
	public static void showParticles(World w,int x1,int y1,int z1,int x2,int y2,int z2){
				
		// Corners are swapped so each axis runs from low to high, then each is shifted by one
		// before drawing.
		if(x1>x2){
			int t=x2;
			x2=x1;
			x1=t;
		}
		if(y1>y2){
			int t=y2;
			y2=y1;
			y1=t;
		}
		if(z1>z2){
			int t=z2;
			z2=z1;
			z1=t;
		}

		x1++;
		x2++;
		z1++;
		z2++;		
		
		y1++;
		y2++;		
		// The three loops trace the 12 edges of the box, four parallel edges per axis. Each corner
		// point is sent by all three loops.
		for(int i=x1;i<=x2;i++){
			showParticles(w, i, y1, z1);
			showParticles(w, i, y2, z1);
			showParticles(w, i, y1, z2);
			showParticles(w, i, y2, z2);
		}
		for(int i=y1;i<=y2;i++){
			showParticles(w, x1, i, z1);
			showParticles(w, x2, i, z1);
			showParticles(w, x1, i, z2);
			showParticles(w, x2, i, z2);
		}
		for(int i=z1;i<=z2;i++){
			showParticles(w, x1, y1, i);
			showParticles(w, x2, y1, i);
			showParticles(w, x1, y2, i);
			showParticles(w, x2, y2, i);
		}
	}
	private static void showParticles(World w, int x, int y, int z) {
		// Picks the particle sender by serverVersion. Values 1 to 7 pass the world name, and any
		// other value uses the default sender with the World object.
		switch(PlayerReleaseTasksData.serverVersion){
		case 1:
			new PlayerReleaseTasksP_1().send(w.getName(),x, y, z);
			break;
		case 2:
			new PlayerReleaseTasksP_2().send(w.getName(),x, y, z);
			break;
		case 3:
			new PlayerReleaseTasksP_3().send(w.getName(),x, y, z);
			break;
		case 4:
			new PlayerReleaseTasksP_4().send(w.getName(),x, y, z);
			break;
		case 5:
			new PlayerReleaseTasksP_5().send(w.getName(),x, y, z);
			break;
		case 6:
			new PlayerReleaseTasksP_6().send(w.getName(),x, y, z);
			break;
		case 7:
			new PlayerReleaseTasksP_7().send(w.getName(),x, y, z);
			break;
		default:
			new PlayerReleaseTasksP_0().send(w,x, y, z);
			break;
		}
	}
	/**
	 * 返回主背包
	 * @param pl
	 * @return
	 */
	public static Inventory getMainInv(Player pl,String title,int page){
		// The inventory has guiline rows of 9 slots. Extra items are placed first, so any fixed
		// button below that uses the same slot replaces them.
		Inventory inv=Bukkit.createInventory(pl,  PlayerReleaseTasksData.guiline*9, title);
		for(PlayerReleaseTasksOtherItem o:PlayerReleaseTasksData.otheritem){
			inv.setItem(o.loc, o.is);
		}
		ItemStack is=new ItemStack(PlayerReleaseTasksData.pageitem);
		// One ItemMeta object, taken from the page stack, is renamed and given new lore before
		// each setItemMeta call, so each button gets the text set just before it.
		ItemMeta im=is.getItemMeta();
		im.setDisplayName(PlayerReleaseTasksData.message_page_1);
		im.setLore(getPageLore(PlayerReleaseTasksData.message_page_1_lore,
				page));
		is.setItemMeta(im);
		// The same page stack goes to pageitemloc_1, then gets the second name and lore and goes
		// to pageitemloc_2.
		inv.setItem(PlayerReleaseTasksData.pageitemloc_1, is);
		im.setDisplayName(PlayerReleaseTasksData.message_page_2);
		im.setLore(getPageLore(PlayerReleaseTasksData.message_page_2_lore,
				page));
		is.setItemMeta(im);
		inv.setItem(PlayerReleaseTasksData.pageitemloc_2, is);
		
		is=new ItemStack(PlayerReleaseTasksData.additem);
		im.setDisplayName(PlayerReleaseTasksData.message_box_1);
		im.setLore(PlayerReleaseTasksData.message_box_1_lore);
		is.setItemMeta(im);
		inv.setItem(PlayerReleaseTasksData.additemloc, is);
		
		is=new ItemStack(PlayerReleaseTasksData.alltasksitem);
		im.setDisplayName(PlayerReleaseTasksData.message_box_2);
		im.setLore(PlayerReleaseTasksData.message_box_2_lore);
		is.setItemMeta(im);
		inv.setItem(PlayerReleaseTasksData.alltasksitemloc, is);
		
		is=new ItemStack(PlayerReleaseTasksData.mytasksitem);
		im.setDisplayName(PlayerReleaseTasksData.message_box_3);
		im.setLore(PlayerReleaseTasksData.message_box_3_lore);
		is.setItemMeta(im);
		inv.setItem(PlayerReleaseTasksData.mytasksitemloc, is);
		
		is=new ItemStack(PlayerReleaseTasksData.bedtasksitem);
		im.setDisplayName(PlayerReleaseTasksData.message_box_4);
		im.setLore(PlayerReleaseTasksData.message_box_4_lore);
		is.setItemMeta(im);
		inv.setItem(PlayerReleaseTasksData.bedtasksitemloc, is);
		
		is=new ItemStack(PlayerReleaseTasksData.overtasksitem);
		im.setDisplayName(PlayerReleaseTasksData.message_box_5);
		im.setLore(PlayerReleaseTasksData.message_box_5_lore);
		is.setItemMeta(im);
		inv.setItem(PlayerReleaseTasksData.overtasksitemloc, is);
		
		return inv;
	}
	private static List<String> getPageLore(List<String> obj,int page){
		List<String> re=new ArrayList<String>();
		for(String str:obj){
			// Fills the current page number into every %d placeholder of the template lines.
			re.add(str.replaceAll("%d", page+""));
		}
		return re;
	}
}
