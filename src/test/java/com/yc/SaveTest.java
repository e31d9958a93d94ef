/*
 * Drives saving and loading through the real game loop: the system tab of the role menu saves into
 * slot 1, a load from the main menu or the system tab brings it back, and a tap on the field's
 * quick-save spot writes to an existing slot. Map 0 refuses saves, so each save test first walks
 * the player through the portal to map 1. Messages are modal dialogs, read before being closed
 * with softkey 1; the last test restarts the activity to see options kept.
 */
package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Saving, loading and settings. */
public class SaveTest extends Harness {

	/** A key in the field: held for a tick as a real key is, then let go. */
	private boolean hold(int key) throws Exception {
		disp.keyPressed(key);
		boolean done = tick(1);
		disp.keyReleased(key);
		// When the held tick stopped in a dialog the release tick is skipped and false comes back.
		return done && tick(1);
	}

	/** Presses key, runs a tick that opens a message, and returns the message, closing it with OK. */
	private String message(int key) throws Exception {
		press(key);
		// A message is modal, so the tick must stop in it; its text is read before the answer lets
		// the ticks go on.
		assertFalse("no message", tick(1));
		String text = String.join("", Dialog.strInfo);
		answer(MainDisp.KEY_SOFTKEY1);
		return text;
	}

	/** Walks from the cell left of map 0's portal onto it, and on to map 1. */
	private void walkToMap1() throws Exception {
		// Cell (27, 10) lies left of map 0's portal; holding right walks onto it until TollGate
		// turns 1.
		game.player.nByteData[0] = 27;
		game.player.nByteData[1] = 10;
		game.gridToPos(27, 10, game.player.nShortData);
		disp.keyPressed(MainDisp.KEY_RIGHT_ARROW);
		for (int i = 0; i < 100 && game.TollGate != 1; i++) {
			tick(1);
		}
		disp.keyReleased(MainDisp.KEY_RIGHT_ARROW);
		// The map change needs further ticks before the field, status 4, is walkable again.
		for (int i = 0; i < 100 && game.getSetStatus(0, 0, false) != 4; i++) {
			tick(1);
		}
		assertEquals(1, game.TollGate);
	}

	/** From the field: the role menu, then the system tab's list. */
	private void openSystemList() throws Exception {
		// Softkey 1 held opens the role menu, left wraps from its first tab to the system tab at
		// status 14, and OK opens that tab's list with save as its first entry.
		hold(MainDisp.KEY_SOFTKEY1);
		press(MainDisp.KEY_LEFT_ARROW);
		tick(2);
		assertEquals(14, game.getSetStatus(0, 0, false));
		press(MainDisp.KEY_SOFTKEY3);
		tick(1);
	}

	/** The system tab's save, into slot 1 (empty); back in the field afterwards. */
	private void saveToSlot1() throws Exception {
		openSystemList();
		press(MainDisp.KEY_SOFTKEY3);
		tick(1);
		assertEquals(disp.STRms, MainDisp.nStatus);
		assertEquals("保存成功", message(MainDisp.KEY_SOFTKEY3));
		tick(1);
		// Back twice leaves the save screen and then the menu.
		press(MainDisp.KEY_SOFTKEY2);
		tick(1);
		press(MainDisp.KEY_SOFTKEY2);
		tick(2);
	}

	private String quickSave() throws Exception {
		// Frame part 32 of the role layout, anchored at the top-right corner, is the quick-save
		// spot.
		short[] pos = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 32);
		tap(pos[0], pos[1]);
		assertFalse("no message", tick(1));
		String text = String.join("", Dialog.strInfo);
		answer(MainDisp.KEY_SOFTKEY1);
		tick(1);
		return text;
	}

	@Test
	public void saveIsRefusedOnMap0AndFillsSlot1OnMap1() throws Exception {
		newGame();
		openSystemList();
		// Map 0 refuses with a message and the game stays in STRun.
		assertEquals("该地图不能保存", message(MainDisp.KEY_SOFTKEY3));
		assertEquals(disp.STRun, MainDisp.nStatus);
		press(MainDisp.KEY_SOFTKEY2);
		tick(1);
		press(MainDisp.KEY_SOFTKEY2);
		tick(1);
		walkToMap1();
		// Level 3 is set before saving so the slot's record can be checked.
		game.player.nShortData[25] = 3;
		saveToSlot1();
		assertEquals(disp.STRun, MainDisp.nStatus);
		assertEquals(4, game.getSetStatus(0, 0, false));
		assertEquals(1, MainDisp.lastSaveID);
		// Slot 0 takes the label StrWords[82] with level and map recorded, while the unsaved slot
		// 1 keeps StrWords[81].
		assertEquals(game.StrWords[82], RMSMg.nStrSave[0]);
		assertEquals(3, game.RmsLevel[0]);
		assertEquals(1, game.RmsMap[0]);
		assertEquals(game.StrWords[81], RMSMg.nStrSave[1]);
	}

	@Test
	public void loadFromMenuBringsBackTheGameAndRefusesAnEmptySlot() throws Exception {
		newGame();
		walkToMap1();
		game.player.nShortData[25] = 4;
		game.player.nMoney = 1234;
		game.player.nArrayGoods[1][2] = 7;
		disp.ShopOpen = true;
		saveToSlot1();
		// The cell after saving is the one the load must bring back.
		int col = game.player.nByteData[0], row = game.player.nByteData[1];
		// back to the menu through the system tab
		openSystemList();
		for (int i = 0; i < 4; i++) {
			press(MainDisp.KEY_DOWN_ARROW);
			tick(1);
		}
		press(MainDisp.KEY_SOFTKEY3);
		tick(2);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		// Main menu entry 1 is load; nOffset selects it before OK.
		disp.nOffset = 1;
		press(MainDisp.KEY_SOFTKEY3);
		tick(2);
		assertEquals(disp.STRms, MainDisp.nStatus);
		// The second slot is empty and refused; back up on the first, loading asks for
		// confirmation.
		press(MainDisp.KEY_DOWN_ARROW);
		tick(1);
		assertEquals("没有存档", message(MainDisp.KEY_SOFTKEY3));
		assertEquals(disp.STRms, MainDisp.nStatus);
		press(MainDisp.KEY_UP_ARROW);
		tick(1);
		assertEquals("是否读取此存档？", message(MainDisp.KEY_SOFTKEY3));
		tick(2);
		assertEquals(disp.STRun, MainDisp.nStatus);
		assertEquals(4, game.getSetStatus(0, 0, false));
		assertEquals(1, game.TollGate);
		assertEquals(col, game.player.nByteData[0]);
		assertEquals(row, game.player.nByteData[1]);
		assertEquals(4, game.player.nShortData[25]);
		assertEquals(1234, game.player.nMoney);
		assertEquals(7, game.player.nArrayGoods[1][2]);
		assertTrue(disp.ShopOpen);
		// A load must rebuild the draw positions of both player and pet.
		assertNotNull(game.player.nDrawPos);
		assertNotNull(game.pet.nDrawPos);
		tick(5);
		assertEquals(4, game.npcs.size()); // the load keeps map 1's NPCs and runs no map script
	}

	@Test
	public void quickSaveNeedsASavableMapAndASlot() throws Exception {
		newGame();
		// On map 0 quick save is refused; on map 1 with no slot yet it asks for a save first;
		// after saveToSlot1 it succeeds.
		assertEquals("此地图不能保存", quickSave());
		walkToMap1();
		assertEquals("快速储存失败，请先创建一个存档", quickSave());
		saveToSlot1();
		// Money is saved as 4321 and then zeroed, so the load shows whether the quick save
		// overwrote the slot.
		game.player.nMoney = 4321;
		assertEquals("保存成功", quickSave());
		game.player.nMoney = 0;
		// load slot 1 again from the system tab
		openSystemList();
		// The system list's second entry is load.
		press(MainDisp.KEY_DOWN_ARROW);
		tick(1);
		press(MainDisp.KEY_SOFTKEY3);
		tick(1);
		assertEquals("是否读取此存档？", message(MainDisp.KEY_SOFTKEY3));
		tick(2);
		assertEquals(4321, game.player.nMoney);
	}

	@Test
	public void optionsAndSettingsSurviveARestart() throws Exception {
		toMenu();
		// Main menu entry 2 is options; right, down and left change the first row and the
		// auto-drink row, leaving AutoDrink[0] at 40, and back leaves.
		disp.nOffset = 2;
		press(MainDisp.KEY_SOFTKEY3);
		tick(2);
		press(MainDisp.KEY_RIGHT_ARROW);
		tick(1);
		press(MainDisp.KEY_DOWN_ARROW);
		tick(1);
		press(MainDisp.KEY_LEFT_ARROW);
		tick(1);
		press(MainDisp.KEY_SOFTKEY2);
		tick(2);
		int sound = disp.soundLevel;
		assertEquals(40, game.AutoDrink[0]);

		// A full teardown and fresh launch, with the static dialog cleared as in startGame; the
		// values must come back from storage.
		controller.pause().stop().destroy();
		Field dialog = Dialog.class.getDeclaredField("DiaInstance");
		dialog.setAccessible(true);
		dialog.set(null, null);
		launch();
		toMenu();
		assertEquals(sound, disp.soundLevel);
		assertEquals(40, game.AutoDrink[0]);
		// The untouched second auto-drink value stays at 50.
		assertEquals(50, game.AutoDrink[1]);
	}
}
