/*
 * Singleton over the "licencia" record store, which holds one fixed-layout record of license
 * state. The first construction on an empty store writes a record with the current time, a random
 * device counter, the current Settings last time and timeout, and mode -1. loadLicense copies the
 * record into Settings, and saveLicense writes the date, timeout and mode back.
 */
package unnamed;

import java.util.Random;

import javax.microedition.rms.RecordStoreException;

public final class LicenseStore extends RecordStoreWrapper {

  private static LicenseStore instance;

  private LicenseStore() {
    super("licencia", false);
    if (isEmpty()) {
      initRecord();
    }
  }

  public static LicenseStore getInstance() {
    if (instance == null) {
        instance = new LicenseStore();
    }
    return instance;
  }

  public final void saveLicense(byte mode, long date, long timeout) throws
      RecordStoreException {
    byte[] info;

    try {
      // Settings is updated before the store is touched, so memory holds the new values even if
      // the write fails.
      Settings.lastTime = date;
      Settings.timeout = timeout;
      Settings.mode = mode;
      openStore();
      info = getRecord(0);
      // Offsets in the 29-byte record: base time at 0, counter at 8, last time at 12, timeout at
      // 20, mode at 28.
      Utils.writeLong(info, (short)12, date);
      Utils.writeLong(info, (short)20, timeout);
      info[28] = mode;
      setRecord(info, 0);
    } finally {
      closeStore();
    }
  }

  public final void loadLicense() throws RecordStoreException {
    byte[] info;

    try {
      openStore();
      info = getRecord(0);
      Settings.baseTime = Utils.readLong(info, (short)0);
      Settings.counter = Utils.readInt(info, (short)8);
      Settings.lastTime = Utils.readLong(info, (short)12);
      Settings.timeout = Utils.readLong(info, (short)20);
      Settings.mode = info[28];
    } finally {
      closeStore();
    }
  }

  /**
   * Exceptions are swallowed, so a failed write leaves the store empty and isEmpty sends a later
   * construction here again.
   */
  private void initRecord() {
    byte[] info;
    Random rand;

    try {
      info = new byte[29];
      rand = new Random();
      //La fecha base se coloca igual a la fecha actual en milisegundos
      Utils.writeLong(info, (short)0, System.currentTimeMillis());
      //Se coloca el contador de dispoisitivo de 4 bytes
      Utils.writeInt(info, (short)8, Math.abs(rand.nextInt()));
      //Se copian la ultima fecha y el timeout actuales
      Utils.writeLong(info, (short)12, Settings.lastTime);
      Utils.writeLong(info, (short)20, Settings.timeout);
      //El modo se establece en -1
      Settings.mode = -1;
      //El byte 28 se coloca en -1
      info[28] = (byte) -1;
      openStore();
      addRecord(info);
    } catch (RecordStoreException ex) {

    } finally {
      closeStore();
    }
  }
}
