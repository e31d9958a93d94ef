/*
 * Small stand-in written for this project: part of the replacement for the J2ME-style
 * sevn.android.api layer the game was written against (not the original code).
 * Holds the Android context that Image, RecordStore and Manager need.
 */
package sevn.android.api;

import android.content.Context;

public final class Host {

	/** The application context; set by {@link #init(Context)}. */
	public static Context context;

	private Host() {
	}

	/** Called by the activity in onCreate, before anything else. Stores the application context. */
	public static void init(Context c) {
		if (c == null) {
			return;
		}
		Context app = c.getApplicationContext();
		context = app != null ? app : c;
	}
}
