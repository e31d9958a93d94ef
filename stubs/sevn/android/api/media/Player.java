/*
 * Small stand-in written for this project: replaces the JSR-135-style Player of the J2ME layer
 * the game was written against (not the original code). It plays an Android raw resource with
 * MediaPlayer and runs the MIDP state machine. If no MediaPlayer can be made, the player is
 * silent: with a finite loop count it ends at once, with -1 it stays STARTED until stopped.
 */
package sevn.android.api.media;

import android.content.res.Resources;
import android.media.MediaPlayer;

import sevn.android.api.Host;

public class Player {

	public static final int CLOSED = 0;
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;

	private final int resId;
	private final VolumeControl volume = new VolumeControl(this);
	private int state = UNREALIZED;
	private int loopCount = 1;
	private int loopsLeft = 1;
	private boolean atEnd; // played to the end: the next start begins again at 0
	private MediaPlayer mp;

	Player(int resId) {
		this.resId = resId;
	}

	public synchronized int getState() {
		return state;
	}

	/** -1 loops forever, n >= 1 plays n times; 0 is illegal. Not allowed while STARTED. */
	public synchronized void setLoopCount(int count) {
		checkOpen();
		if (count == 0 || count < -1) {
			throw new IllegalArgumentException("loop count " + count);
		}
		if (state == STARTED) {
			throw new IllegalStateException("player is started");
		}
		loopCount = count;
		loopsLeft = count;
	}

	public synchronized void realize() {
		checkOpen();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() {
		realize();
		if (state != REALIZED) {
			return;
		}
		if (mp == null && Host.context != null) {
			try {
				mp = MediaPlayer.create(Host.context, resId);
			} catch (Resources.NotFoundException e) {
				mp = null; // no such resource: stay silent
			}
			if (mp != null) {
				mp.setOnCompletionListener(this::completed);
				mp.setOnErrorListener((m, what, extra) -> failed(m));
				applyVolume();
			}
		}
		atEnd = false;
		loopsLeft = loopCount;
		state = PREFETCHED;
	}

	/** Starts or resumes; after the end of media it starts again from the beginning. */
	public synchronized void start() {
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (atEnd) {
			atEnd = false;
			loopsLeft = loopCount;
			if (mp != null) {
				mp.seekTo(0);
			}
		}
		if (mp == null) {
			// Silent: finite loop counts end at once, -1 stays started.
			if (loopCount == -1) {
				state = STARTED;
			} else {
				atEnd = true;
			}
			return;
		}
		mp.setLooping(loopCount == -1);
		mp.start();
		state = STARTED;
	}

	/** Pauses; STARTED -> PREFETCHED. */
	public synchronized void stop() {
		checkOpen();
		if (state == STARTED) {
			if (mp != null) {
				mp.pause();
			}
			state = PREFETCHED;
		}
	}

	/** Releases the MediaPlayer; -> REALIZED. */
	public synchronized void deallocate() {
		checkOpen();
		stop();
		if (state == PREFETCHED) {
			release();
			state = REALIZED;
		}
	}

	/** Releases everything; -> CLOSED. Later calls (except getState/close) throw IllegalStateException. */
	public synchronized void close() {
		if (state != CLOSED) {
			release();
			state = CLOSED;
		}
	}

	/** The VolumeControl (the same instance each time) for "VolumeControl", otherwise null. */
	public synchronized VolumeControl getControl(String type) {
		checkOpen();
		// A null type gives null in this stub, unlike JSR-135's getControl, which throws
		// IllegalArgumentException.
		return type != null && type.endsWith("VolumeControl") ? volume : null;
	}

	/** Applies the VolumeControl settings to the MediaPlayer. Called with this lock held. */
	synchronized void applyVolume() {
		if (mp != null) {
			float v = volume.volume();
			mp.setVolume(v, v);
		}
	}

	private synchronized void completed(MediaPlayer m) {
		if (m != mp || state != STARTED) {
			return;
		}
		if (loopCount != -1 && --loopsLeft > 0) {
			m.seekTo(0);
			m.start();
			return;
		}
		atEnd = true;
		state = PREFETCHED;
	}

	/** A MediaPlayer error: drop it and carry on silently. */
	private synchronized boolean failed(MediaPlayer m) {
		if (m == mp) {
			release();
			if (state == STARTED) {
				state = PREFETCHED;
			}
			atEnd = true;
		}
		return true;
	}

	private void release() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}
}
