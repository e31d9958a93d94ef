/*
 * Drives the merchant's shop and the elder's task offer through key presses, taps and ticks on a
 * fresh game, then checks money, goods, task state, the status code and the screen object shown.
 * The player is moved next to an NPC with standAt before OK is pressed, so the key acts on that
 * NPC.
 */
package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The merchant's shop and the elder's task. */
public class ShopTest extends ScreenHarness {

	@Test
	public void anItemIsBoughtAndTooLittleMoneyShowsTheAlert() throws Exception {
		newGame();
		XPlayer p = game.player;
		// With 25 gold, one 20-gold wooden sword leaves 5, which is too little for a second. So
		// one test covers both the purchase and the refusal alert.
		p.nMoney = 25;
		// OK held over several ticks, as a finger does, opens the shop and buys nothing
		XObj merchant = npc(2);
		standAt(merchant.nByteData[0] - 1, merchant.nByteData[1], 1);
		disp.keyPressed(MainDisp.KEY_SOFTKEY3);
		// OK stays down for up to 10 ticks until a screen appears, then 2 more ticks before
		// release. The shop must open on the press and not also buy on the held key, so gold stays
		// 25 and goods stay empty.
		for (int i = 0; i < 10 && screen() == null; i++) {
			tick(1);
		}
		tick(2);
		disp.keyReleased(MainDisp.KEY_SOFTKEY3);
		assertEquals(17, status());
		assertTrue(screen() instanceof UI_Shop);
		assertEquals(25, p.nMoney);
		assertEquals(0, p.nGoods.size());
		// The first row is the wooden sword, 20 gold.
		key(MainDisp.KEY_SOFTKEY3);
		assertEquals(5, p.nMoney);
		assertEquals(1, p.nGoods.size());
		assertEquals(0, ((short[]) p.nGoods.elementAt(0))[0]);
		// A second 20-gold buy with 5 gold is refused, and the alert StrWords[85] takes the
		// dialog.
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals(game.StrWords[85], dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		declineGoldPack();
		assertEquals(5, p.nMoney);
		assertEquals(1, p.nGoods.size());
		tick(1);
		assertTrue(screen() instanceof UI_Shop);
		key(MainDisp.KEY_SOFTKEY2);
		tick(1);
		assertEquals(4, status());
	}

	@Test
	public void theElderOffersTheTaskAndItShowsInTheList() throws Exception {
		newGame();
		askElder();
		key(MainDisp.KEY_SOFTKEY3);
		assertEquals(1, game.nGameTask[0][0]);
		// Waits up to 20 ticks for status 4 after the task is taken, so the menu opens from the
		// field and not from the talk.
		for (int i = 0; i < 20 && status() != 4; i++) {
			tick(1);
		}
		openMenu();
		// The tap point comes from the display's own frame data (uiSTStatus, frame 14, part 5,
		// anchored at the screen centre), so it follows the drawn tab.
		short[] tab = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 14, 5);
		tap(tab[0], tab[1]);
		tick(2);
		assertEquals(11, status());
		UI_Task list = (UI_Task) screen();
		assertEquals(1, list.taken().length);
		assertEquals("驱逐野狼", list.text(list.taken()[0], 0));
	}

	@Test
	public void aDeclinedOfferLeavesTheTaskUntaken() throws Exception {
		newGame();
		askElder();
		press(MainDisp.KEY_SOFTKEY2);
		// his refusal follows, and nothing of what taking the task gives
		start(10);
		assertEquals("那就等你改变主意吧。", dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		// Each reward that a yes to the elder gives is checked here at its new-game value.
		assertEquals(0, game.nGameTask[0][0]);
		assertFalse(screen() instanceof UI_Task);
		assertEquals(10, game.player.TryFlyTime);
		assertFalse(disp.ShopOpen);
		assertFalse(game.player.petZhaohuan);
		assertEquals(0, game.nTitle[40]);
	}
}
