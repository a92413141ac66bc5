/*
 * Runs the plugin with usemysql: true against a MySQL-protocol database named by PRT_MYSQL_*
 * variables, defaulting to root on localhost:3306 and database minecraft. Each test drops the test
 * table and points the config at it, then reads the rows back over JDBC to follow each task's
 * fields through posting, accepting, completing and clearing.
 */
package com.plugin.FulingBing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * usemysql: true 时任务保存在MariaDB中 连接设置来自环境变量PRT_MYSQL_*
 */
class PlayerReleaseTasksSqlTest extends PlayerReleaseTasksTestBase {
	static final String TABLE = "prt_test_tasks";

	static String env(String name, String def) {
		String value = System.getenv("PRT_MYSQL_" + name);
		return value != null ? value : def;
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://" + env("HOST", "localhost") + ":" + env("PORT", "3306") + "/"
				+ env("DATABASE", "minecraft"), env("USER", "root"), env("PASSWORD", ""));
	}

	/** cPlayer dPlayer ttype dtype itemNum killType, one row a task */
	static List<String> rows() throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = db(); ResultSet r = c.createStatement().executeQuery("SELECT * FROM " + TABLE + " ORDER BY ttype")) {
			while (r.next()) {
				// An empty dPlayer or killType shows as a double space, and " DIAMOND" is appended
				// when the stored item text names DIAMOND.
				rows.add(r.getString("cPlayer") + " " + r.getString("dPlayer") + " " + r.getInt("ttype") + " "
						+ r.getInt("dtype") + " " + r.getInt("itemNum") + " " + r.getString("killType")
						+ (r.getString("item").contains("type: DIAMOND") ? " DIAMOND" : ""));
			}
		}
		return rows;
	}

	@BeforeEach
	void table() throws Exception {
		try (Connection c = db()) {
			c.createStatement().execute("DROP TABLE IF EXISTS " + TABLE);
		}
		// The same variables feed the plugin's config, so the plugin and rows() use one database.
		config("usemysql: true", "mysqlhost: " + env("HOST", "localhost"), "mysqlport: " + env("PORT", "3306"),
				"mysqluser: " + env("USER", "root"), "mysqlpassword: '" + env("PASSWORD", "") + "'",
				"mysqldatabase: " + env("DATABASE", "minecraft"), "mysqltable: " + TABLE, "mysqlCache: 0");
	}

	@Test
	void tasksArePostedAcceptedAndCompletedInTheTable() throws Exception {
		start(PLAYERS, "hold Alice diamond:3 1 Gem", post("Alice", 2, "4", "24", "100"),
				post("Alice", 1, "1", "24", "100").replace("click Alice 1", "click Alice 1\nclick Alice 0"));
		// Two bounties of 100 leave Alice 800.
		sees(step("wait 1.1", "money Alice"), "[money] Alice: 800.0");
		assertEquals(Arrays.asList("Alice  1 0 0 ZOMBIE", "Alice  2 0 4  DIAMOND"), rows());
		// Two deposits of 10 take Bob from 500 to 480.
		sees(step("Bob /prt", "click Bob 0", "wait 1.1", "Bob /prt", "click Bob 0", "wait 1.1", "money Bob"),
				"[money] Bob: 480.0");
		assertEquals(Arrays.asList("Alice Bob 1 0 0 ZOMBIE", "Alice Bob 2 0 4  DIAMOND"), rows());
		// Both tasks pay 110: 480 + 220 = 700, and dtype turns 1.
		sees(step("kill Bob zombie", "give Bob diamond:3 4 Gem", "wait 1.1", "Bob /prt", "click Bob 47", "click Bob 0",
				"money Bob"), "[Bob] §a任务完成 获得110.0(赏金100.0 押金10.0)", "[money] Bob: 700.0");
		assertEquals(Arrays.asList("Alice Bob 1 1 0 ZOMBIE", "Alice Bob 2 1 4  DIAMOND"), rows());
		stop();
		// The console clear drops the finished mob task but keeps the item task until Alice claims
		// it, which sets its itemNum to 0.
		start(PLAYERS, "console /prt clear", "wait 1.1");
		sees(step("Alice /prt", "click Alice 49", "click Alice 0", "inv Alice"), "  0: DIAMOND:3 x4 \"Gem\"");
		assertEquals(Arrays.asList("Alice Bob 2 1 0  DIAMOND"), rows());
		stop("wait 1.1", "Alice /prt", "click Alice 49", "click Alice 0");
		assertEquals(Arrays.asList(), rows());
	}

	@Test
	void anUnreachableDatabaseFailsThePostAndGivesTheMoneyBack() throws Exception {
		// Port 1 leaves the database unreachable: the post fails with an error message, the 100
		// comes back, no stack trace is printed and no item file is kept.
		config("usemysql: true", "mysqlport: 1");
		String out = run(PLAYERS, "hold Alice diamond 1", post("Alice", 2, "4", "24", "100"), "money Alice");
		sees(out, "[Alice] opens: §6发布悬赏", "[Alice] §c发生错误");
		assertEquals("[money] Alice: 1000.0", last(out, "[money] Alice"));
		seesNot(out, "悬赏发布成功", "Exception");
		assertEquals(0, Files.list(data("itemSave")).count());
	}
}
