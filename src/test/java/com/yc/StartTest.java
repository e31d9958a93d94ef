/*
 * Walks from start-up through the intro, the main menu and its help, about, options, quit and
 * pause screens. Each step sends a key, runs ticks, and checks MainDisp.nStatus, the cursor or
 * scroll value disp.nOffset, or the saved settings.
 */
package com.yc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up, the main menu and its screens. */
public class StartTest extends Harness {

	@Test
	public void startPlaysIntroThatBackSkipsToMenu() throws Exception {
		// Polls up to 20 ticks for the intro status, so the test does not rest on an exact loading
		// time.
		for (int i = 0; i < 20 && MainDisp.nStatus != disp.STAnimation; i++) {
			tick(1);
		}
		assertEquals(disp.STAnimation, MainDisp.nStatus);
		press(MainDisp.KEY_SOFTKEY2);
		tick(2);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		// Skipping the intro still leaves the first-start state in place: auto-drink at 50 and the
		// first save-slot string set from StrWords[81].
		assertTrue(SMSCanvas.bFirstReadInfo);
		assertEquals(50, game.AutoDrink[0]);
		assertEquals(game.StrWords[81], disp.Rms.nStrSave[0]);
	}

	@Test
	public void menuMovesWithWrapAndIgnoresBack() throws Exception {
		toMenu();
		// Left from entry 0 wraps to 5 and right from 5 wraps back to 0, so the menu holds six
		// entries, 0 to 5.
		press(MainDisp.KEY_LEFT_ARROW);
		tick(1);
		assertEquals(5, disp.nOffset);
		press(MainDisp.KEY_RIGHT_ARROW);
		tick(1);
		assertEquals(0, disp.nOffset);
		press(MainDisp.KEY_SOFTKEY2);
		tick(2);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
	}

	@Test
	public void helpAndAboutScrollAndReturn() throws Exception {
		toMenu();
		for (int entry = 3; entry <= 4; entry++) {
			// Sets the cursor directly; the status each entry opens equals its menu index, here 3
			// and 4.
			disp.nOffset = entry;
			press(MainDisp.KEY_SOFTKEY3);
			tick(2);
			assertEquals(entry, MainDisp.nStatus);
			press(MainDisp.KEY_DOWN_ARROW);
			tick(1);
			assertEquals(entry == 3 ? 1 : 0, disp.nOffset); // the help text runs to a second page
			press(MainDisp.KEY_UP_ARROW);
			tick(1);
			assertEquals(0, disp.nOffset);
			press(MainDisp.KEY_SOFTKEY2);
			tick(2);
			assertEquals(MainDisp.STMenu, MainDisp.nStatus);
			// Going back restores nOffset to the entry index, even though the screen reused
			// nOffset for scrolling.
			assertEquals(entry, disp.nOffset);
		}
	}

	@Test
	public void optionsChangeVolumeAndAutoDrink() throws Exception {
		toMenu();
		disp.nOffset = 2;
		press(MainDisp.KEY_SOFTKEY3);
		tick(2);
		assertEquals(2, MainDisp.nStatus);
		press(MainDisp.KEY_RIGHT_ARROW);
		tick(1);
		assertEquals(3, disp.soundLevel);
		// Down moves to the auto-drink row; left then lowers it from 50 to 40, one step of 10.
		press(MainDisp.KEY_DOWN_ARROW);
		tick(1);
		press(MainDisp.KEY_LEFT_ARROW);
		tick(1);
		assertEquals(40, game.AutoDrink[0]);
		press(MainDisp.KEY_SOFTKEY2);
		tick(2);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
	}

	@Test
	public void quitSavesSettingsAndEndsTheActivity() throws Exception {
		toMenu();
		game.AutoDrink[1] = 70;
		disp.nOffset = 5;
		press(MainDisp.KEY_SOFTKEY3);
		tick(1);
		// Quitting is awaited for up to 3000 before the saved record is read.
		waitFor(() -> activity.isFinishing(), 3000);
		RMSMg rms = new RMSMg(game);
		// The field is zeroed before loadSetting, so 70 can only come from the saved record.
		game.AutoDrink[1] = 0;
		rms.loadSetting();
		assertEquals(70, game.AutoDrink[1]);
	}

	@Test
	public void pauseShowsPauseScreenAndAKeyResumes() throws Exception {
		toMenu();
		// The controller's pause sets STPause directly; after resume, one OK returns to the menu
		// without finishing the activity.
		controller.pause();
		assertEquals(disp.STPause, MainDisp.nStatus);
		controller.resume();
		press(MainDisp.KEY_SOFTKEY3);
		assertEquals(MainDisp.STMenu, MainDisp.nStatus);
		assertTrue(!activity.isFinishing());
	}
}
