/*
 * Reminder table kept in the "recordatorios" store through SerializedRecordStore, with seven
 * columns: four strings, a category byte, a send-SMS flag and a type byte. Each operation reopens
 * the store. list and get return rows carrying an eighth column with the record's position, which
 * update and deleteByType use to address records. deleteByType removes matching rows one at a
 * time, also telling ReminderAlarm, and reloads after each because positions shift.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

//Este almacen usa SerializedRecordStore, entonces guarda los registros de forma serializada

public final class ReminderStore {

  private static ReminderStore instance;
  /**
   * Column types match what add stores: 0 for the String columns, 1 for Byte and 2 for Boolean.
   */
  private static final byte[] schema = {
      0, //0 destination
      0, //1 sender
      0, //2 text
      0, //3 phone
      1, //4 category
      2, //5 send SMS
      1, //6 type
  };

  //Tipo por defecto de los recordatorios, y el que marca el SMS enviado
  public static byte defaultType = 2;
  public static byte sentStatus = 1;

  //Constructor privado
  private ReminderStore() {}

  //Devuelve una unica instancia de ReminderStore
  public static ReminderStore getInstance() {
    if (instance == null) {
      instance = new ReminderStore();
    }
    return instance;
  }

   private Object[][] loadAll() {
    Object[][] recs, table;

    recs = null;
    table= null;

    try {
      recs = SerializedRecordStore.open(schema, (byte) 0, "recordatorios").readAll();
    } catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
    // A read failure or a null result returns null; column 7 lets update and deleteByType find the
    // record again.
    if (recs != null) {
      //La columna 7 guarda la posicion del registro
      table = new Object[recs.length][8];
      for (short i = 0; i < recs.length; i++) {
        table[i][0] = recs[i][0];
        table[i][1] = recs[i][1];
        table[i][2] = recs[i][2];
        table[i][3] = recs[i][3];
        table[i][4] = recs[i][4];
        table[i][5] = recs[i][5];
        table[i][6] = recs[i][6];
        table[i][7] = new Short((short) i);
      }
    }
    return table;
  }

  public final boolean add(String destination, String sender, String text,
                        String phone, byte category, boolean sendSms) {
    Object data[];

    data = new Object[7];
    // Each argument must be non-null for new String; the type column starts as defaultType.
    data[0] = new String(destination);
    data[1] = new String(sender);
    data[2] = new String(text);
    data[3] = new String(phone);
    data[4] = new Byte(category);
    data[5] = new Boolean(sendSms);
    data[6] = new Byte(defaultType);
  	return insert(data);
  }

  //Devuelve false si no se pudo guardar
  private boolean insert(Object[] data) {
    // Any store failure is printed and reported as false.
    try {
      SerializedRecordStore.open(schema, (byte) 0, "recordatorios").appendRecord(data);		
      return true;
	} catch (RecordStoreNotFoundException ex) {
      ex.printStackTrace();
	} catch (InvalidRecordIDException ex) {
      ex.printStackTrace();
	} catch (RecordStoreException ex) {
      ex.printStackTrace();
	}
    return false;
  }

  public final Object[] get(short index) {
	Object[][] recs;
	
    recs = loadAll();
	// Reloads every record on each call; an out-of-range or negative position gives null.
	if ( (recs == null) || (index > (recs.length - 1)) || (index < 0)) {
      return null;
    }
    return recs[index];
  }

  public final void deleteAll() {
	// Failures are only printed, and callers get no signal.
	try {
      SerializedRecordStore.open(schema, (byte) 0, "recordatorios").clearRecords();		
	} catch (RecordStoreNotFoundException ex) {
		ex.printStackTrace();
	} catch (InvalidRecordIDException ex) {
      ex.printStackTrace();
	} catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
  }

  public final void delete(short index) {
	try {
      SerializedRecordStore.open(schema, (byte) 0, "recordatorios").deleteRecord(index);		
	} catch (RecordStoreNotFoundException ex) {
		ex.printStackTrace();
	} catch (InvalidRecordIDException ex) {
      ex.printStackTrace();
	} catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
  }

  public final boolean update(Object[] reminder) {
    Object data[];
    short index;

    // The row must come from list or get, because column 7 holds the position written back to.
    index = ((Short) reminder[7]).shortValue();
    data = new Object[7];
    data[0] = reminder[0];
    data[1] = reminder[1];
    data[2] = reminder[2];
    data[3] = reminder[3];
    data[4] = reminder[4];
    data[5] = reminder[5];
    data[6] = reminder[6];
	try {
      SerializedRecordStore.open(schema, (byte) 0, "recordatorios").writeRecord(index, data);		
      return true;
	} catch (RecordStoreNotFoundException ex) {
      ex.printStackTrace();
	} catch (InvalidRecordIDException ex) {
      ex.printStackTrace();
	} catch (RecordStoreException ex) {
      ex.printStackTrace();
    }
    return false;
  }

  public final void deleteByType(short type) {
    Object[][] recs;
    short index;

    recs = loadAll();
    if (recs != null) { 
      for (short i = 0; i < recs.length; i++) {
        // Matches on column 4, which add fills with the category.
        if (((Byte) recs[i][4]).byteValue() == type) {
          index = ((Short) recs[i][7]).shortValue();
          delete(index);
          ReminderAlarm.getInstance().removeReminder(index);
          //Se recargan los registros porque los indices cambiaron
          recs = loadAll();
          if (recs == null) {
            return;
          }
          // Example: a match at i = 3 sets i to 1, and the loop's i++ resumes at 2, just before
          // the rows that moved down; a match at 0 or 1 restarts from 0.
          i = (short) ((i >= 2) ? i - 2: -1);
        }
      }
    }
  }

  public final Object[][] list() {
    return loadAll();
  }
}
