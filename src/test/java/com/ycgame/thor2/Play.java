package com.ycgame.thor2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: runs the real GameActivity with its game thread in real time and applies the input
 * steps of -Dsteps, comma-separated:
 *   wait:MS          let the game run MS milliseconds
 *   key:K[:MS]       press and release key K (a name below or an Android key code), held MS ms
 *   tap:X:Y[:MS]     touch screen point (X, Y), held MS ms
 *   shot:NAME        write the screen to target/shots/NAME.png
 * Key names: UP DOWN LEFT RIGHT OK (centre) BACK MENU (left soft key) NUM0-NUM9 STAR POUND.
 * Not part of the test run: mvn -q test -Dtest=Play -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {

	@Test
	public void play() throws Exception {
		// setup() runs create, start and resume, so the game thread is already running before the
		// first step.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		View view = activity.getWindow().getDecorView();
		// With no -Dsteps, it waits five seconds and writes screen.png.
		for (String step : System.getProperty("steps", "wait:5000,shot:screen").split(",")) {
			String[] a = step.trim().split(":");
			switch (a[0]) {
			case "wait":
				run(Long.parseLong(a[1]));
				break;
			case "key":
				int code = keyCode(a[1]);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				// Held 120 ms unless a third field gives the time; the 120 ms after release lets
				// the game see the key go up.
				run(a.length > 2 ? Long.parseLong(a[2]) : 120);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				run(120);
				break;
			case "tap":
				float x = Float.parseFloat(a[1]), y = Float.parseFloat(a[2]);
				long t = SystemClock.uptimeMillis();
				activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				run(a.length > 3 ? Long.parseLong(a[3]) : 120);
				// The up event shares downTime t and is stamped 100 ms after it, whatever hold
				// time was asked.
				activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
				run(120);
				break;
			case "shot":
				// Drains pending main-thread work so the view draws the latest state.
				shadowOf(Looper.getMainLooper()).idle();
				Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bmp));
				File f = new File("target/shots/" + a[1] + ".png");
				f.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(f)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("Play: wrote " + f.getAbsolutePath());
				break;
			default:
				// A misspelt step stops the run instead of being skipped.
				throw new IllegalArgumentException("unknown step " + step);
			}
		}
	}

	/** Lets the game thread run for ms of real time while the main looper serves the activity. */
	private static void run(long ms) throws InterruptedException {
		// At least one 20 ms slice runs even for ms <= 0, and the loop may overrun by up to one
		// slice.
		long end = System.currentTimeMillis() + ms;
		do {
			// Advances the main looper's clock as real time passes, so posted work runs alongside
			// the game thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static int keyCode(String name) {
		switch (name) {
		case "UP":
			return KeyEvent.KEYCODE_DPAD_UP;
		case "DOWN":
			return KeyEvent.KEYCODE_DPAD_DOWN;
		case "LEFT":
			return KeyEvent.KEYCODE_DPAD_LEFT;
		case "RIGHT":
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "OK":
			return KeyEvent.KEYCODE_DPAD_CENTER;
		case "BACK":
			return KeyEvent.KEYCODE_BACK;
		case "MENU":
			return KeyEvent.KEYCODE_MENU;
		case "STAR":
			return KeyEvent.KEYCODE_STAR;
		case "POUND":
			return KeyEvent.KEYCODE_POUND;
		}
		if (name.startsWith("NUM")) {
			// NUM0-NUM9 follow KEYCODE_0 in order: NUM7 gives KEYCODE_0 + 7.
			return KeyEvent.KEYCODE_0 + Integer.parseInt(name.substring(3));
		}
		// Any other name must be a number, or NumberFormatException ends the run.
		return Integer.parseInt(name);
	}
}
