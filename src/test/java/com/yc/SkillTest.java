package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The skills tab and the pet tab. */
public class SkillTest extends ScreenHarness {
	/**
	 * Android's KEYCODE_0; the reset is on this key.
	 */
	private static final int NUM0 = 7;

	/** The skills tab's tree, on skill 0. */
	private void openSkills() throws Exception {
		openMenu();
		// Two steps right from the first tab reach the skills tab.
		key(MainDisp.KEY_RIGHT_ARROW);
		key(MainDisp.KEY_RIGHT_ARROW);
		assertTrue(screen() instanceof UI_Skill);
		key(MainDisp.KEY_SOFTKEY3);
	}

	@Test
	public void aSkillIsUpgradedAndPutOnTheShortcutBar() throws Exception {
		newGame();
		XPlayer p = game.player;
		// One point: enough for exactly one upgrade.
		p.nSkillValue = 1;
		openSkills();
		// Skill 4's icon is drawn 30 pixels wide around (225, 74): a tap just beside it selects
		// nothing, a tap on it selects it.
		UI_Skill tree = (UI_Skill) screen();
		tap(242, 74);
		tick(1);
		assertEquals(0, tree.nGoodsSel);
		tap(225, 74);
		tick(1);
		assertEquals(4, tree.nGoodsSel);
		// Left of skill 4 is skill 0, which goes from level 1 to 2 and spends the point.
		key(MainDisp.KEY_LEFT_ARROW);
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_SOFTKEY3);
		assertEquals(2, p.nSkill[0][1]);
		assertEquals(0, p.nSkillValue);
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_DOWN_ARROW);
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_RIGHT_ARROW);
		key(MainDisp.KEY_SOFTKEY3);
		// Slot 1 takes the skill and slot 0, where a new game put it, lets it go.
		assertEquals(0, p.nShortcut[1]);
		assertEquals(-1, p.nShortcut[0]);
		for (int i = 0; i < 5; i++) { // the chooser's labels fit their 40-pixel slots
			assertTrue(disp.font.stringWidth(game.StrWords[55 + i]) < 40);
		}
	}

	@Test
	public void upgradeShortcutAndResetAreRefusedWithoutPointsLevelOrGold() throws Exception {
		newGame();
		XPlayer p = game.player;
		openSkills();
		key(MainDisp.KEY_SOFTKEY3);
		// No points: refused with StrWords[93] and "1" appended.
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals(game.StrWords[93] + "1", dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_DOWN_ARROW);
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_DOWN_ARROW);
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals(game.StrWords[96], dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_SOFTKEY2);
		// The reset costs 30,000 gold: refused with less, done with it.
		p.nSkill[1][1] = 2;
		p.nMoney = 29999;
		// The reset asks first; the answer confirms, and then 29,999 < 30,000 brings the gold
		// alert.
		assertFalse(key(NUM0));
		answer(MainDisp.KEY_SOFTKEY3);
		assertEquals(game.StrWords[85], dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		declineGoldPack();
		// Still on the skill screen after the refusal.
		assertEquals(8, status());
		assertEquals(2, p.nSkill[1][1]);
		assertEquals(29999, p.nMoney);
		p.nMoney = 30000;
		key(MainDisp.KEY_SOFTKEY3);
		assertFalse(key(NUM0));
		answer(MainDisp.KEY_SOFTKEY3);
		assertEquals(game.StrWords[90], dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		// Every learnt level comes back: skill 1's two and the ones of skills 0 and 4 a new game gives.
		assertEquals(0, p.nSkill[1][1]);
		// 2 + 1 + 1 = 4 points.
		assertEquals(4, p.nSkillValue);
		assertEquals(0, p.nMoney);
	}

	@Test
	public void petTabIsClosedUntilTheElderOpensItThenSummons() throws Exception {
		newGame();
		openMenu();
		// Three steps left from the first tab reach the pet tab.
		for (int i = 0; i < 3; i++) {
			key(MainDisp.KEY_LEFT_ARROW);
		}
		assertTrue(screen() instanceof UI_Pet);
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals("该功能尚未开启", dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_SOFTKEY2);
		assertEquals(4, status());
		// Saying yes to the elder opens the pet function (script event 2, 11).
		askElder();
		key(MainDisp.KEY_SOFTKEY3);
		for (int i = 0; i < 20 && status() != 4; i++) {
			tick(1);
		}
		assertTrue(game.player.petZhaohuan);
		openMenu();
		for (int i = 0; i < 3; i++) {
			key(MainDisp.KEY_LEFT_ARROW);
		}
		// Opens the tab, then summons; petDraw marks the pet as out.
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_SOFTKEY3);
		assertTrue(game.player.petDraw);
		// Back twice to the field; one tick later the pet is among the drawn objects.
		key(MainDisp.KEY_SOFTKEY2);
		key(MainDisp.KEY_SOFTKEY2);
		tick(1);
		assertTrue(game.drawObjs.contains(game.pet));
	}
}
