package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ycgame.thor2.GameThread;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Fighting, skills and their magic, flight, death. */
public class CombatTest extends FieldCase {

	/**
	 * The opaque colour of the player's pixels, compared against frame() pixels.
	 */
	static final int PLAYER = 0xFF3060E0;

	/** The screen's pixel at (dx, dy) from the player's point. */
	int pixel(int dx, int dy) {
		short[] at = game.player.nShortData;
		// nShortData[0] and [1] plus nWorkData[6] and [7] give the player's point on the screen.
		return GameThread.getInstance().frame().getPixel(at[0] + game.nWorkData[6] + dx, at[1] + game.nWorkData[7] + dy);
	}

	/** Faces the wolf from its left; it does not dodge (its 2% of dexterity). */
	XObj nextToWolf() {
		XObj wolf = npc(3);
		wolf.nShortData[8] = 0;
		standAt(wolf.nByteData[0] - 1, wolf.nByteData[1], 1);
		return wolf;
	}

	@Test
	public void fireHurtsTheWolfUntilItDiesAndDropsWhatItsDataSays() throws Exception {
		newGame();
		game.player.nEspecial[7] = 100; // luck: every drop of the wolf's data falls
		XObj wolf = nextToWolf();
		press(OK);
		play(3, 0);
		// 60 is the wolf's full HP, so one blow must take some off.
		assertTrue(wolf.nIntData[0] < 60);
		// Up to 40 more blows; nByteData[7] drops below 0 once the wolf leaves the map.
		for (int i = 0; i < 40 && wolf.nByteData[7] >= 0; i++) {
			press(OK);
			play(3, 0);
		}
		assertEquals(0, wolf.nIntData[0]);
		assertEquals(-1, wolf.nByteData[7]); // gone from the map
		assertEquals(1, game.killEnemy);
		// The wolf is worth 20 experience.
		assertEquals(20, game.player.nLevelExp[0]);
		// money (data column 3: 10, give or take 15%) lay under the player and is picked up at once
		assertEquals(10, game.player.nMoney, 1);
		List<String> ground = new ArrayList<>();
		for (Object o : game.gamesData.downGoods) {
			short[] g = (short[]) o;
			// Each entry is kind:id, with the kind in g[3] (6 for a potion, 5 for an item) and the
			// id in g[0].
			ground.add(g[3] + ":" + g[0]);
		}
		assertEquals(List.of("6:0", "5:0"), ground); // potion 0 and item 0, beside the wolf
		play(10, 0);
		hold(WorldTest.RIGHT, 12); // walking over the item picks it up
		assertTrue(game.player.nArrayGoods[game.player.nGoodsOffset][2] > 0);
		// Only the potion is left on the ground.
		assertEquals(1, game.gamesData.downGoods.size());
	}

	@Test
	public void aShortcutSkillCastsItsMagicAndSpendsMp() throws Exception {
		newGame();
		XObj wolf = nextToWolf();
		press(MainDisp.KEY_NUM1);
		play(1, 0);
		assertEquals(XObj.NPC_HANBINGZHAN, game.player.nByteData[10]);
		// 100 MP less the skill's cost of 10.
		assertEquals(90, game.player.nShortData[4]);
		assertEquals(0xFF80E0FF, pixel(-22, -6)); // the cast's ring of light
		play(6, 0);
		// Six frames later the magic has reached the wolf.
		assertTrue(wolf.nIntData[0] < 60);
	}

	@Test
	public void aSkillWithoutMpOnCooldownOrInAnEmptySlotDoesNothing() throws Exception {
		newGame();
		game.AutoDrink[1] = 0;
		game.player.nShortData[4] = 5; // the skill costs 10
		press(MainDisp.KEY_NUM1);
		play(1, 0);
		// With too little MP there is no cast and no MP is spent.
		assertEquals(XObj.NPC_IDLE, game.player.nByteData[10]);
		assertEquals(5, game.player.nShortData[4]);
		press(MainDisp.KEY_NUM3); // slot 1 is empty
		play(1, 0);
		assertEquals(XObj.NPC_IDLE, game.player.nByteData[10]);
		game.player.nShortData[4] = 100;
		press(MainDisp.KEY_NUM1);
		// After 20 frames the cooldown still holds, so MP stays at 90.
		play(20, 0);
		press(MainDisp.KEY_NUM1); // still cooling down
		play(1, 0);
		assertEquals(90, game.player.nShortData[4]);
		// 60 more frames end the cooldown, and the next cast spends another 10.
		play(60, 0);
		press(MainDisp.KEY_NUM1);
		play(1, 0);
		assertEquals(80, game.player.nShortData[4]);
	}

	@Test
	public void thePetsMagicFliesAndHurtsTheWolfAndAWallSpendsIt() throws Exception {
		newGame();
		XObj wolf = npc(3);
		standAt(wolf.nByteData[0] - 5, wolf.nByteData[1], 1);
		game.player.petDraw = true; // summoned, with its skills learnt (the pet and skill screens)
		// Pet skills are slots 12 to 17, and a value of 1 in [1] marks each one as learnt.
		for (int k = 12; k < 18; k++) {
			game.player.nSkill[k][1] = 1;
		}
		// Waits up to 200 frames for the pet to hit the wolf.
		for (int i = 0; i < 200 && wolf.nIntData[0] == 60; i++) {
			play(1, 0);
		}
		assertTrue(wolf.nIntData[0] < 60);
		// The pet is unsummoned, so only the bolt created below is in play.
		game.player.petDraw = false;
		play(10, 0);
		short[] at = new short[2];
		game.gridToPos(1, 5, at);
		game.gamesData.Fin_CreatMagic(at[0], at[1], 3, 14, 14, game.pet); // towards the wall at column 0
		Magic bolt = null;
		for (Object m : game.gamesData.magics) {
			// nPos[3] below 0 marks a spent magic; the last live one found is the bolt.
			if (((Magic) m).nPos[3] >= 0) {
				bolt = (Magic) m;
			}
		}
		play(1, 0);
		// The bolt moves 6 pixels per frame.
		assertEquals(at[0] - 6, bolt.nPelsPos[0]); // flying left
		play(1, 0);
		assertEquals(-1, bolt.nPos[3]); // spent on the wall, 4 frames early
	}

	@Test
	public void flightIsLockedUntilTheElderUnlocksItThenTakesOffOverAWallAndLands() throws Exception {
		newGame();
		press(MainDisp.KEY_NUM0);
		assertEquals(List.of("未开启飞行剧情"), play(2, YES));
		assertFalse(GamesData.FlyCrossMap);
		elderSaysYes();
		game.loadMap(1, 8, 5, 2, false); // the village, where flight is allowed: a wall runs along row 4
		play(4, 0);
		// On the ground the player's colour is 4 below its point; aloft it is 26 above.
		assertEquals(PLAYER, pixel(0, 4));
		press(MainDisp.KEY_NUM0);
		play(1, 0);
		assertTrue(GamesData.FlyCrossMap);
		assertEquals(XObj.NPC_FLYIDLE, game.player.nByteData[10]);
		assertTrue(pixel(0, 4) != PLAYER); // aloft, over its shadow
		assertEquals(PLAYER, pixel(0, -26));
		disp.keyPressed(WorldTest.UP);
		// Flies up for at most 20 frames, until the player is at row 3 or above, past the wall.
		for (int i = 0; i < 20 && row() > 3; i++) {
			play(1, 0);
		}
		disp.keyReleased(WorldTest.UP);
		play(2, 0);
		press(MainDisp.KEY_NUM0);
		play(1, 0);
		assertFalse(GamesData.FlyCrossMap);
		assertEquals(XObj.NPC_IDLE, game.player.nByteData[10]);
		assertTrue(row() < 4); // beyond the wall
	}

	@Test
	public void flightRefusesNoFlyMapsLandingOnWallsAndUnboughtFullVersions() throws Exception {
		newGame();
		game.player.TryFlyTime = 0;
		press(MainDisp.KEY_NUM0); // map 0 is a no-fly map
		play(2, 0);
		assertFalse(GamesData.FlyCrossMap);
		enter(1, 5, 4, 1); // beside the village's wall, which runs from (6, 4) to (10, 4)
		press(MainDisp.KEY_NUM0);
		play(1, 0);
		hold(WorldTest.RIGHT, 6);
		play(2, 0);
		// Still in the wall's row and between its ends, so the player is over the wall.
		assertEquals(4, row());
		assertTrue(col() > 6 && col() < 10);
		press(MainDisp.KEY_NUM0); // over the wall: no landing
		play(1, 0);
		assertTrue(GamesData.FlyCrossMap);
		disp.nSMSEver[6] = 1; // the full version without flight bought: landing still works
		hold(WorldTest.RIGHT, 8);
		play(2, 0);
		press(MainDisp.KEY_NUM0);
		play(1, 0);
		assertFalse(GamesData.FlyCrossMap);
		press(MainDisp.KEY_NUM0); // but no take-off
		assertEquals(List.of("没有购买飞行，请进入游戏商城进行购买"), play(2, YES));
		assertFalse(GamesData.FlyCrossMap);
	}

	/** Lets the wolf bite a player of 1 HP until the game reacts; returns what it showed. */
	List<String> dieByTheWolf(int answer) throws Exception {
		game.AutoDrink[0] = 0; // no potion saves him
		nextToWolf();
		game.player.nIntData[0] = 1;
		List<String> shown = new ArrayList<>();
		// Up to 300 frames; it stops at the first message, or once the player is gone.
		for (int i = 0; i < 300 && shown.isEmpty() && game.player != null; i++) {
			shown = play(1, answer);
		}
		return shown;
	}

	@Test
	public void deathInTheTrialRevivesOnTheSpotForFree() throws Exception {
		newGame();
		assertEquals(List.of("不当心挂了？现在试玩大优惠，免费送你原地复活。"), dieByTheWolf(YES));
		// HP and MP are back at their maximums, nIntData[1] and nShortData[6].
		assertEquals(game.player.nIntData[1], game.player.nIntData[0]);
		assertEquals(game.player.nShortData[6], game.player.nShortData[4]);
		assertTrue(game.player.unHitTime > 190);
		assertEquals(XObj.NPC_IDLE, game.player.nByteData[10]);
		assertEquals(disp.STRun, MainDisp.nStatus);
	}

	@Test
	public void aRefusedPaidRevivalEndsTheGameAtTheMainMenu() throws Exception {
		newGame();
		disp.nSMSEver[6] = 1; // the full version: revival is a charge
		assertEquals(List.of("复活：原地满血复活。"), dieByTheWolf(NO));
		play(2, 0);
		assertTrue(game.bOver);
		// The refused revival leaves no player object.
		assertNull(game.player);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
	}
}
