/*
 * Follows posted tasks through accepting, revoking, completing, claiming and expiring. Each test
 * feeds console lines through PlayerReleaseTasksTestBase, where PLAYERS gives Alice 1000 and Bob
 * 500, then checks the printed chat, hook commands and balances, and sometimes the files left
 * after stop. The balances follow one pattern: accepting costs a deposit of a tenth of the bounty,
 * completing pays bounty plus deposit, and revoking returns nine tenths of the bounty.
 */
package com.plugin.FulingBing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 接受 撤销 完成任务 领取物品 过期退款 以及对话超时和UUID
 */
class PlayerReleaseTasksDoTest extends PlayerReleaseTasksTestBase {
	/**
	 * For a 100 bounty Bob gets 110: the bounty plus his 10 deposit back.
	 */
	static final String DONE = "[Bob] §a任务完成 获得110.0(赏金100.0 押金10.0)\n[Alice] §a你发布的悬赏任务已被完成";

	@BeforeEach
	void settings() throws Exception {
		// Each hook is a say command with its placeholders, so its console echo shows which hook
		// fired and for whom; mintime 0 lets a later test post a 0-hour task.
		config("mintime: 0", "oktaskscmd: [\"say ok %cplayer% %dplayer%\"]", "dotaskscmd: [\"say do %cplayer% %dplayer%\"]",
				"retaskscmd: [\"say re %cplayer%\"]", "bedtaskscmd: [\"say bed %cplayer%\"]",
				"playerbedtaskscmd: [\"say late %cplayer% %dplayer%\"]");
	}

	@Test
	void acceptTakesTheDepositAndRevokeGivesBackPartOfTheMoney() throws Exception {
		start(PLAYERS, post("Alice", 0, "Carol", "1", "24", "100"), post("Alice", 0, "Carol", "2", "24", "50"));
		// Accepting the 100 task takes Bob's 10 deposit: 500 to 490.
		sees(step("Bob /prt", "click Bob 0", "money Bob"), "[Bob] §a已接受悬赏任务\n[console] say do Alice Bob",
				"[money] Bob: 490.0");
		// Alice paid 150 for both posts; her click revokes the unaccepted 50 task, whose 45 brings
		// 850 to 895.
		sees(step("Alice /prt", "click Alice 0", "money Alice"), "[Alice] §a已撤销悬赏 退还45.0\n[console] say re Alice",
				"[money] Alice: 895.0");
		stop();
		String[] task = Files.readAllLines(data("data.dat")).get(0).split(" ");
		assertEquals("Alice Bob", task[0] + " " + task[1]);
	}

	@Test
	void aTaskIsAcceptedOnceRevokedOnlyBeforeAndForADeposit() throws Exception {
		start(PLAYERS, "join Carol", post("Alice", 0, "Dave", "1", "24", "100"), "Carol /prt", "Alice /prt", "Bob /prt",
				"click Bob 0");
		// The refused revoke returns nothing, so Alice stays at 900.
		sees(step("click Carol 0", "click Alice 0", "money Alice"), "[Carol] §c这个任务已被接受",
				"[Alice] §c任务已被接受 不能撤销", "[money] Alice: 900.0");
		// Carol joined without money, so she cannot pay the deposit on a new task.
		sees(stop(post("Alice", 0, "Dave", "1", "24", "100"), "Carol /prt", "click Carol 0"), "[Carol] §c余额不足");
	}

	@Test
	void killTasksCompleteByKillsOfThePlayerOrTheMob() throws Exception {
		// The replace adds a click on slot 0 of the mob list, the zombie, before the answers;
		// accepting both tasks costs Bob 20.
		start(PLAYERS, "join Carol", post("Alice", 0, "Carol", "2", "24", "100"),
				post("Alice", 1, "1", "24", "100").replace("click Alice 1", "click Alice 1\nclick Alice 0"), "Bob /prt",
				"click Bob 0", "click Bob 0");
		// Only Bob's kill of Carol counts; her kill of Bob and a skeleton kill do not.
		sees(step("kill Bob Carol", "kill Carol Bob", "kill Bob skeleton"), "[Bob] §e还需击杀1次");
		// The second Carol kill and the zombie finish both tasks: 480 + 110 + 110 = 700.
		sees(step("kill Bob Carol", "kill Bob zombie", "wait 0.1", "money Bob"), DONE, "[console] say ok Alice Bob",
				"[money] Bob: 700.0");
		sees(stop("kill Bob Carol", "kill Bob zombie", "money Bob"), "[money] Bob: 700.0");
	}

	@Test
	void withAllplayerkillAnyDeathOfTheTargetCounts() throws Exception {
		config("allplayerkill: true");
		start(PLAYERS, "join Carol", post("Alice", 0, "Carol", "2", "24", "100"), "Bob /prt", "click Bob 0");
		// 500 - 10 + 110 = 600.
		sees(step("kill Bob Carol", "die Carol", "money Bob"), "[Bob] §e还需击杀1次", DONE, "[money] Bob: 600.0");
		// Bob pays a 5 deposit on a 50 task and quits; Carol's death still completes it, paying
		// 55: 595 + 55 = 650.
		sees(step(post("Alice", 0, "Carol", "1", "24", "50"), "Bob /prt", "click Bob 0", "quit Bob", "die Carol",
				"money Bob"), "[Alice] §a你发布的悬赏任务已被完成", "[money] Bob: 650.0");
		stop();
	}

	@Test
	void itemTaskCompletesByHandingInTheItemsWhichThePublisherTakes() throws Exception {
		// Alice's item is diamond:3 named Gem; Bob's 5 unnamed diamonds do not count toward the
		// 70.
		start(PLAYERS, "hold Alice diamond:3 1 Gem", post("Alice", 2, "70", "24", "100"), "Bob /prt", "click Bob 0",
				"give Bob diamond:3 64 Gem", "give Bob diamond:3 5");
		// Slot 47 lists Bob's accepted tasks; 64 named diamonds are short of 70.
		sees(step("Bob /prt", "click Bob 47", "click Bob 0"), "[Bob] §c背包中的物品不够");
		// From 74 named diamonds the hand-in takes 70, leaving 4 named and the 5 unnamed.
		String out = step("give Bob diamond:3 10 Gem", "Bob /prt", "click Bob 47", "click Bob 0", "inv Bob", "money Bob");
		sees(out, DONE, "[money] Bob: 600.0");
		sees(last(out, "[Bob] inventory"), "  1: DIAMOND:3 x5\n  2: DIAMOND:3 x4 \"Gem\"");
		// Slot 49 lists completed tasks; Alice's own 1 plus the 70 claimed make stacks of 64 and
		// 7.
		out = last(step("Alice /prt", "click Alice 49", "click Alice 0", "inv Alice"), "[Alice] inventory");
		sees(out, "  0: DIAMOND:3 x64 \"Gem\"\n  1: DIAMOND:3 x7 \"Gem\"");
		sees(last(step("Alice /prt", "click Alice 49"), "[Alice] opens:"), "§e左键清除已完成的悬赏");
		seesNot(last(step("click Alice 0"), "[Alice] opens:"), "  0: ");
		stop();
		assertEquals("", new String(Files.readAllBytes(data("data.dat")), UTF_8));
		assertEquals(0, Files.list(data("itemSave")).count());
	}

	@Test
	void afkTaskCompletesAfterStandingTheMinutesAtTheSpot() throws Exception {
		// Bob stands in the block Alice posted from, 10,64,10, at other decimals.
		start(PLAYERS, "tp Alice world 10.5 64 10.5", post("Alice", 3, "1", "1", "100"), "Bob /prt", "click Bob 0",
				"tp Bob world 10.2 64 10.9");
		sees(step("wait 2.5"), "[Bob] §e开始挂机 停留1分钟即可完成");
		// Leaving restarts the timer, so 40 seconds after returning fall short.
		sees(step("tp Bob world 0 64 0", "wait 1.5"), "[Bob] §c你离开了挂机点 计时中断");
		String out = step("tp Bob world 10.5 64 10.5", "wait 40");
		seesNot(out, "任务完成");
		// 40 + 25 = 65 seconds exceed the minute; Bob gets 490 + 110 = 600.
		sees(step("wait 25", "money Bob"), DONE, "[console] say ok Alice Bob", "[money] Bob: 600.0");
		stop();
	}

	@Test
	void areaTaskCompletesWhenTheAreaIsClear() throws Exception {
		config("mintime: 0", "passRes: true");
		// The area is 0,60,0 to 2,61,2, so the stone at 1,60,1 lies inside and the one at 3,60,1
		// outside.
		start(PLAYERS, post("Alice", 4, "0,60,0 2,61,2", "24", "100"), "Bob /prt", "click Bob 0",
				"block world 1 60 1 stone", "block world 3 60 1 stone");
		sees(step("Bob /prt", "click Bob 47", "click Bob 0", "wait 0.5"), "[Bob] §e正在检查区域\n[Bob] §c区域内还有没清理的方块");
		// The check passes with long grass inside and the cobblestone at 2,61,2 inside a residence
		// claim, with passRes true.
		sees(step("block world 1 60 1 long_grass", "block world 2 61 2 cobblestone", "residence world 2 61 2 5 65 5",
				"Bob /prt", "click Bob 47", "click Bob 0", "wait 0.5", "money Bob"), DONE, "[money] Bob: 600.0");
		stop();
	}

	@Test
	void tasksPastTheirTimeRefundThePublisher() throws Exception {
		run(PLAYERS, post("Alice", 0, "Carol", "1", "1", "100"), "Bob /prt", "click Bob 0");
		// Splitting with -1 keeps trailing empty fields, so the rewritten line differs only in
		// field 2, set one second back, which makes the task expire on the next start.
		String[] task = Files.readAllLines(data("data.dat")).get(0).split(" ", -1);
		task[2] = System.currentTimeMillis() - 1000 + "";
		Files.write(data("data.dat"), Collections.singletonList(String.join(" ", task)));
		start(PLAYERS, post("Alice", 0, "Carol", "1", "0", "50"));
		// start resets Alice to 1000, minus 50 for the new post; the refunds then give 950 + 100 +
		// 45 = 1095.
		sees(step("wait 2.5", "money Alice"), "[Bob] §c你接受的悬赏任务已过期 押金归悬赏人",
				"[Alice] §e你发布的悬赏任务已过期 退还100.0(赏金90.0 押金10.0)",
				"[Alice] §e你发布的悬赏任务已过期 退还45.0(赏金45.0 押金0.0)", "[console] say late Alice Bob",
				"[console] say bed Alice", "[money] Alice: 1095.0");
		String list = last(step("Alice /prt", "click Alice 48"), "[Alice] opens:");
		sees(list, "  0: IRON_SWORD", "  1: IRON_SWORD", "§e左键清除已结束的悬赏");
		seesNot(last(step("click Alice 0"), "[Alice] opens:"), "  0: ");
		stop();
		assertEquals("", new String(Files.readAllBytes(data("data.dat")), UTF_8));
	}

	@Test
	void anUnansweredDialogEndsAndAKnownUuidTakesItsTasksToANewName() throws Exception {
		start(PLAYERS, "Alice /prt", "click Alice 50", "click Alice 0");
		sees(step("wait 12.5"), "[Alice] §c已取消发布");
		sees(stop("chat Alice Carol"), "<Alice> Carol");
		String uuid = "11111111-2222-3333-4444-555555555555";
		// Each run is a fresh server, so Alicia, a new name on the same UUID, starts with no money
		// and gets 90 of the 100.
		run("join Alice " + uuid, "money Alice 1000", post("Alice", 0, "Carol", "1", "24", "100"));
		String out = run("join Alicia " + uuid, "join Bob", "Bob /prt", "Alicia /prt", "click Alicia 0", "money Alicia");
		sees(out, "§7悬赏人 Alicia", "[Alicia] §a已撤销悬赏 退还90.0", "[money] Alicia: 90.0");
	}
}
