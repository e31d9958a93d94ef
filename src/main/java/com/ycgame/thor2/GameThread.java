package com.ycgame.thor2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.yc.MainDisp;

import sevn.android.api.lcdui.Graphics;

/**
 * Runs MainDisp on its own thread and paints it: repaint() draws one frame synchronously into a
 * back buffer of decWidth x decHeight, which the view shows scaled to the screen.
 */
public class GameThread {
	private static GameThread instance;

	public MainDisp mc;
	private final View view;
	private Thread thread;
	private Bitmap back;
	private Graphics g;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	GameThread(MainDisp mc, View view) {
		this.mc = mc;
		this.view = view;
		instance = this;
	}

	public static GameThread getInstance() {
		return instance;
	}

	void start() {
		thread = new Thread(mc, "game");
		thread.start();
	}

	/**
	 * Stops the game loop. Its own sleeps swallow an interrupt while it idles, so it is woken
	 * first; the interrupt then ends the sleep at the end of a frame. A thread held in a modal
	 * dialog is left to the end of the process.
	 */
	public void end() {
		MainDisp.bSleepThread = false;
		// At most 40 waits of 50 ms, about two seconds, before giving up.
		for (int i = 0; i < 40 && thread != null && thread.isAlive(); i++) {
			thread.interrupt();
			try {
				thread.join(50);
			} catch (InterruptedException e) {
				// An interrupt of the calling thread stops the wait at once.
				return;
			}
		}
	}

	/** Paints exactly one frame. The buffer is kept between frames, as the game expects. */
	public void repaint() {
		// Painting and show share this lock, so the view never draws a half-painted frame.
		synchronized (this) {
			if (back == null) {
				// Sized once, from decWidth and decHeight at the first paint; later changes to
				// them are not applied.
				back = Bitmap.createBitmap(MainDisp.decWidth, MainDisp.decHeight, Bitmap.Config.ARGB_8888);
				g = new Graphics(back);
			}
			g.reset();
			mc.paint(g);
		}
		view.postInvalidate();
	}

	synchronized void show(Canvas canvas, int w, int h) {
		if (back != null) {
			// A null source rect stretches the whole buffer over w x h.
			canvas.drawBitmap(back, null, new Rect(0, 0, w, h), paint);
		}
	}

	/** A copy of the last frame, as the screen shows it before scaling. */
	public synchronized Bitmap frame() {
		// A copy, so the reader keeps a stable image while the next frame is painted.
		return back == null ? null : back.copy(Bitmap.Config.ARGB_8888, false);
	}
}
