package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.ycgame.thor2.GameThread;

import java.util.List;

import org.junit.Test;

/** The world after New Game: the first map, walking, the mini map, map change, titles, the daily reward. */
public class WorldTest extends FieldCase {
	static final int UP = MainDisp.KEY_UP_ARROW, DOWN = MainDisp.KEY_DOWN_ARROW, RIGHT = MainDisp.KEY_RIGHT_ARROW;

	/**
	 * The last frame the game thread painted, for pixel checks.
	 */
	Bitmap screen() {
		return GameThread.getInstance().frame();
	}

	/**
	 * Corner of HUD part part in the role UI's frame data, laid out from (anchorX, anchorY).
	 */
	short[] hud(int anchorX, int anchorY, int part) {
		return disp.Fin_getFrame(null, disp.uiSTRole, anchorX, anchorY, 0, part);
	}

	@Test
	public void newGameShowsTheFirstMapWithPlayerAndHudAfterItsLoadingScreen() throws Exception {
		toMenu();
		int loadingFrames = disp.nLoadingTime;
		newGame();
		assertEquals(disp.STRun, MainDisp.nStatus);
		assertEquals(0, game.TollGate);
		assertTrue("loading screen painted", disp.nLoadingTime > loadingFrames);
		assertEquals(5, col());
		assertEquals(5, row());
		assertEquals(7, game.npcs.size());
		play(1, 0);
		assertEquals(0xFF3060E0, screen().getPixel(88, 82)); // the player
		short[] hp = hud(0, 0, 0);
		assertEquals(0xFFE03030, screen().getPixel(hp[0] + 5, hp[1] + 3)); // the full HP bar
	}

	@Test
	public void arrowsAndJoystickWalkWallsStopAndTheCameraFollows() throws Exception {
		newGame();
		press(UP);
		play(1, 0);
		assertEquals(2, game.player.nByteData[9]);
		assertEquals(88, game.player.nShortData[1]); // a new direction only turns
		hold(UP, 40);
		assertEquals(1, row()); // row 0 is wall
		// Tiles are 16 pixels and y is a tile's centre: row 1 gives 1 * 16 + 8 = 24, as row 5 gave
		// 88.
		assertEquals(24, game.player.nShortData[1]);
		// No scroll yet; the view is at the map's top.
		assertEquals(0, game.nWorkData[7]);
		hold(DOWN, 50);
		assertTrue(row() > 10);
		assertTrue("the view scrolled", game.nWorkData[7] < 0);
		// The player's screen y is within 8 pixels of the screen's centre.
		assertEquals(MainDisp.decHeight / 2, game.player.nShortData[1] + game.nWorkData[7], 8);
		hold(DOWN, 120);
		assertEquals(28, row()); // row 29 is wall
		// 30 rows of 16 pixels make 480; the view stops where its bottom meets the map's.
		assertEquals(MainDisp.decHeight - 30 * 16, game.nWorkData[7]); // the view stops at the map's edge

		short[] stick = hud(0, MainDisp.decHeight, 36);
		int x = game.player.nShortData[0];
		// 60 pixels left of the stick's centre pushes it left: direction 3 and a smaller x follow.
		disp.pointerPressed(stick[0] - 60, stick[1]);
		play(10, 0);
		assertEquals(3, game.player.nByteData[9]);
		assertTrue(game.player.nShortData[0] < x);
		disp.pointerReleased(stick[0] - 60, stick[1]);
		play(6, 0);
		// Six ticks after release, the player is idle again.
		assertEquals(XObj.NPC_IDLE, game.player.nByteData[10]);
		// A key remapped by the key table walks as its target does, and stops when let go.
		disp.keyTable = new byte[] { 51, UP };
		int r = row();
		hold(51, 10);
		assertTrue(row() < r);
		// Ten ticks to settle after release, then twenty more must leave the row unchanged.
		play(10, 0);
		r = row();
		play(20, 0);
		assertEquals(r, row());
	}

	@Test
	public void walkingIntoThePortalLoadsTheVillageBehindItsLoadingScreen() throws Exception {
		newGame();
		int loadingFrames = disp.nLoadingTime;
		standAt(26, 10, 1);
		// Walking right from (26, 10) must reach the portal within 20 ticks.
		hold(RIGHT, 20);
		assertEquals(1, game.TollGate);
		assertEquals(3, col());
		assertEquals(10, row());
		assertEquals(1, game.player.nByteData[9]);
		assertTrue("loading screen painted", disp.nLoadingTime > loadingFrames);
		assertNotNull(disp.drawImg[7]); // the village's tiles came in
		assertNull(disp.drawImg[5]); // and the wilds' went
		assertEquals(4, game.npcs.size()); // portal, keeper, trainer and the locked box
		assertEquals(4, game.getSetStatus(0, 0, false));
	}

	@Test
	public void poundAndTheMiniMapButtonCycleItsSize() throws Exception {
		newGame();
		press(MainDisp.KEY_POUND);
		play(2, 0);
		assertEquals(1, game.miniMapSize);
		assertEquals(60, game.miniMapBuffer1.getWidth()); // 30 cells of 2 pixels
		// The 60-pixel mini map is centred at the top, 4 pixels down, so its point (7, 7) is at
		// decWidth / 2 - 30 + 7, 4 + 7.
		assertEquals(0xFF8C7A5B, screen().getPixel(MainDisp.decWidth / 2 - 30 + 7, 4 + 7));
		press(MainDisp.KEY_POUND);
		play(2, 0);
		assertEquals(2, game.miniMapSize);
		assertEquals(120, game.miniMapBuffer2.getWidth());
		short[] button = hud(MainDisp.decWidth, MainDisp.decHeight, 8);
		// The button steps from size 2 back to 0, and the mini map's pixel is gone.
		tap(button[0], button[1]);
		play(2, 0);
		assertEquals(0, game.miniMapSize);
		assertTrue(screen().getPixel(MainDisp.decWidth / 2 - 30 + 7, 4 + 7) != 0xFF8C7A5B);
	}

	@Test
	public void theHundredthKillEarnsATitleWithItsBanner() throws Exception {
		newGame();
		XObj wolf = npc(3);
		// At 98 kills title 0 is not earned; the 100th kill earns it.
		game.killEnemy = 98;
		game.CheckTitleLevel(0, true);
		assertEquals(0, game.nTitle[0]); // not yet earned
		game.killEnemy = 99;
		standAt(wolf.nByteData[0] - 1, wolf.nByteData[1], 1);
		// At most 40 rounds of strikes, stopping once the wolf's nByteData[7] goes negative.
		for (int i = 0; i < 40 && wolf.nByteData[7] >= 0; i++) {
			press(OK);
			play(3, YES);
		}
		assertEquals(100, game.killEnemy);
		assertEquals(1, game.nTitle[0]);
		assertEquals(1, game.TitlePoint);
		assertTrue(game.showTitle);
		assertEquals(0, game.showTitleName);
		assertEquals(0xFF203050, screen().getPixel(20, 205)); // the banner
		game.CheckTitleLevel(0, true);
		assertEquals(1, game.TitlePoint); // once only
		// Forty more ticks for the banner to go.
		play(40, YES);
		assertTrue(!game.showTitle);
		assertTrue(screen().getPixel(20, 205) != 0xFF203050);
	}

	@Test
	public void dailyRewardIconAndPanelPayOnceWhenTheShopIsOpen() throws Exception {
		newGame();
		short[] icon = hud(MainDisp.decWidth, 0, 37);
		tap(icon[0], icon[1]);
		play(2, 0);
		assertEquals(0, game.getPVP[0]); // no icon before the shop opens
		disp.ShopOpen = true; // as the elder's script does
		tap(icon[0], icon[1]);
		play(2, 0);
		assertEquals(1, game.getPVP[0]);
		int money = game.player.nMoney;
		// A tap at the screen centre claims from the open panel.
		tap(MainDisp.decWidth / 2, MainDisp.decHeight / 2);
		List<String> shown = play(2, YES);
		assertEquals(List.of("您已领取5000金币每日登陆奖励，请即时保存"), shown);
		assertEquals(money + 5000, game.player.nMoney);
		assertEquals(2, game.getPVP[0]);
		// A second claim pays nothing.
		tap(MainDisp.decWidth / 2, MainDisp.decHeight / 2);
		play(2, YES);
		assertEquals(money + 5000, game.player.nMoney);
		// a save loaded the same day keeps the claim; loaded on a later day it offers the reward again
		RMSMg rms = new RMSMg(game);
		assertTrue(rms.saveGame(1));
		assertTrue(rms.loadGame(1));
		assertEquals(2, game.getPVP[0]);
		assertEquals(money + 5000, game.player.nMoney);
		// Moves the last claim back one day, 24 * 60 * 60 * 1000 = 86,400,000 ms, so the next load
		// counts it as a new day.
		game.PVPLastTime -= 24L * 60 * 60 * 1000;
		assertTrue(rms.loadGame(1));
		assertEquals(0, game.getPVP[0]);
	}
}
