/*
 * Walks the menu buttons: six posts fill more than the first list page, slots 53 and 45 page
 * forward and back, 46 and 47 show Bob's unaccepted and accepted tasks, 48 to 50 open Alice's
 * ended, completed and posting menus, and 52 closes.
 */
package com.plugin.FulingBing;

import org.junit.jupiter.api.Test;

/**
 * 界面: 标签按钮 翻页 其他物品
 */
class PlayerReleaseTasksGUITest extends PlayerReleaseTasksTestBase {

	@Test
	void tabsPagesAndOtherItemButtons() throws Exception {
		// The key "    cmd:" matches every such indented line of the shipped config, so each
		// becomes this say command.
		config("dataitemloc: [\"[0,4]\"]", "    cmd: [\"say bye %player%\"]");
		start(PLAYERS);
		for (int i = 1; i <= 6; i++) {
			send(post("Alice", 0, "Carol", i + "", "24", "10"));
		}
		String page = last(step("Bob /prt"), "[Bob] opens:");
		sees(page, "Carol 1 次", "Carol 5 次", "§a上一页\" | §7当前第1页 点击返回上一页", "§a下一页\" | §7当前第1页 点击前往下一页",
				"  52: BARRIER x1 \"§c关闭\"");
		seesNot(page, "Carol 6 次");
		page = last(step("click Bob 53"), "[Bob] opens:");
		sees(page, "  0: IRON_SWORD x1 \"§c击杀任务\"", "Carol 6 次", "§a下一页\" | §7当前第2页 点击前往下一页");
		seesNot(page, "Carol 1 次", "  1: ");
		sees(last(step("click Bob 45"), "[Bob] opens:"), "Carol 1 次", "Carol 5 次");
		sees(step("click Bob 0"), "[Bob] §a已接受悬赏任务");
		page = last(step("click Bob 47"), "[Bob] opens:");
		sees(page, "Carol 1 次");
		seesNot(page, "Carol 2 次", "Carol 6 次");
		page = last(step("click Bob 46"), "[Bob] opens:");
		sees(page, "Carol 2 次", "Carol 6 次");
		seesNot(page, "Carol 1 次");
		seesNot(last(step("Alice /prt", "click Alice 48"), "[Alice] opens:"), "  0: ");
		seesNot(last(step("click Alice 49"), "[Alice] opens:"), "  0: ");
		sees(last(step("click Alice 50"), "[Alice] opens:"), "opens: §6发布悬赏", "  0: PAPER x1 \"§c悬赏击杀玩家\"",
				"  1: PAPER x1 \"§c悬赏击杀怪物\"");
		sees(step("click Alice 45", "click Alice 0"), "[Alice] §e请在聊天栏输入要击杀的玩家名");
		// Slot 52 runs that command and closes the inventory, so the next click finds none open.
		sees(stop("click Bob 52", "wait 0.1", "click Bob 0"), "[console] say bye Bob",
				"[error] click Bob 0 (Bob has no inventory open)");
	}
}
