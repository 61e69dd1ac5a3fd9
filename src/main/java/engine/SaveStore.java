package engine;

import javax.microedition.rms.RecordStore;

/**
 * Keeps one record of bytes per name in the phone's record stores.
 */
public final class SaveStore {

	/**
	 * Returns the saved bytes, or null when nothing is saved under the name.
	 */
	public static byte[] load(String name) {
		byte[] data = null;
		try {
			// With create false a missing store throws, and the catch leaves data null.
			RecordStore store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() > 0) {
				// Only one record is ever written, and a fresh store numbers its first record 1.
				data = store.getRecord(1);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// No store under this name yet.
		}
		return data;
	}

	public static void save(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
