/*
 * Small stand-in written for this project: part of the replacement for the MIDP-style
 * RecordStore of the J2ME layer the game was written against (not the original code).
 */
package sevn.android.api.rms;

public class RecordStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public RecordStoreException() {
	}

	public RecordStoreException(String message) {
		super(message);
	}
}
