package com.yc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Field play after New Game: holding keys, placing the player, and playing through dialogs. */
public abstract class FieldCase extends Harness {
	/**
	 * Dialogs take these soft keys: yes on SOFTKEY1, no on SOFTKEY2, OK on SOFTKEY3.
	 */
	static final int OK = MainDisp.KEY_SOFTKEY3, YES = MainDisp.KEY_SOFTKEY1, NO = MainDisp.KEY_SOFTKEY2;

	/** Holds key down for n ticks, then lets it go for one. */
	void hold(int key, int n) throws Exception {
		disp.keyPressed(key);
		play(n, 0);
		disp.keyReleased(key);
		// The release gets a tick of its own, so the game sees the key up before anything else is
		// pressed.
		play(1, 0);
	}

	/** Loads map with the player at (col, row) facing dir, and lets its load script run. */
	void enter(int map, int col, int row, int dir) throws Exception {
		game.loadMap(map, col, row, dir, false);
		play(3, 0);
	}

	int col() {
		return game.player.nByteData[0];
	}

	int row() {
		return game.player.nByteData[1];
	}

	/**
	 * Runs n ticks as the game thread does and answers the modal dialogs or charge confirmations
	 * on the way, the k-th with keys[k] (or the last key); returns their texts. Key 0: none may show.
	 */
	List<String> play(int n, int... keys) throws Exception {
		Future<?> ticks = start(n);
		List<String> shown = new ArrayList<>();
		Object asked = null;
		long pressed = 0;
		// Twenty seconds bound the wait; if the ticks still run after that, ticks.get below fails
		// with a timeout.
		long end = System.currentTimeMillis() + 20000;
		while (!ticks.isDone() && System.currentTimeMillis() < end) {
			Object now = Dialog.strInfo;
			// A charge confirmation is a screen in nother at status 16, not a Dialog, so strInfo
			// stays null for it.
			if (now == null && game.getSetStatus(0, 0, false) == 16 && !game.nother.isEmpty()) {
				now = game.nother.elementAt(0); // a charge to confirm
			}
			// A key pressed while the dialog is still being laid out is cleared: press again.
			if (now != null && (now != asked || System.currentTimeMillis() - pressed > 300)) {
				if (now != asked) {
					shown.add(now instanceof String[] ? String.join("", (String[]) now) : Games.smsPoint_detail);
				}
				// The k-th new dialog takes keys[k], and later ones take the last key: play(10,
				// YES) answers every dialog yes.
				int key = keys[Math.min(shown.size() - 1, keys.length - 1)];
				// Key 0 means no dialog was expected, so any dialog fails the test.
				assertTrue("unanswered dialog " + shown, key != 0);
				asked = now;
				pressed = System.currentTimeMillis();
				press(key);
			}
			// Work the game posts to the main thread runs only when its looper idles.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		ticks.get(1, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return shown;
	}

	/** Faces the object of trigger from its left, holds OK over the talk and answers with keys as play does. */
	List<String> talkTo(int trigger, int... keys) throws Exception {
		XObj o = npc(trigger);
		standAt(o.nByteData[0] - 1, o.nByteData[1], 1);
		disp.keyPressed(OK);
		List<String> shown = play(40, keys);
		disp.keyReleased(OK);
		return shown;
	}

	/** Talks to the elder, answers yes and takes his task; returns the dialog texts. */
	List<String> elderSaysYes() throws Exception {
		List<String> shown = talkTo(1, YES);
		press(OK); // takes the task the offer screen shows
		play(10, YES);
		return shown;
	}
}
