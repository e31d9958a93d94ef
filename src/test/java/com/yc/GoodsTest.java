package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The goods tab: equip, use, discard, refine, enchant; and the combining tab. */
public class GoodsTest extends ScreenHarness {
	private static final int NUM1 = 8, NUM3 = 10;

	/** The goods tab's list layer, on equipment slot 0. */
	private void openGoods() throws Exception {
		openMenu();
		key(MainDisp.KEY_RIGHT_ARROW);
		assertTrue(screen() instanceof UI_Goods);
		// Right moves from the attributes tab to the goods tab; OK enters its list.
		key(MainDisp.KEY_SOFTKEY3);
	}

	@Test
	public void aHelmetIsEquippedAndDefenceRises() throws Exception {
		newGame();
		XPlayer p = game.player;
		p.addObj(2, 0, 1, false);
		int def = p.nShortData[12];
		// Special bonuses 0 and 7: a mask with bit 7 set still gives both.
		disp.vecGetSetData(disp.nFurnishmentData, 2, 8, 0x81, null, true);
		// Fields 9 and 10 give the amounts: nEspecial[0] rises by 4 and nEspecial[7] by 6.
		disp.vecGetSetData(disp.nFurnishmentData, 2, 9, 4, null, true);
		disp.vecGetSetData(disp.nFurnishmentData, 2, 10, 6, null, true);
		int e0 = p.nEspecial[0], e7 = p.nEspecial[7];
		openGoods();
		key(NUM3);
		key(MainDisp.KEY_DOWN_ARROW);
		key(MainDisp.KEY_SOFTKEY3);
		// A key that returns false means a dialog waits for an answer.
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals(game.StrWords[102] + "布帽", dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		assertEquals(3, p.nShortData[16]);
		// Equipping the helmet adds 3 to nShortData[12] and takes it off the goods list.
		assertEquals(def + 3, p.nShortData[12]);
		assertEquals(e0 + 4, p.nEspecial[0]);
		assertEquals(e7 + 6, p.nEspecial[7]);
		assertEquals(0, p.nGoods.size());
	}

	@Test
	public void aPotionHealsIsRefusedAtFullHpAndIsDiscarded() throws Exception {
		newGame();
		XPlayer p = game.player;
		openGoods();
		key(NUM1);
		key(MainDisp.KEY_DOWN_ARROW);
		key(MainDisp.KEY_SOFTKEY3);
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals("满血无法使用药剂", dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		assertEquals(10, p.nArrayGoods[0][2]);
		// Below full HP the potion works: 100 becomes 150, and the stack drops from 10 to 9.
		p.nIntData[0] = 100;
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_SOFTKEY3);
		assertEquals(150, p.nIntData[0]);
		assertEquals(9, p.nArrayGoods[0][2]);
		// Discard is the third action; no keeps the stack, yes throws all of it away.
		for (int answer : new int[] { MainDisp.KEY_SOFTKEY2, MainDisp.KEY_SOFTKEY3 }) {
			key(MainDisp.KEY_SOFTKEY3);
			key(MainDisp.KEY_DOWN_ARROW);
			key(MainDisp.KEY_DOWN_ARROW);
			assertFalse(key(MainDisp.KEY_SOFTKEY3));
			assertEquals(game.StrWords[91], dialog());
			answer(answer);
			key(MainDisp.KEY_SOFTKEY2);
		}
		// Discard empties only the chosen stack; slot 4 keeps its 10.
		assertEquals(0, p.nArrayGoods[0][2]);
		assertEquals(10, p.nArrayGoods[4][2]);
	}

	@Test
	public void refineNeedsMaterialRaisesTheWeaponAndStopsAtNine() throws Exception {
		newGame();
		XPlayer p = game.player;
		int atk = p.nShortData[23];
		openGoods();
		// Without refine stones the picker shows "no material" and confirm does nothing.
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_SOFTKEY3);
		// True means no dialog: confirm was ignored, and the weapon stays at level 0.
		assertTrue(key(MainDisp.KEY_SOFTKEY3));
		assertEquals(0, p.nFurnishment[0][8]);
		for (int i = 0; i < 3; i++) {
			key(MainDisp.KEY_SOFTKEY2);
		}
		assertEquals(4, status());
		// The refine stone goes to goods slot 9, which one refine empties.
		p.addObj(9, 6, 1, false);
		openGoods();
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_SOFTKEY3);
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals("精炼成功", dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		assertEquals(1, p.nFurnishment[0][8]);
		// Each refine level adds 3 to nShortData[23].
		assertEquals(atk + 3, p.nShortData[23]);
		assertEquals(0, p.nArrayGoods[9][2]);
		// Setting level 9 directly reaches the cap without nine stones.
		p.nFurnishment[0][8] = 9;
		key(MainDisp.KEY_SOFTKEY3);
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals("精炼已达最高级", dialog());
		answer(MainDisp.KEY_SOFTKEY3);
	}

	@Test
	public void anEnchantNeedsAScrollUsesItAndAddsItsDamage() throws Exception {
		newGame();
		XPlayer p = game.player;
		// The first pass runs without a scroll, the second with one.
		for (int scrolls = 0; scrolls < 2; scrolls++) {
			if (scrolls == 1) {
				p.addObj(p.nFMOffset, 6, 1, false);
			}
			openGoods();
			// Weapon actions: refine, inlay, enchant, view. Enchant, its view, the scroll list, confirm.
			key(MainDisp.KEY_SOFTKEY3);
			key(MainDisp.KEY_DOWN_ARROW);
			key(MainDisp.KEY_DOWN_ARROW);
			for (int i = 0; i < 3; i++) {
				assertTrue(key(MainDisp.KEY_SOFTKEY3));
			}
			// Without a scroll the list shows "no material" and confirm does nothing; with one the
			// weapon takes the scroll's enchant id.
			assertEquals(scrolls, p.nFurnishment[0][4]);
			// Backs out until the field shows; the layers left open differ with and without the
			// scroll.
			for (int i = 0; i < 4 && status() != 4; i++) {
				key(MainDisp.KEY_SOFTKEY2);
			}
			assertEquals(4, status());
		}
		// The enchant used the scroll up.
		assertEquals(0, p.nArrayGoods[p.nFMOffset][2]);
		// With attack 0, strength 10 and no critical a hit does 2 * 10 less the wolf's defence 2,
		// and the scroll adds 50%.
		p.nShortData[23] = 0;
		p.Critical = 0;
		XObj wolf = npc(3);
		wolf.nShortData[8] = 0;
		standAt(wolf.nByteData[0] - 1, wolf.nByteData[1], 1);
		press(MainDisp.KEY_SOFTKEY3);
		tick(3);
		// 2 * 10 - 2 = 18, plus 50% is 27, taken from the wolf's 60 HP.
		assertEquals(60 - 27, wolf.nIntData[0]);
	}

	@Test
	public void combiningMakesTheSwordFromHerbsAndRefusesWithoutThem() throws Exception {
		newGame();
		XPlayer p = game.player;
		int herbs = p.nGoodsOffset;
		openMenu();
		// Three rights lead from the attributes tab to the combining tab.
		for (int i = 0; i < 3; i++) {
			key(MainDisp.KEY_RIGHT_ARROW);
		}
		assertTrue(screen() instanceof UI_Combining);
		key(MainDisp.KEY_SOFTKEY3);
		key(MainDisp.KEY_DOWN_ARROW);
		// Without the three herbs: the alert, then the offer to craft by SMS, declined.
		key(MainDisp.KEY_SOFTKEY3);
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertEquals(game.StrWords[87], dialog());
		answer(MainDisp.KEY_SOFTKEY3);
		assertEquals("是否发送短信合成物品？", dialog());
		answer(MainDisp.KEY_SOFTKEY2);
		assertEquals(0, p.nGoods.size());
		p.addObj(0, 5, 3, false);
		key(MainDisp.KEY_SOFTKEY3);
		assertFalse(key(MainDisp.KEY_SOFTKEY3));
		assertTrue(dialog().startsWith(game.StrWords[88]));
		answer(MainDisp.KEY_SOFTKEY3);
		// One craft uses all three herbs.
		assertEquals(0, p.nArrayGoods[herbs][2]);
		assertEquals(1, p.nGoods.size());
		assertEquals(1, ((short[]) p.nGoods.elementAt(0))[0]);
		// combinTime counts the crafts made.
		assertEquals(1, game.combinTime);
	}
}
