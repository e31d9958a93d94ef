/*
 * Drives the role menu through ScreenHarness: each test starts a new game, opens the menu with the
 * menu key and checks the game status and the screen at the front of game.nother after each key or
 * tap. Statuses 6 to 14 go with the nine tabs in TAB order, so status minus 6 indexes TAB, and
 * status 4 is the field.
 */
package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The role menu: opening, the nine tabs, attribute points, the empty tabs and the system tab. */
public class MenuTest extends ScreenHarness {
	/**
	 * The screen class expected at tab index t, which runs at status 6 + t; UI_Role stands at both
	 * index 4 and index 7.
	 */
	private static final Class<?>[] TAB = { UI_Attribute.class, UI_Goods.class, UI_Skill.class, UI_Combining.class,
			UI_Role.class, UI_Task.class, UI_Pet.class, UI_Role.class, UI_System.class };

	@Test
	public void menuKeyOpensAttributesAndPointsAreSpent() throws Exception {
		newGame();
		XPlayer p = game.player;
		p.nStatusPoint = 2;
		int dex = p.nShortData[8], sta = p.nShortData[9], hp = p.nIntData[1];
		openMenu();
		assertEquals(6, status());
		assertTrue(screen() instanceof UI_Attribute);
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_DOWN_ARROW);
		key(MainDisp.KEY_SOFTKEY3);
		assertEquals(dex + 1, p.nShortData[8]);
		// The first point went through the second row, so index 1 of nAddStatusPoint records it.
		assertEquals(1, p.nAddStatusPoint[1]);
		// A tap picks the stamina row, a second tap on it spends the point: 5 HP come with it.
		short[] top = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 0, 2);
		// Row height is the gap between frame parts 2 and 3 of the status layout, split into seven
		// rows; the tap aims at the middle of the fifth row, top + 4h + h/2. E.g. a 70-pixel gap
		// gives h = 10 and a tap 45 pixels below top.
		int h = (disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 0, 3)[1] - top[1]) / 7;
		for (int i = 0; i < 2; i++) {
			tap(MainDisp.decWidth / 2, top[1] + 4 * h + h / 2);
			tick(1);
		}
		assertEquals(sta + 1, p.nShortData[9]);
		assertEquals(hp + 5, p.nIntData[1]);
		assertEquals(0, p.nStatusPoint);
		// With no points left, confirm changes nothing.
		key(MainDisp.KEY_SOFTKEY3);
		assertEquals(sta + 1, p.nShortData[9]);
		key(MainDisp.KEY_SOFTKEY2);
		key(MainDisp.KEY_SOFTKEY2);
		assertEquals(4, status());
		assertTrue(game.nother.isEmpty());
	}

	@Test
	public void leftRightAndTabTapsGoThroughAllNine() throws Exception {
		newGame();
		openMenu();
		for (int t = 1; t <= 9; t++) {
			key(MainDisp.KEY_RIGHT_ARROW);
			// Right wraps: on the ninth press t % 9 is 0, so the menu is back on the attributes
			// tab at status 6.
			assertEquals(6 + t % 9, status());
			assertEquals(TAB[t % 9], screen().getClass());
		}
		key(MainDisp.KEY_LEFT_ARROW);
		// Left from the first tab wraps to the last, status 14.
		assertEquals(14, status());
		for (int t = 0; t < 9; t++) {
			// Frame part t of layout 14 marks the t-th tab header; tapping 5 pixels below its
			// point and ticking twice lets the screen switch to that tab.
			short[] at = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 14, t);
			tap(at[0], at[1] + 5);
			tick(2);
			assertEquals(6 + t, status());
			assertEquals(TAB[t], screen().getClass());
		}
		// The tab of status 13 has nothing of its own: back leaves the menu.
		key(MainDisp.KEY_SOFTKEY2);
		assertEquals(4, status());
		assertFalse(game.inUI);
	}

	@Test
	public void systemTabReturnsToTheGameAndToTheMainMenu() throws Exception {
		newGame();
		openMenu();
		key(MainDisp.KEY_LEFT_ARROW);
		assertTrue(screen() instanceof UI_System);
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_SOFTKEY2);
		key(MainDisp.KEY_SOFTKEY2);
		assertEquals(4, status());
		assertTrue(game.nother.isEmpty());
		openMenu();
		key(MainDisp.KEY_LEFT_ARROW);
		key(MainDisp.KEY_SOFTKEY3);
		// Four steps down reach the list entry that returns to the main menu, which also clears
		// the player and the screen stack.
		for (int i = 0; i < 4; i++) {
			key(MainDisp.KEY_DOWN_ARROW);
		}
		key(MainDisp.KEY_SOFTKEY3);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		assertNull(game.player);
		assertTrue(game.nother.isEmpty());
	}
}
