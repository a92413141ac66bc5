/*
 * Posts each of the five kinds through the chat dialog that post scripts, then checks the prompts,
 * the bounty taken and the entry Bob sees. The last three tests feed bad answers or refused items
 * and worlds, and check that each ends the dialog with no money taken and, where checked, no saved
 * file.
 */
package com.plugin.FulingBing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 发布任务: 击杀玩家 击杀怪物 收集物品 挂机 清理区域 以及对话中的错误输入
 */
class PlayerReleaseTasksPostTest extends PlayerReleaseTasksTestBase {

	@BeforeEach
	void settings() throws Exception {
		// particlesTime 1 keeps the outline to a single redraw, and addtaskscmd echoes each new
		// post.
		config("particlesTime: 1", "addtaskscmd: [\"say new %cplayer%\"]");
	}

	@Test
	void killPlayerTaskTakesTheMoneyAndIsListed() throws Exception {
		start(PLAYERS);
		String out = step(post("Alice", 0, "Carol", "2", "24", "100"), "money Alice", "wait 0.2");
		sees(out, "[Alice] §e请在聊天栏输入要击杀的玩家名", "[Alice] §e请在聊天栏输入击杀数量",
				"[Alice] §e请在聊天栏输入任务时限(小时)", "[Alice] §e请在聊天栏输入赏金", "[Alice] §a悬赏发布成功",
				"[money] Alice: 900.0", "[console] say new Alice");
		// Dialog answers are taken by the plugin and never shown as chat.
		seesNot(out, "<Alice>");
		String list = last(step("Bob /prt"), "[Bob] opens: §6悬赏任务");
		sees(list, "  0: IRON_SWORD x1 \"§c击杀任务\"", "§7击杀玩家 Carol 2 次", "§7赏金 100.0", "§7悬赏人 Alice",
				"§e左键接受悬赏");
		stop();
		assertEquals(1, Files.readAllLines(data("data.dat")).size());
	}

	@Test
	void killMobTaskIsChosenFromTheKillList() throws Exception {
		start(PLAYERS);
		// Slot 1 opens a mob list instead of a prompt; slot 0 there is the zombie.
		String list = last(step("Alice /prt", "click Alice 50", "click Alice 1"), "[Alice] opens:");
		sees(list, "opens: §6选择怪物", "  0: BONE x1 \"僵尸\" | §7Type:ZOMBIE", "  3: BONE x1 \"蜘蛛\" | §7Type:SPIDER");
		sees(step("click Alice 0", "chat Alice 3", "chat Alice 24", "chat Alice 50", "money Alice"),
				"[Alice] §e请在聊天栏输入击杀数量", "[Alice] §a悬赏发布成功", "[money] Alice: 950.0");
		sees(last(step("Bob /prt"), "[Bob] opens:"), "§c击杀任务", "§7击杀 僵尸 3 只", "§7赏金 50.0");
		stop();
	}

	@Test
	void itemTaskAsksForTheHeldItem() throws Exception {
		start(PLAYERS, "hold Alice diamond:3 10 Gem|shiny");
		sees(step(post("Alice", 2, "4", "24", "50")), "[Alice] §e请手持要收集的物品 在聊天栏输入数量",
				"[Alice] §a悬赏发布成功");
		// Right-clicking an item task shows one of the wanted item in slot 40 with its name and
		// lore.
		sees(last(step("Bob /prt", "click Bob 0 right"), "[Bob] opens:"), "  40: DIAMOND:3 x1 \"Gem\" | shiny");
		sees(last(step("Bob /prt"), "[Bob] opens:"), "§b收集任务", "§7提交物品 4 个", "§e右键查看物品");
		// The ID is cut from the "§7ID:" lore line and names the saved YAML under itemSave.
		String id = stop().replaceAll("(?s).*§7ID:(\\w+).*", "$1");
		assertTrue(Files.exists(data("itemSave/" + id + ".yml")));
	}

	@Test
	void afkTaskIsAtThePlayersSpot() throws Exception {
		start(PLAYERS, "tp Alice world 10.5 64 -3.5");
		sees(step(post("Alice", 3, "5", "24", "50")), "[Alice] §e请在聊天栏输入挂机的分钟数 当前位置为挂机点",
				"[Alice] §a悬赏发布成功");
		// The spot 10.5,64,-3.5 is listed by block: 10,64,-4.
		sees(last(step("Bob /prt"), "[Bob] opens:"), "§d挂机任务", "§7在主世界 10,64,-4 停留 5 分钟");
		stop();
	}

	@Test
	void areaTaskBoxIsChosenWithTheToolOrTyped() throws Exception {
		start(PLAYERS, "hold Alice blaze_rod 1");
		// Right and left clicks with the blaze rod pick the corners; splitting with -1 counts both
		// confirmations.
		String out = step("interact Alice right 0 60 0", "interact Alice left 2 61 3", "wait 0.5", "particles world");
		assertEquals(2, out.split("\\[Alice\\] §a已选择坐标点", -1).length - 1);
		sees(out, "[particles] world: 36 particles from 0.5,60.5,0.5 to 2.5,61.5,3.5");
		// With a box already picked, the dialog skips the corners and asks for hours.
		sees(step(post("Alice", 4, "24", "50")), "[Alice] §e请在聊天栏输入任务时限(小时)", "[Alice] §a悬赏发布成功");
		// Typed corners are listed as given, 5,60,5 to 4,62,9, not sorted.
		sees(step(post("Alice", 4, "5,60,5 4,62,9", "24", "60")), "[Alice] §e请在聊天栏输入区域的两个角 格式 x,y,z x,y,z",
				"[Alice] §a悬赏发布成功");
		String list = last(step("Bob /prt"), "[Bob] opens:");
		sees(list, "§7清理主世界的区域 0,60,0 到 2,61,3", "§7清理主世界的区域 5,60,5 到 4,62,9", "§e右键显示区域");
		stop();
	}

	@Test
	void wrongInputAtEachDialogStepEndsIt() throws Exception {
		config("maxAfkTime: 120");
		start(PLAYERS, "hold Alice diamond 1");
		// The cases fail at the count, hours, bounty, minutes and corners; the last box holds 101
		// × 101 × 3 = 30603 blocks.
		String[][] cases = {
				{ post("Alice", 0, "Carol", "x"), "§c输入有误" },
				{ post("Alice", 0, "Carol", "0"), "§c输入有误" },
				{ post("Alice", 0, "Carol", "1", "73"), "§c输入有误" },
				{ post("Alice", 0, "Carol", "1", "0"), "§c输入有误" },
				{ post("Alice", 0, "Carol", "1", "1", "0.5"), "§c输入有误" },
				{ post("Alice", 0, "Carol", "1", "1", "100001"), "§c输入有误" },
				{ post("Alice", 2, "-1"), "§c输入有误" },
				{ post("Alice", 3, "0"), "§c输入有误" },
				{ post("Alice", 3, "121"), "§c数量超出上限" },
				{ post("Alice", 3, "90", "1"), "§c任务时限不能短于挂机时间" },
				{ post("Alice", 4, "1,2 3,4,5"), "§c输入有误" },
				{ post("Alice", 4, "1,2,3"), "§c输入有误" },
				{ post("Alice", 4, "0,0,0 100,100,2"), "§c区域不能超过10000个方块" } };
		for (String[] c : cases) {
			String out = step(c[0]);
			sees(out, "[Alice] " + c[1] + "\n[Alice] §c已取消发布");
			seesNot(out, "悬赏发布成功");
		}
		sees(stop("money Alice"), "[money] Alice: 1000.0");
	}

	@Test
	void tooLittleMoneyStopItemsAndTooManyItemsEndTheDialog() throws Exception {
		// maxitem 100 refuses 101 diamonds while 100 pass on to the bounty, where 1001 exceeds
		// Alice's 1000.
		config("maxitem: 100");
		start(PLAYERS, "hold Alice bedrock 1");
		sees(step(post("Alice", 2, "1")), "[Alice] §c这个物品不能发布悬赏\n[Alice] §c已取消发布");
		sees(step("hold Alice diamond_sword 1", post("Alice", 2, "37")), "[Alice] §c数量超出上限\n[Alice] §c已取消发布");
		sees(step("hold Alice diamond 1", post("Alice", 2, "101")), "[Alice] §c数量超出上限\n[Alice] §c已取消发布");
		sees(step(post("Alice", 2, "100", "1", "1001")), "[Alice] §c余额不足\n[Alice] §c已取消发布");
		sees(stop("money Alice"), "[money] Alice: 1000.0");
		assertTrue(!Files.exists(data("itemSave")) || Files.list(data("itemSave")).count() == 0);
	}

	@Test
	void worldsOutsideTheWorldListTakeNoTasks() throws Exception {
		// world_nether is outside the world list, so AFK and area posts and even tool picks there
		// are refused, and no data.dat is written.
		start(PLAYERS, "tp Alice world_nether 0 64 0", "hold Alice blaze_rod 1");
		sees(step(post("Alice", 3, "5")), "[Alice] §c这个世界不能发布此任务\n[Alice] §c已取消发布");
		sees(step(post("Alice", 4, "1,1,1 2,2,2")), "[Alice] §c这个世界不能发布此任务\n[Alice] §c已取消发布");
		sees(step("interact Alice right 0 60 0"), "[Alice] §c这个世界不能发布此任务\n[Alice] §c请重新选择区域");
		sees(stop("money Alice"), "[money] Alice: 1000.0");
		assertFalse(Files.exists(data("data.dat")));
	}
}
