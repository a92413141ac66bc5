/*
 * Covers startup, shutdown and the /prt command: a bare run writes config.yml, a task posted in
 * one run returns with its held item in the next, and reload and clear work only for an op.
 */
package com.plugin.FulingBing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * 启动和停止 指令和权限
 */
class PlayerReleaseTasksStartTest extends PlayerReleaseTasksTestBase {

	@Test
	void firstStartWritesConfigAndStopSavesTasksForTheNextStart() throws Exception {
		sees(run(), "[PlayerReleaseTasks] 插件启用", "[PlayerReleaseTasks] 插件停用");
		assertTrue(Files.exists(data("config.yml")));
		config("savetime: 100");
		start(PLAYERS, "hold Alice diamond:3 5 Gem|shiny|rare");
		sees(step(post("Alice", 2, "4", "24", "50")), "[Alice] §a悬赏发布成功");
		// The post alone writes no data.dat; stopping saves it.
		assertFalse(Files.exists(data("data.dat")));
		sees(stop(), "[PlayerReleaseTasks] 正在保存数据", "[PlayerReleaseTasks] 保存完毕");
		String[] task = Files.readAllLines(data("data.dat")).get(0).split(" ");
		assertEquals("Alice", task[0]);
		// Field 22 of the saved line is the item's ID, which names its YAML file.
		assertTrue(Files.exists(data("itemSave/" + task[22] + ".yml")));
		String out = run(PLAYERS, "Bob /prt", "click Bob 0 right");
		sees(last(out, "[Bob] opens:"), "  40: DIAMOND:3 x1 \"Gem\" | shiny | rare");
		sees(out, "§7ID:" + task[22] + " | §7提交物品 4 个");
	}

	@Test
	void prtOpensTheTaskListForPlayersWithThePermission() throws Exception {
		// The console gets a players-only reply, and Bob, with use set false, gets no menu.
		String out = run(PLAYERS, "perm Bob PlayerReleaseTasks.use false", "Alice /prt", "console /prt", "Bob /prt");
		sees(out, "[Alice] opens: §6悬赏任务", "[console] 这个指令只能由玩家执行", "[Bob] §c你没有权限");
		seesNot(out, "[Bob] opens");
	}

	@Test
	void reloadAndClearAreForOpsOnly() throws Exception {
		config("mintime: 0");
		start(PLAYERS, "join Carol", "op Carol");
		// One task is completed and one, with 0 hours, expires, so data.dat holds both as ended.
		sees(step(post("Alice", 1, "1", "24", "10").replace("click Alice 1", "click Alice 1\nclick Alice 0"),
				"Bob /prt", "click Bob 0", "kill Bob zombie", post("Alice", 0, "Carol", "1", "0", "20"), "wait 2.5"),
				"[Alice] §a你发布的悬赏任务已被完成", "[Alice] §e你发布的悬赏任务已过期");
		assertEquals(2, Files.readAllLines(data("data.dat")).size());
		config("mintime: 0", "message_title_main: \"§6新标题\"");
		// Alice is no op, so both commands are refused and data.dat keeps two lines.
		sees(step("Alice /prt reload", "Alice /prt clear"), "[Alice] §c你没有权限\n[Alice] §c你没有权限");
		assertEquals(2, Files.readAllLines(data("data.dat")).size());
		// As op, Carol's reload shows the new title and clear empties data.dat.
		sees(stop("Carol /prt reload", "Carol /prt", "Carol /prt clear"), "[Carol] 重载完成", "[Carol] opens: §6新标题",
				"[Carol] 清理完成");
		assertEquals(0, Files.readAllLines(data("data.dat")).size());
	}
}
