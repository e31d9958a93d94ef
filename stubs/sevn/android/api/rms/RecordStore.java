/*
 * Small stand-in written for this project: replaces the MIDP-style RecordStore of the J2ME layer
 * the game was written against (not the original code). Each store is a directory
 * <filesDir>/rms/<name>/ holding one file <id>.rec per record, so records outlive the activity.
 * A record is written to a temporary file, synced and renamed before addRecord returns.
 */
package sevn.android.api.rms;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import sevn.android.api.Host;

public class RecordStore {

	private static final String SUFFIX = ".rec";
	private static final HashMap<String, RecordStore> openStores = new HashMap<>();

	private final String name;
	private final File dir;
	private int nextId;
	private int openCount;
	private volatile boolean closed;

	private RecordStore(String name, File dir) {
		this.name = name;
		this.dir = dir;
		int max = 0;
		String[] files = dir.list();
		if (files != null) {
			for (String f : files) {
				if (f.endsWith(SUFFIX)) {
					try {
						max = Math.max(max, Integer.parseInt(f.substring(0, f.length() - SUFFIX.length())));
					} catch (NumberFormatException e) {
						// not a record file
					}
				}
			}
		}
		nextId = max + 1;
	}

	public static synchronized RecordStore openRecordStore(String name, boolean createIfNecessary)
			throws RecordStoreException {
		RecordStore rs = openStores.get(name);
		if (rs == null || rs.closed) {
			File dir = storeDir(name);
			if (!dir.isDirectory()) {
				if (!createIfNecessary) {
					throw new RecordStoreNotFoundException(name);
				}
				if (!dir.mkdirs()) {
					throw new RecordStoreException("cannot create store " + name);
				}
			}
			rs = new RecordStore(name, dir);
			openStores.put(name, rs);
		}
		rs.openCount++;
		return rs;
	}

	/** Deletes the store and all its records; the next open starts again at id 1. */
	public static synchronized void deleteRecordStore(String name) throws RecordStoreException {
		File dir = storeDir(name);
		if (!dir.isDirectory()) {
			throw new RecordStoreNotFoundException(name);
		}
		// An open store is closed and deleted here, unlike MIDP, whose deleteRecordStore throws
		// RecordStoreException while the store is open.
		RecordStore rs = openStores.remove(name);
		if (rs != null) {
			rs.closed = true;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		if (!dir.delete()) {
			throw new RecordStoreException("cannot delete store " + name);
		}
	}

	public synchronized int getNextRecordID() throws RecordStoreException {
		checkOpen();
		return nextId;
	}

	/** A copy of the record, or null for a zero-length record. */
	public synchronized byte[] getRecord(int recordId) throws RecordStoreException {
		checkOpen();
		File f = new File(dir, recordId + SUFFIX);
		if (!f.isFile()) {
			throw new InvalidRecordIDException("no record " + recordId + " in " + name);
		}
		byte[] data = new byte[(int) f.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			in.readFully(data);
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return data.length == 0 ? null : data;
	}

	/** Adds a record and returns its id; the record is on disk when this returns. */
	public synchronized int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		checkOpen();
		if (numBytes < 0 || (numBytes > 0 && (data == null || offset < 0 || offset + numBytes > data.length))) {
			throw new ArrayIndexOutOfBoundsException("bad offset/length");
		}
		int id = nextId;
		File tmp = new File(dir, id + ".tmp");
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			if (numBytes > 0) {
				out.write(data, offset, numBytes);
			}
			out.flush();
			out.getFD().sync();
		} catch (IOException e) {
			tmp.delete();
			throw new RecordStoreException(e.toString());
		}
		if (!tmp.renameTo(new File(dir, id + SUFFIX))) {
			tmp.delete();
			throw new RecordStoreException("cannot write record " + id + " in " + name);
		}
		nextId = id + 1;
		return id;
	}

	public synchronized void closeRecordStore() throws RecordStoreException {
		checkOpen();
		synchronized (RecordStore.class) {
			// openCount and closed change only under the class lock (see openRecordStore).
			if (--openCount <= 0) {
				closed = true;
				if (openStores.get(name) == this) {
					openStores.remove(name);
				}
			}
		}
	}

	/**
	 * This stub throws plain RecordStoreException, unlike MIDP, which throws the subclass
	 * RecordStoreNotOpenException.
	 */
	private void checkOpen() throws RecordStoreException {
		if (closed) {
			throw new RecordStoreException("store " + name + " is not open");
		}
	}

	/** The directory of a store; the name is escaped so that any string is a safe file name. */
	private static File storeDir(String name) throws RecordStoreException {
		// Names longer than 32 characters pass in this stub, unlike MIDP, which rejects them with
		// IllegalArgumentException.
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("bad store name");
		}
		if (Host.context == null) {
			throw new RecordStoreException("Host.init was not called");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-') {
				sb.append(c);
			} else {
				sb.append('_').append(String.format("%04x", (int) c));
			}
		}
		return new File(new File(Host.context.getFilesDir(), "rms"), sb.toString());
	}
}
