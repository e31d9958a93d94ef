/*
 * Small stand-in written for this project: replaces the JSR-135-style VolumeControl of the J2ME
 * layer the game was written against (not the original code). One instance per Player.
 */
package sevn.android.api.media;

public class VolumeControl {

	private final Player player;
	private int level = 100;
	private boolean muted;

	VolumeControl(Player player) {
		this.player = player;
	}

	/** Sets the level (clamped to 0..100), applies it to the player and returns it. */
	public int setLevel(int level) {
		synchronized (player) {
			this.level = Math.max(0, Math.min(100, level));
			player.applyVolume();
			return this.level;
		}
	}

	public int getLevel() {
		synchronized (player) {
			return level;
		}
	}

	public void setMute(boolean mute) {
		synchronized (player) {
			muted = mute;
			player.applyVolume();
		}
	}

	public boolean isMuted() {
		synchronized (player) {
			return muted;
		}
	}

	/** The volume to apply, 0..1. Called with the player lock held. */
	float volume() {
		return muted ? 0f : level / 100f;
	}
}
