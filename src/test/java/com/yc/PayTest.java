/*
 * Checks the paid shop, charge points and leaving a game against the real game loop from Harness,
 * with its own key helpers rather than ScreenHarness. A charge confirmation shows as status 16
 * with UI_SMS_Confirm at the front of game.nother and keeps the ticks pending until it is
 * answered; the shop is status 15 and the field status 4. SFCommonSDKInterface.answerPaid decides
 * whether an accepted charge comes back paid, and the one test that sets it resets it in a finally
 * block.
 */
package com.yc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.ycgame.thor2.GameActivity;
import com.ycgame.thor2.GameThread;

import org.junit.Test;

/** The paid shop, charge points and leaving a game. */
public class PayTest extends Harness {

	/** A key in the field: held for a tick as a real key is, then let go. */
	private boolean hold(int key) throws Exception {
		// The field acts on a key only while it is held across a tick, so press alone would not
		// do.
		disp.keyPressed(key);
		boolean done = tick(1);
		disp.keyReleased(key);
		// When the held tick stopped in a modal dialog the release tick is skipped by the
		// short-circuit and false comes back.
		return done && tick(1);
	}

	/** The main menu's first entry shows, not the loading screen. */
	private void assertMenuDrawn() {
		// Compares one pixel of the last drawn frame, 46 left of centre and 25 above the bottom of
		// the design screen, with the colour of the menu's first entry.
		assertEquals(0xFF7A5030, GameThread.getInstance().frame().getPixel(MainDisp.decWidth / 2 - 46, MainDisp.decHeight - 25));
	}

	private String dialogText() {
		// Joins the dialog's lines into one string, or gives null when none waits.
		return Dialog.strInfo == null ? null : String.join("", Dialog.strInfo);
	}

	private int status() {
		return game.getSetStatus(0, 0, false);
	}

	/** Stands the player left of the NPC at (col + 1, row), facing it, and talks to it. */
	private void talkTo(int col, int row) throws Exception {
		game.player.nByteData[0] = (byte) col;
		game.player.nByteData[1] = (byte) row;
		// gridToPos fills the pixel position from the cell, so grid and pixel positions agree
		// before the tick.
		game.gridToPos(col, row, game.player.nShortData);
		// Direction 1 faces right, toward the NPC one cell to the right, as standAt uses it.
		game.player.setAction(1, 1, XObj.NPC_IDLE);
		// One tick settles the new position before OK is held.
		tick(1);
		hold(MainDisp.KEY_SOFTKEY3);
	}

	/** Opens the paid shop from the field with Back. */
	private UI_SMS openShop() throws Exception {
		hold(MainDisp.KEY_SOFTKEY2);
		// With the shop open, Back in the field brings up status 15 with the shop screen first in
		// game.nother.
		assertEquals(15, status());
		return (UI_SMS) game.nother.elementAt(0);
	}

	/** Chooses row of the paid shop; the confirmation then waits (the ticks stay pending). */
	private void choose(int row) throws Exception {
		for (int i = 0; i < row; i++) {
			// Each down press needs its own tick to move the selection.
			press(MainDisp.KEY_DOWN_ARROW);
			tick(1);
		}
		press(MainDisp.KEY_SOFTKEY3);
		// The tick stops inside the confirmation, so it reports false and the ticks stay pending
		// for the caller to answer.
		assertFalse(tick(1));
		assertEquals(16, status());
		assertTrue(game.nother.elementAt(0) instanceof UI_SMS_Confirm);
	}

	@Test
	public void shopOpensAfterItsScriptWithFourGoodsAndShowsTheConfirmation() throws Exception {
		newGame();
		hold(MainDisp.KEY_SOFTKEY2);
		// Before its script has run the shop is closed and Back only shows a message.
		assertEquals("游戏商城尚未开放。", dialogText());
		answer(MainDisp.KEY_SOFTKEY1);
		assertEquals(4, status());
		// the elder's yes runs the script that opens the shop
		talkTo(7, 6);
		// Loops until the shop flag is set and the field is back, answering each dialog with yes
		// and taking the task offer; 40 rounds bound it.
		for (int i = 0; i < 40 && (status() != 4 || !disp.ShopOpen); i++) {
			if (Dialog.strInfo != null) {
				answer(MainDisp.KEY_SOFTKEY1);
			} else if (!game.nother.isEmpty()) {
				press(MainDisp.KEY_SOFTKEY3); // takes his task
			}
			tick(1);
		}
		assertTrue(disp.ShopOpen);
		UI_SMS shop = openShop();
		assertEquals(4, shop.nGoodsTotal);
		for (int i = 1; i <= 2; i++) {
			press(MainDisp.KEY_DOWN_ARROW);
			tick(1);
			// The selection and its visible row stay equal as the cursor moves down.
			assertEquals(i, shop.nGoodsSel);
			assertEquals(i, shop.nGoodsSelY);
		}
		// flight needs the full game
		press(MainDisp.KEY_SOFTKEY3);
		assertFalse(tick(1));
		assertEquals("未开启飞行剧情", dialogText());
		answer(MainDisp.KEY_SOFTKEY1);
		// The cursor is still on row 2, so choose(1) confirms row 3, which maps to charge point 4
		// with piece 4 of IDS_POINTINFO as its detail text.
		choose(1);
		assertEquals(4, Games.currentSmsPoint);
		assertEquals(disp.getSubString(disp.strGameData[MainDisp.IDS_POINTINFO], 4), Games.smsPoint_detail);
		// Back declines the charge and lets the pending ticks finish.
		press(MainDisp.KEY_SOFTKEY2);
		assertTrue(finish(3000));
	}

	@Test
	public void unpaidOrCancelledChargeChangesNothingAndReturnsToTheShop() throws Exception {
		newGame();
		// Opens the shop without running its script.
		disp.ShopOpen = true;
		int money = game.player.nMoney, level = game.player.nShortData[25];
		// The arrays are cloned so the later comparisons see the values from before the shop.
		short[] potions = game.player.nArrayGoods[0].clone();
		byte[] ever = disp.nSMSEver.clone();
		openShop();
		choose(0);
		// Back declines the first charge and the shop stays.
		press(MainDisp.KEY_SOFTKEY2);
		assertTrue(finish(3000));
		assertEquals(15, status());
		choose(1);
		// Softkey 1 accepts, but without answerPaid the charge comes back unpaid and nothing is
		// granted.
		press(MainDisp.KEY_SOFTKEY1);
		assertTrue(finish(3000));
		assertEquals(15, status());
		// A further tick puts the shop screen back at the front.
		tick(1);
		assertTrue(game.nother.elementAt(0) instanceof UI_SMS);
		assertFalse(GameActivity.isSend);
		assertFalse(GameActivity.hasPay);
		assertEquals(money, game.player.nMoney);
		assertEquals(level, game.player.nShortData[25]);
		assertArrayEquals(potions, game.player.nArrayGoods[0]);
		assertArrayEquals(ever, disp.nSMSEver);
		press(MainDisp.KEY_SOFTKEY2);
		tick(1);
		assertEquals(4, status());
		// after a refused charge, leaving the app still pauses the game
		controller.pause();
		assertEquals(disp.STPause, MainDisp.nStatus);
	}

	@Test
	public void paidGoldGivesItsMoney() throws Exception {
		newGame();
		disp.ShopOpen = true;
		int money = game.player.nMoney;
		openShop();
		// The next charge comes back paid; the finally block resets it so a failed assertion
		// cannot leave it on.
		SFCommonSDKInterface.answerPaid = true;
		try {
			choose(1);
			press(MainDisp.KEY_SOFTKEY1);
			assertTrue(finish(3000));
		} finally {
			SFCommonSDKInterface.answerPaid = false;
		}
		assertEquals(money + 30000, game.player.nMoney);
		assertEquals(1, disp.nSMSEver[2]);
		assertFalse(GameActivity.hasPay);
		assertEquals(15, status());
	}

	@Test
	public void goldPackOfferedInTheNpcShopClosesWithBack() throws Exception {
		newGame();
		// With no money, buying in the NPC shop brings the alert StrWords[85] and then the gold
		// pack offer.
		game.player.nMoney = 0;
		talkTo(11, 6);
		// Ticks until the NPC shop's status 17 comes up, then one more so its UI_Shop is at the
		// front.
		for (int i = 0; i < 10 && status() != 17; i++) {
			tick(1);
		}
		tick(1);
		assertTrue(game.nother.elementAt(0) instanceof UI_Shop);
		press(MainDisp.KEY_SOFTKEY3);
		assertFalse(tick(1));
		assertEquals(game.StrWords[85], dialogText());
		// A plain press answers the alert, since the ticks run straight on into the charge
		// confirmation; waitFor keeps the main looper idle until status 16 shows.
		press(MainDisp.KEY_SOFTKEY1);
		waitFor(() -> status() == 16, 3000);
		assertEquals(1, Games.currentSmsPoint);
		// Back declines, the ticks end in the NPC shop rather than the field, and money stays 0.
		press(MainDisp.KEY_SOFTKEY2);
		assertTrue(finish(3000));
		assertEquals(17, status());
		assertEquals(0, game.player.nMoney);
	}

	@Test
	public void deathInTheTrialRevivesFreeAndAnUnpaidRevivalEndsTheGame() throws Exception {
		newGame();
		// Zero HP and the hurt action let the next ticks treat the player as dead.
		game.player.nIntData[0] = 0;
		game.player.setAction(0, 0, XObj.NPC_HURT);
		for (int i = 0; i < 100 && Dialog.strInfo == null; i++) {
			tick(1);
		}
		assertEquals("不当心挂了？现在试玩大优惠，免费送你原地复活。", dialogText());
		answer(MainDisp.KEY_SOFTKEY1);
		// The free revival restores HP to nIntData[1] and sets unHitTime above 190.
		assertEquals(game.player.nIntData[1], game.player.nIntData[0]);
		assertTrue(game.player.unHitTime > 190);
		tick(2);
		assertEquals(4, status());

		// in the full version revival is charged; unpaid, the player stays dead and the game ends
		disp.nSMSEver[6] = 1;
		// Clearing unHitTime lets the second death count at once.
		game.player.unHitTime = 0;
		game.player.nIntData[0] = 0;
		game.player.setAction(0, 0, XObj.NPC_HURT);
		for (int i = 0; i < 100 && status() != 16; i++) {
			tick(1);
		}
		assertEquals(8, Games.currentSmsPoint);
		// Accepted but unpaid, the player is not revived and within ten ticks the game falls back
		// to the main menu.
		press(MainDisp.KEY_SOFTKEY1);
		assertTrue(finish(3000));
		for (int i = 0; i < 10 && MainDisp.nStatus != MainDisp.STMenu; i++) {
			tick(1);
		}
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		// One more tick draws the menu so the pixel check sees it.
		tick(1);
		assertMenuDrawn();
	}

	@Test
	public void returnToMenuThenNewGameStartsAfresh() throws Exception {
		newGame();
		// Leaves marks in money, level, a task and the shop flag that a fresh game must clear.
		game.player.nMoney = 999;
		game.player.nShortData[25] = 5;
		game.nGameTask[0][0] = 1;
		disp.ShopOpen = true;
		// Softkey 1 opens the role menu, left wraps to the system tab, OK enters its list, and up
		// from the first entry reaches the same return-to-menu entry that four downs reach
		// elsewhere.
		hold(MainDisp.KEY_SOFTKEY1);
		press(MainDisp.KEY_LEFT_ARROW);
		tick(2);
		press(MainDisp.KEY_SOFTKEY3);
		tick(1);
		press(MainDisp.KEY_UP_ARROW);
		tick(1);
		press(MainDisp.KEY_SOFTKEY3);
		tick(2);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		assertEquals(null, game.player);
		assertMenuDrawn();
		newGame();
		assertEquals(disp.STRun, MainDisp.nStatus);
		assertEquals(0, game.TollGate);
		assertEquals(5, game.player.nByteData[0]);
		assertEquals(5, game.player.nByteData[1]);
		assertEquals(0, game.player.nMoney);
		assertEquals(1, game.player.nShortData[25]);
		assertEquals(0, game.nGameTask[0][0]);
		assertFalse(disp.ShopOpen);
		assertEquals(-1, MainDisp.lastSaveID);
		// A fresh game is on map 0 at cell (5, 5) with seven NPCs, and lastSaveID is back at -1.
		assertEquals(7, game.npcs.size());
	}
}
