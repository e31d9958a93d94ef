package com.yc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ycgame.thor2.GameActivity;
import com.ycgame.thor2.GameThread;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Starts the real GameActivity, lets its game thread do the start-up, then stops that thread and
 * steps the game itself: each tick is the body of MainDisp.run's loop, run on a worker thread
 * that stands for the game thread, so that modal dialogs can wait there for keys from the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public abstract class Harness {
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;
	protected MainDisp disp;
	protected Games game;
	private ExecutorService worker;
	private Future<?> pending;

	@Before
	public void startGame() throws Exception {
		// A new process would hold no dialog of an earlier game.
		Field dialog = Dialog.class.getDeclaredField("DiaInstance");
		dialog.setAccessible(true);
		dialog.set(null, null);
		// A single thread runs the tick batches one after another, as the one game thread would.
		worker = Executors.newSingleThreadExecutor();
		launch();
	}

	/** Creates the activity and waits until its game thread has reached the main loop. */
	protected void launch() throws Exception {
		controller = Robolectric.buildActivity(GameActivity.class).create();
		activity = controller.get();
		disp = MainMIDlet.disp;
		waitFor(() -> disp.initGame && MainDisp.game != null && disp.Rms != null, 30000);
		// With the game thread stopped, only the test's ticks step the game.
		GameThread.getInstance().end();
		game = MainDisp.game;
		controller.start().resume().visible();
	}

	@After
	public void stopGame() {
		// shutdownNow interrupts a batch that is still running, such as one left waiting in a
		// dialog.
		worker.shutdownNow();
	}

	protected static void waitFor(BooleanSupplier ok, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!ok.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Robolectric runs posted main-thread work only when the looper idles, so every wait
			// idles it.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/**
	 * Runs n ticks of the game loop. Returns false when they are still waiting in a modal dialog
	 * (answer it with press, then call finish).
	 */
	protected boolean tick(int n) throws Exception {
		start(n);
		return finish(3000);
	}

	/** Starts n ticks of the game loop on the worker, as the game thread would run them. */
	protected Future<?> start(int n) {
		// pending tracks only the latest batch; finish and answer wait on that one.
		return pending = worker.submit(() -> {
			for (int i = 0; i < n; i++) {
				disp.updateKeyStates();
				// While bSleepThread is set, a tick only updates key states.
				if (!MainDisp.bSleepThread) {
					disp.updateWorld();
					disp.update();
				}
			}
		});
	}

	/** Waits up to ms for the ticks to end; false if they still wait in a modal dialog. */
	protected boolean finish(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!pending.isDone()) {
			if (System.currentTimeMillis() > end) {
				// Timing out is not a failure here: ticks waiting in a dialog are an expected
				// state.
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// get rethrows any exception from the game code run in the ticks.
		pending.get();
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** A key press and release, as the activity hands them on. */
	protected void press(int key) {
		disp.keyPressed(key);
		disp.keyReleased(key);
	}

	/** Presses key once a modal dialog shows, and lets the ticks go on. */
	protected boolean answer(int key) throws Exception {
		// A batch that ended without a dialog needs no wait.
		waitFor(() -> Dialog.strInfo != null || pending.isDone(), 5000);
		press(key);
		return finish(3000);
	}

	/** A tap at a design-screen point, as the view hands it on. */
	protected void tap(int x, int y) {
		disp.pointerPressed(x, y);
		disp.pointerReleased(x, y);
	}

	/** From the main menu: New Game, then ticks until the first map is walkable. */
	protected void newGame() throws Exception {
		toMenu();
		// nOffset picks the main-menu entry: 0 is New Game.
		disp.nOffset = 0;
		press(MainDisp.KEY_SOFTKEY3);
		// The first tick may stop in a dialog; it gets five more seconds.
		assertTrue(tick(1) || finish(5000));
		// Status 4 is the walkable field; dialogs on the way are answered with SOFTKEY1.
		for (int i = 0; i < 200 && (game.nMapData == null || game.getSetStatus(0, 0, false) != 4); i++) {
			if (!tick(1)) {
				answer(MainDisp.KEY_SOFTKEY1);
			}
		}
	}

	/** Ticks from start-up until the main menu shows. */
	protected void toMenu() throws Exception {
		for (int i = 0; i < 100 && MainDisp.nStatus != MainDisp.STMenu; i++) {
			// SOFTKEY2 skips the start-up animation.
			if (MainDisp.nStatus == disp.STAnimation) {
				press(MainDisp.KEY_SOFTKEY2);
			}
			tick(1);
		}
	}

	/** Puts the player, standing, on cell (col, row) facing dir. */
	void standAt(int col, int row, int dir) {
		XPlayer p = game.player;
		// Cells are stored as bytes, so values over 127 turn negative.
		p.nByteData[0] = (byte) col;
		p.nByteData[1] = (byte) row;
		// The pixel position is derived from the cell, so the two agree.
		game.gridToPos(col, row, p.nShortData);
		p.setAction(dir, dir, XObj.NPC_IDLE);
	}

	/** The object of the current map that runs trigger id. */
	XObj npc(int trigger) {
		for (int i = 0; i < game.npcs.size(); i++) {
			XObj o = (XObj) game.npcs.elementAt(i);
			if (o.nByteData[8] == trigger) {
				return o;
			}
		}
		// Null when no object on the map runs that trigger.
		return null;
	}
}
