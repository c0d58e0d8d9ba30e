package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Guarda los datos de los recordatorios periódicos en RecordStores
 */
public final class PeriodicityStore {
    /**
     * El "esquema" de datos a almacenar
     */
    private static final byte[] schema = {
            SerializedRecordStore.TYPE_INT, // hora de inicio
            SerializedRecordStore.TYPE_BYTE, //	Tipo de intervalo (minuto/hora/dia/semana/mes)
            SerializedRecordStore.TYPE_SHORT, // intervalo
            SerializedRecordStore.TYPE_BYTE, // forma de repetir
            SerializedRecordStore.TYPE_INT, // repetirVeces
            SerializedRecordStore.TYPE_INT, // hora de aviso
            SerializedRecordStore.TYPE_SHORT, // repeticionesHechas
            SerializedRecordStore.TYPE_BYTE, // estado	
            SerializedRecordStore.TYPE_INT, //	pendingReminderTime          
    };

    /**
     * Instancia del singleton
     */
    private static PeriodicityStore instance;

    /**
     * Constructor privado para evitar instanciacion externa, utilizar el metodo
     * getInstance para obtener la instancia del singleton
     *
     * @see #getInstance
     */
    private PeriodicityStore() {
    }

    /**
     * Obtiene la instancia del RecordStore
     *
     * @return La instancia
     */
    public static PeriodicityStore getInstance() {
        // Lazily creates the single instance on first call; there is no synchronization, so the
        // first call should not race between threads.
        if (instance == null)
            instance = new PeriodicityStore();
        return instance;
    }

    /**
     * Carga todos los recordatorios del PeriodicityStore
     *
     * @return Un arreglo con todos los recordatorios del RecordStore
     */
    private Reminder[] loadAll() {
        // A RecordStoreException is only printed, so an unreadable store gives the same null
        // result as an empty one.
        Object[][] record = null;
        Reminder[] reminders = null;

        try {
            // Every reminder is packed into the record at position 0 of the "periodicidad" store,
            // so this reads the whole table in one call.
            record = SerializedRecordStore
                    .open(schema, (byte) 0, "periodicidad")
                    .readAll();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        if (record != null) {
            reminders = new Reminder[record.length];
            for (int i = 0; i < record.length; i++) {
                Reminder r = new Reminder();
                // Column indexes and wrapper casts must follow the schema order exactly.
                // Reordering the schema requires the same change here, in add and in update.
                r.startTime = ((Integer) record[i][0]).intValue();
                r.intervalUnit = ((Byte) record[i][1]).byteValue();
                r.interval = ((Short) record[i][2]).shortValue();
                r.repeatMode = ((Byte) record[i][3]).byteValue();
                r.maxRepeats = ((Integer) record[i][4]).intValue();
                r.time = ((Integer) record[i][5]).intValue();
                r.repeatsDone = ((Short) record[i][6]).shortValue();
                r.status = ((Byte) record[i][7]).byteValue();
                r.pendingTime = ((Integer) record[i][8]).intValue();
                // The id is the row's position in the packed array, not an RMS record id.
                r.id = (short) i;
                reminders[i] = r;
            }
        }
        return reminders;
    }

    /**
     * Agrega un recordatorio al PeriodicityStore
     *
     * @param reminder recordatorio a agregar
     */
    public void add(Reminder reminder) {
        // Element order and wrapper types must match the schema. serialize throws an unchecked
        // IllegalArgumentException on a mismatch, and nothing here catches it.
        Object[] data = new Object[9];
        data[0] = new Integer(reminder.startTime);
        data[1] = new Byte(reminder.intervalUnit);
        data[2] = new Short(reminder.interval);
        data[3] = new Byte(reminder.repeatMode);
        data[4] = new Integer(reminder.maxRepeats);
        data[5] = new Integer(reminder.time);
        data[6] = new Short(reminder.repeatsDone);
        data[7] = new Byte(reminder.status);
        data[8] = new Integer(reminder.pendingTime);
        // The caller gets no result, so it cannot learn the new row's position or whether the
        // write succeeded.
        this.appendValues(data);
    }

    /**
     * Agrega un recordatorio a RecordStore de periodicidad
     *
     * @param data la informacion del recordatorio a guardar
     */
    private void appendValues(Object[] data) {
        // Store errors are printed and swallowed.
        try {
            SerializedRecordStore.open(schema, (byte) 0, "periodicidad").appendRecord(data);
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Busca recordatorios activos cuya hora de aviso es anterior a la indicada
     *
     * @param time Hora con la que se compara
     * @return Un areglo de recordatorios cuya hora es anterior a time
     */
    public Reminder[] findActiveBefore(int time) {
        // Returns null rather than an empty array when nothing matches.
        Reminder[] array = null;
        Reminder[] reminders;

        // cargar todos los recordatorios
        reminders = this.loadAll();

        // comprobar si el arreglo tiene datos
        if (reminders != null) {
            // buscar recordatorios que inician antes del indicado
            for (int i = 0; i < reminders.length; i++) {
                // The comparison is strict, so a reminder whose time equals the argument is not
                // returned.
                if (reminders[i].time < time) {
                    if (reminders[i].status == Reminder.STATUS_ACTIVE) {
                        // agregar el recordatorio encontrado al areglo de encontrados
                        Reminder r = reminders[i];
                        // The result grows by one slot per match, copying the array each time.
                        if (array == null) {
							// crear un nuevo arreglo
                            array = new Reminder[1];
                            array[0] = r;
                        } else {
							// agregar a un arreglo ya creado
                            Reminder[] temp = new Reminder[array.length + 1];
                            System.arraycopy(array, 0, temp, 0, array.length);
                            temp[temp.length - 1] = r;
                            array = temp;
                        }
                    }
                }
            }
        }
        return array;
    }

    /**
     * Sobreescribe los datos guardados de un recordatorio usando su id
     *
     * @param reminder recordatorio a actualizar
     */
    public void update(Reminder reminder) {
        // The row is overwritten at position reminder.id, so the id must come from a load made
        // with the current row order. Store errors are swallowed here.
        try {
            Object[] data = new Object[9];
            data[0] = new Integer(reminder.startTime);
            data[1] = new Byte(reminder.intervalUnit);
            data[2] = new Short(reminder.interval);
            data[3] = new Byte(reminder.repeatMode);
            data[4] = new Integer(reminder.maxRepeats);
            data[5] = new Integer(reminder.time);
            data[6] = new Short(reminder.repeatsDone);
            data[7] = new Byte(reminder.status);
            data[8] = new Integer(reminder.pendingTime);
            // An id outside the stored positions, or an empty store, raises an unchecked exception
            // that is not caught here.
            SerializedRecordStore.open(schema, (byte) 0, "periodicidad").writeRecord(reminder.id, data);
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Elimina un recordatorio usando el ID del registro
     *
     * @param id El id del recordatorio a eliminar
     * @return El recordatorio eliminado
     */
    public Reminder removeAt(short id) {
        // The range check in getAt guarantees deleteRecord is only called for an existing
        // position. The returned reminder is the copy loaded before deletion.
        Reminder reminder = this.getAt(id);

        if (reminder != null) {
            try {
                // Deleting compacts the packed array, so every row after id moves down one
                // position. Ids already held for those rows then point to the next row.
                SerializedRecordStore.open(schema, (byte) 0, "periodicidad").deleteRecord(id);
            } catch (RecordStoreNotFoundException e) {
                e.printStackTrace();
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
        return reminder;
    }

    /**
     * Obtiene la menor hora de los recordatorios no finalizados en el PeriodicityStore
     *
     * @return La menor hora, -1 si no existen recordatorios
     */
    public int getEarliestTime() {
        Reminder[] reminders = null;
        // This sentinel stands for "none found". A reminder whose time equals it is also reported
        // as -1.
        int earliest = 2100000000;
        int result = earliest;
        reminders = this.loadAll();

        if (reminders != null) {
            // Only STATUS_DONE rows are skipped, so rows in any other status can supply the
            // earliest time.
            for (int i = 0; i < reminders.length; i++)
                if (reminders[i].time < result)
                    if (reminders[i].status != Reminder.STATUS_DONE)
                        result = reminders[i].time;
        } else {
            result = -1;
        }

        // The result is -1 both for an empty or unreadable store and for a store where every row
        // is done.
        result = (result == earliest ? -1 : result);
        return result;
    }

    /**
     * Busca recordatorios por hora de disparo
     *
     * @param time la hora de disparo a buscar
     * @return Un arreglo con los recordatorios con la hora especificada
     */
    public Reminder[] findByTime(int time) {
        Reminder[] array = null;
        Reminder[] reminders = null;

        reminders = this.loadAll();

        if (reminders != null) {
            for (int i = 0; i < reminders.length; i++)
			//comprobar si la hora es la misma y el estado es activo
                if ((reminders[i].time == time) && (reminders[i].status == Reminder.STATUS_ACTIVE)) {
                    if (array == null) {
                        array = new Reminder[1];
                        array[0] = reminders[i];
                    } else {
                        Reminder[] temp = new Reminder[array.length + 1];
                        System.arraycopy(array, 0, temp, 0, array.length);
                        temp[temp.length - 1] = reminders[i];
                        array = temp;
                    }
                }
        }
        return array;
    }

    /**
     * Borra todos los recordatorios
     */
    public void clearAll() {
        try {
            // Resets the packed record to the empty marker. Afterwards loadAll returns null and
            // every lookup reports nothing.
            SerializedRecordStore.open(schema, (byte) 0, "periodicidad").clearRecords();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtiene el recordatorio de la posicion especificada
     *
     * @param index la posicion del recordatorio
     * @return Reminder o <code>null</code> si index esta fuera de rango
     */
    public Reminder getAt(short index) {
        // The whole store is reloaded on each call. The index is a position, valid from 0 to
        // length - 1.
        Reminder[] reminders = null;
        Reminder reminder = null;
        reminders = this.loadAll();

        if (reminders != null)
            if ((index <= (reminders.length - 1)) && (index >= 0))
                reminder = reminders[index];
        return reminder;
    }

    /**
     * Obtiene un arreglo con todos los recordatorios
     *
     * @return Un arreglo con todos los recordatorios
     */
    public Reminder[] getAll() {
        // May return null for an empty or unreadable store, never an empty array.
        return this.loadAll();
    }
}
