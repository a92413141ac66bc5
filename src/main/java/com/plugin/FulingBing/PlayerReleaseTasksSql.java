/*
 * Stores and loads task records in a MySQL table through one static JDBC connection shared by all
 * instances. login opens it from the settings in PlayerReleaseTasksData and creates the table if
 * it is missing; connect runs before every statement to open, recycle or refresh it. getTasks
 * turns each selected row into a space-joined string plus its item text and caches the list;
 * saveTasks inserts one row and doSQL runs any update. SQL errors are printed, not thrown, so
 * callers get an empty list, zero or false.
 */
package com.plugin.FulingBing;

import com.plugin.FulingBing.pojo.PlayerReleaseTasksTasks;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlayerReleaseTasksSql {
	
	/**
	 * Null means not connected, or the last login failed.
	 */
	private static Connection conn;
	/**
	 * Epoch milliseconds of the last login, read by connect to decide when to refresh.
	 */
	private static Long time=0L;
	/**
	 * Countdown of connect calls made while connected; reaching zero forces a reconnect.
	 */
	private static int tls=1000;
	
	public static void login() {
		String url="jdbc:mysql://"+PlayerReleaseTasksData.mysqlhost+":"+PlayerReleaseTasksData.mysqlport+"/"+PlayerReleaseTasksData.mysqldatabase;
		try {
			Class.forName("com.mysql.jdbc.Driver");
			conn=DriverManager.getConnection(url,PlayerReleaseTasksData.mysqluser,PlayerReleaseTasksData.mysqlpassword);
			time=new Date().getTime();
			ResultSet set=conn.getMetaData().getTables(null,null,PlayerReleaseTasksData.mysqltable,null);
			// getTables yields no row when the table is absent; the fifteen columns below are in
			// the order saveTasks binds its fifteen placeholders.
			if(!set.next()) {
				String sql="CREATE TABLE `"+PlayerReleaseTasksData.mysqltable+"` ("+
				        "  `id` varchar(32) NOT NULL,"+
				        "  `cPlayer` varchar(32) NOT NULL,"+
				        "  `dPlayer` varchar(32) NOT NULL,"+
				        "  `UcPlayer` text NOT NULL,"+
				        "  `UdPlayer` text NOT NULL,"+
				        "  `overtime` bigint(14) NOT NULL,"+
				        "  `ttype` int(1) NOT NULL,"+
				        "  `killType` varchar(64) NOT NULL,"+
				        "  `isKillPlayer` int(1) NOT NULL,"+
				        "  `killNum` text NOT NULL,"+
				        "  `itemNum` int(7) NOT NULL,"+
				        "  `data` text NOT NULL,"+
				        "  `dtype` int(1) NOT NULL,"+
				        "  `msg` int(1) NOT NULL,"+
				        "  `item` text NOT NULL,"+
				        "  PRIMARY KEY (`id`),"+
				        "  KEY `user` (`cPlayer`,`dPlayer`),"+
				        "  KEY `time` (`overtime`,`msg`),"+
				        "  KEY `dook` (`dtype`,`itemNum`),"+
				        "  KEY `kill` (`killType`,`isKillPlayer`),"+
				        "  KEY `ttype` (`ttype`,`dtype`)"+
				        ") ENGINE=InnoDB DEFAULT CHARSET=utf8;";
				PreparedStatement pat=conn.prepareStatement(sql);
				pat.executeUpdate();
			}
			set.close();
		} catch (ClassNotFoundException | SQLException e) {
			System.out.println("[PlayerReleaseTasks] 操作数据库失败，请检查配置文件");
			System.out.println("[PlayerReleaseTasks] 请确保配置文件中的数据库的地址、端口等数据是正确的");
			// Closes any half-opened connection and nulls it so the next connect retries login.
			end();
			conn=null;
			return;
		}
	}
	
	/**
	 * Synchronized on the class so only one thread replaces conn at a time. Example: when tls
	 * drops from 1 to 0 it resets to 1000, time becomes 0 and conn is closed; the age check below
	 * then sees now minus 0, far over five hours, and logs in again in the same call.
	 */
	public synchronized static void connect() {
		if(conn==null) {
			login();
		}else {
			tls--;
			if(tls<=0) {
				tls=1000;
				time=0L;
				end();
				conn=null;
			}
			// 5*60*60*1000 is 18,000,000 ms, five hours since the last login.
			if(new Date().getTime()-time>5*60*60*1000) {
				end();
				login();
			}
		}
	}
	
	public static void end() {
		if(conn!=null) {
			try {
				conn.close();
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * 从数据库中查询数据
	 * @param where 匹配模式
	 * @param data 匹配模式的所需数据
	 * @return 返回符合条件的数据集合
	 */
	public List<PlayerReleaseTasksTasks> getTasks(String where,List<String> data){
		// Example: where "cPlayer=?" with data ["Steve"] gives the key "cPlayer=? Steve".
		String key=cacheKey(where,data);
		if(PlayerReleaseTasksData.sqlcache.containsKey(key)) {
			return PlayerReleaseTasksData.sqlcache.get(key);
		}
		List<PlayerReleaseTasksTasks> re=new ArrayList<PlayerReleaseTasksTasks>();
		connect();
		String sql="SELECT * FROM `"+PlayerReleaseTasksData.mysqltable+"`";
		// where is pasted into the SQL as is; its ? placeholders are filled from data in order, so
		// their counts must match.
		if(!where.isEmpty()) sql+=" WHERE "+where;
		PreparedStatement pat=null;
		ResultSet rec=null;
		try {
			// Sends a failed login to the error path, so an empty list is returned.
			if(conn==null) throw new SQLException("no connection");
			pat=conn.prepareStatement(sql);
			for(int i=0;i<data.size();i++) {
				pat.setString(i+1, data.get(i));
			}
			rec=pat.executeQuery();
			while(rec.next()) {
				// This field order is what the PlayerReleaseTasksTasks constructor receives; item
				// goes separately.
				String str=rec.getString("cPlayer")+" "+rec.getString("dPlayer")+" "+rec.getLong("overtime")+" "+rec.getInt("ttype")+" "+rec.getString("killType")+" "+rec.getInt("isKillPlayer")+" "+rec.getString("killNum")+" "+rec.getInt("itemNum")+" "+rec.getString("data")+" "+rec.getInt("dtype")+" "+rec.getString("id")+" "+rec.getInt("msg")+" "+rec.getString("UcPlayer")+" "+rec.getString("UdPlayer");
				String item=rec.getString("item");
				re.add(new PlayerReleaseTasksTasks(str,item));
			}
			// Only successful queries are cached; a failed one returns an empty, uncached list.
			PlayerReleaseTasksData.sqlcache.put(key, re);
		} catch (SQLException e) {
			System.out.println("[PlayerReleaseTasks] SQL语句执行错误");
			System.out.println("[PlayerReleaseTasks] "+sql);
		}finally {
			try {
				if(rec!=null) rec.close();
				// pat is null when there was no connection; the resulting exception is swallowed.
				pat.close();
			} catch (Exception e) {}
		}
		return re;
	}
	
	/**
	 * 执行一个sql语句
	 * @param sql
	 * @param data
	 * @return 返回更改的数量
	 */
	public int doSQL(String sql,List<String> data) {
		connect();
		PreparedStatement pat=null;
		int re=0;
		try {
			if(conn==null) throw new SQLException("no connection");
			pat=conn.prepareStatement(sql);
			for(int i=0;i<data.size();i++) {
				pat.setString(i+1, data.get(i));
			}
			// Holds the affected-row count; stays 0 on any failure.
			re=pat.executeUpdate();
		} catch (SQLException e) {
			System.out.println("[PlayerReleaseTasks] SQL语句执行错误");
			System.out.println("[PlayerReleaseTasks] "+sql);
		}finally {
			try {
				pat.close();
			} catch (Exception e) {}
		}
		return re;
	}
	
	/**
	 * 保存tasks对象到数据库中
	 * @param p
	 * @param item
	 * @return 是否保存成功，true表示成功
	 */
	public boolean saveTasks(PlayerReleaseTasksTasks p,String item) {
		String sql="INSERT INTO `"+PlayerReleaseTasksData.mysqltable+"` VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		int i=0;
		connect();
		PreparedStatement pat=null;
		try {
			// Thirteen location, time and money fields packed into the single data column,
			// space-separated.
			String data=p.x+" "+p.y+" "+p.z+" "+StrToNull(p.world)+" "+p.time+" "+p.x1+" "+p.y1+" "+p.z1+" "+p.x2+" "+p.y2+" "+p.z2+" "+StrToNull(p.clearworld)+" "+p.money;
			if(conn==null) throw new SQLException("no connection");
			pat=conn.prepareStatement(sql);
			pat.setString(1, p.id);
			pat.setString(2, p.cPlayer);
			pat.setString(3, StrToNull(p.dPlayer));
			pat.setString(4, StrToNull(p.UcPlayer));
			pat.setString(5, StrToNull(p.UdPlayer));
			pat.setLong(6, p.overtime);
			pat.setInt(7, p.ttype);
			pat.setString(8, StrToNull(p.killType));
			pat.setInt(9, p.isKillPlayer);
			pat.setString(10, StrToNull(p.killNum+""));
			pat.setInt(11, p.itemNum);
			pat.setString(12, data);
			pat.setInt(13, p.dtype);
			pat.setInt(14, p.msg);
			pat.setString(15, StrToNull(item));
			i=pat.executeUpdate();
		} catch (SQLException e) {
			System.out.println("[PlayerReleaseTasks] SQL语句执行错误");
			System.out.println("[PlayerReleaseTasks] "+sql);
		}finally {
			try {
				pat.close();
			} catch (Exception e) {}
		}
		
		// True only when the insert affected at least one row.
		if(i>0) {
			return true;
		}else {
			return false;
		}
		
	}
	
	/**
	 * Turns null into an empty string, since every column is NOT NULL.
	 */
	private String StrToNull(String str) {
		if(str==null) return "";
		return str;
	}
	
	private String cacheKey(String where,List<String> data) {
		String key=where;
		for(String o:data) {
			key+=" "+o;
		}
		return key;
	}

}
