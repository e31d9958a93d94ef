package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.ycgame.thor2.GameActivity;

import java.util.List;

import org.junit.Test;

/** What scripts do in the field: talk and answers, gathering, story events and the clock, guides. */
public class ScriptTest extends FieldCase {

	@Test
	public void theElderTalksAndAYesUnlocksWhatFollows() throws Exception {
		newGame();
		List<String> shown = talkTo(1, YES);
		// The YES answers the question, so the talk shows just these two lines before the task
		// screen.
		assertEquals(List.of("村外的野狼越来越多了，大家都不敢出门。", "你能帮我赶走两只野狼吗？"), shown);
		assertTrue(game.nother.elementAt(0) instanceof UI_Task); // his task is offered
		press(OK);
		// Lets the script run on after the task screen closes, so every effect of the yes is in
		// place before it is checked.
		play(10, 0);
		assertEquals(1, game.nGameTask[0][0]);
		assertEquals(0, game.player.TryFlyTime); // flight unlocked
		assertTrue(disp.ShopOpen);
		assertTrue(game.player.petZhaohuan);
		assertEquals(1, game.nTitle[40]);
		assertEquals(4, game.getSetStatus(0, 0, false));
	}

	@Test
	public void aNoAnswerTakesTheOtherBranchAndBackSkipsTheTalk() throws Exception {
		newGame();
		// The NO refuses, so the third line shown is his refusal and no task is offered.
		List<String> shown = talkTo(1, YES, NO, YES);
		assertEquals(3, shown.size());
		assertEquals("那就等你改变主意吧。", shown.get(2));
		// back on a text skips the texts of the talk, the refusal too; the question stays
		assertEquals(List.of("村外的野狼越来越多了，大家都不敢出门。", "你能帮我赶走两只野狼吗？"), talkTo(1, NO));
		// None of the yes branch's effects happen: no task, flight still at 10, shop shut.
		assertEquals(0, game.nGameTask[0][0]);
		assertEquals(10, game.player.TryFlyTime);
		assertFalse(disp.ShopOpen);
		assertEquals(4, game.getSetStatus(0, 0, false));
	}

	@Test
	public void aTakenTaskCountsTheWolvesAndIsNotOfferedAgain() throws Exception {
		newGame();
		elderSaysYes();
		for (Object o : game.npcs.toArray()) {
			XObj wolf = (XObj) o;
			if (wolf.nByteData[8] == 3) { // one strike from death, and no dodging it
				// One hit point left and nShortData[8] cleared, so a single OK strike kills it.
				wolf.nIntData[0] = 1;
				wolf.nShortData[8] = 0;
				// One column to the wolf's left, the spot these tests always strike from.
				standAt(wolf.nByteData[0] - 1, wolf.nByteData[1], 1);
				press(OK);
				play(20, 0);
			}
		}
		// nGameTask[0][4] counts the kills; once it reaches 2, [0][0] goes to 2.
		assertEquals(2, game.nGameTask[0][4]);
		assertEquals(2, game.nGameTask[0][0]); // done, 2/2
		// his story asks for the full game; sent and unpaid, it goes on in the trial's branch
		assertEquals(List.of("村外的野狼越来越多了，大家都不敢出门。", disp.getSubString(disp.strGameData[MainDisp.IDS_POINTINFO], 7),
				"试玩到此结束，开启正式版即可继续冒险。"), talkTo(1, OK, YES, OK));
		// The stub answers unpaid unless answerPaid is set, so the full game stays off.
		assertFalse(GameActivity.isPayForGame);
		// Nothing is taken back: the task stays done with both kills.
		assertEquals(2, game.nGameTask[0][0]);
		assertEquals(2, game.nGameTask[0][4]);
		assertEquals(4, game.getSetStatus(0, 0, false));
	}

	@Test
	public void theLockedBoxAndTheFullGameGoOnOnlyWhenPaid() throws Exception {
		newGame();
		enter(1, 3, 10, 1);
		XObj box = npc(4);
		String locked = "宝箱已锁", point5 = disp.getSubString(disp.strGameData[MainDisp.IDS_POINTINFO], 5);
		assertEquals(List.of(locked, point5), talkTo(4, OK, YES));
		assertTrue(box.nByteData[7] >= 0); // unpaid, it stays shut
		assertEquals(0, game.player.nGoods.size());
		assertEquals(0, disp.nSMSEver[4]);
		// The flag is static, so every later payment through the stub comes back paid; the finally
		// puts it back for the other tests.
		SFCommonSDKInterface.answerPaid = true;
		try {
			// The same answers now pay, and the box opens during this same talk.
			assertEquals(List.of(locked, point5), talkTo(4, OK, YES));
			assertEquals(-1, box.nByteData[7]); // open
			assertEquals(1, ((short[]) game.player.nGoods.elementAt(0))[0]); // its bronze sword
			// The purchase is now on record; it stayed 0 while unpaid.
			assertEquals(1, disp.nSMSEver[4]);
			// the elder's story after his task goes on with the full game
			enter(0, 5, 5, 0);
			// Marks the task done with both kills and sets NPC 1's status directly, so the wolves
			// need not be fought again.
			game.nGameTask[0][0] = game.nGameTask[0][4] = 2;
			game.getSetNPCStatus(0, 1, 3, true);
			assertEquals(List.of("村外的野狼越来越多了，大家都不敢出门。", disp.getSubString(disp.strGameData[MainDisp.IDS_POINTINFO], 7),
					"多亏你赶走了野狼！北边的山路也通了，去看看吧。"), talkTo(1, OK, YES, OK));
			assertTrue(GameActivity.isPayForGame);
		} finally {
			SFCommonSDKInterface.answerPaid = false;
		}
	}

	@Test
	public void theHerbIsGatheredAndTheChestOpened() throws Exception {
		newGame();
		int herbs = game.player.nGoodsOffset; // item 0, the herb
		XObj herb = npc(5);
		talkTo(5, 0);
		assertEquals(1, game.player.nArrayGoods[herbs][2]);
		assertEquals(-1, herb.nByteData[7]); // picked
		assertEquals("获得 灵草 X1", game.player.nGoodsWord.elementAt(0));
		XObj chest = npc(4);
		talkTo(4, 0);
		// The chest adds two herbs: 1 + 2 = 3.
		assertEquals(3, game.player.nArrayGoods[herbs][2]);
		assertEquals(-1, chest.nByteData[7]);
		// to the village and back: the chest is there again, and gives nothing more
		enter(1, 3, 10, 1);
		enter(0, 5, 5, 0);
		talkTo(4, 0);
		assertEquals(3, game.player.nArrayGoods[herbs][2]);
	}

	@Test
	public void theTrainersStoryShakesPausesStartsTheClockThenTheSkillGuide() throws Exception {
		newGame();
		enter(1, 3, 10, 1);
		XObj trainer = npc(3);
		standAt(trainer.nByteData[0] - 1, trainer.nByteData[1], 1);
		press(OK);
		assertEquals(List.of("半分钟之内，看你能练成什么样子！"), play(4, YES));
		assertTrue(game.bufferMap.cntVibrate > 0); // the screen shakes
		play(10, 0);
		assertEquals(18, game.getSetStatus(0, 0, false)); // the story pauses
		assertFalse(game.drawClock);
		// The clock starts only after the pause.
		play(15, 0);
		assertTrue(game.drawClock);
		assertTrue(game.ClockTime > 500 && game.ClockTime <= 600); // 00:30 and running
		assertEquals(8, game.getSetStatus(0, 0, false)); // the skill screen, with its guide
		assertTrue(game.player.SkillGuide);
		assertTrue(game.nother.elementAt(0) instanceof UI_Skill);
		// the guide puts 雷光鸣 (skill 4, right of skill 0) on the first shortcut, and leaves
		List<String> guide = play(100, OK);
		// StrWords[96] is the refusal SkillTest gets when a skill cannot go on a shortcut; the
		// guide must never reach it. The message lists every line shown.
		assertFalse(guide.toString(), guide.contains(game.StrWords[96]));
		assertFalse(game.player.SkillGuide);
		assertEquals(4, game.player.nShortcut[0]);
		assertEquals(4, game.getSetStatus(0, 0, false));
		// the guide runs once: a second talk is his line alone, and the menu key then opens the role menu
		assertEquals(List.of("半分钟之内，看你能练成什么样子！"), talkTo(3, YES));
		assertEquals(4, game.getSetStatus(0, 0, false));
		hold(YES, 1);
		assertEquals(6, game.getSetStatus(0, 0, false));
		assertTrue(game.nother.elementAt(0) instanceof UI_Attribute);
	}
}
