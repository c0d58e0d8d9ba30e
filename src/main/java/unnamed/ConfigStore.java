package unnamed;

import javax.microedition.rms.RecordStoreException;

/**
 * Configuration record: byte 0 is the language, byte 1 the minutes of advance notice.
 */
public final class ConfigStore extends RecordStoreWrapper {
	
	private static ConfigStore instance;

	private ConfigStore() {
		super("configuracion", false);
	}

	public static ConfigStore getInstance() {
		if (instance == null) {
			instance = new ConfigStore();
		}
		return instance;
	}

	public void saveValues(byte language, byte minutesBefore) throws RecordStoreException {
		try {
			openStore();
			byte[] values = new byte[2];
			values[0] = language;
			values[1] = minutesBefore;
			setRecord(values, 0);
		} finally {
			closeStore();
		}
	}

	/**
	 * Defaults are language 0 and 5 minutes. They are applied in memory before the record is
	 * written, so they take effect even if writing fails. They replace the record that
	 * loadValues reads, or create it.
	 */
	public void restoreDefaults() throws RecordStoreException {
		try {
			byte[] values = new byte[2];
			values[0] = 0;
			values[1] = 5;

			Messages.setLanguage((byte) 0);
			ReminderAlarm.getInstance().leadMinutes = values[1];
			openStore();
			if (isValidIndex(0))
				setRecord(values, 0);
			else
				addRecord(values);
		} finally {
			closeStore();
		}
	}

	/**
	 * Returns null when the store cannot be read; the store is closed either way.
	 */
	public byte[] loadValues() {
		byte[] values = null;
		try {
			openStore();
			values = getRecord(0);
			return values;
		} catch (RecordStoreException exception) {
			exception.printStackTrace();
		} finally {
			closeStore();
		}
		return null;
	}
}
