/*
 * Small stand-in written for this project: replaces the MIDP/JSR-135-style Manager of the J2ME
 * layer the game was written against (not the original code).
 */
package sevn.android.api.media;

public final class Manager {

	private Manager() {
	}

	/** A player for the Android raw resource with this id (used as given). */
	public static Player createPlayer(int resId) {
		return new Player(resId);
	}
}
