package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Representa un RecordStore generico, con almacenamiento de datos en bytes
 */
public class RecordStoreWrapper {

    /**
     * El record store
     */
    private RecordStore recordStore;
    /**
     * ArrayID con los ids de los registros disponibles en el RecordStore
     */
    private int[] recordIds;
    /**
     * el nombre del RecordStore
     */
    private String storeName;

    /**
     * Constructor de la clase, crea un RecordStore generico usando el nombre especificado
     *
     * @param storeName El nombre a usar para el RecordStore
     * @param canWrite  no se utiliza
     */
    public RecordStoreWrapper(String storeName, boolean canWrite) {
        // canWrite is ignored. The store is always opened with creation enabled.
        this.storeName = storeName;
    }

    /**
     * Abre el RecordStore para leer/escribir solicitando los ids de los registros
     *
     * @throws RecordStoreException si ocurre un error al abrir/leer el RecordStore
     */
    public final void openStore()
            throws RecordStoreException {
        // Each openStore must be paired with closeStore. Record ids are loaded only on the first
        // open of this instance, so records added through another instance are not seen.
        this.recordStore = RecordStore.openRecordStore(this.storeName, true);
        if (this.recordIds == null)
            this.loadRecordIds();
    }

    /**
     * Cierra el RecordStore ignorando los errores al cerrarlo
     */
    public final void closeStore() {
        try {
            // Close errors are swallowed so closing can sit in finally blocks without hiding the
            // original exception.
            recordStore.closeRecordStore();
        } catch (RecordStoreNotOpenException e3) {

        } catch (RecordStoreException e3) {

        }
    }

    /**
     * Obtiene si el RecordStore esta vacio o no
     *
     * @return <blockquote><code>true</code> si el RecordStore esta vacio, en caso contrario devolvera <code>false </code></blockquote>
     */
    public final boolean isEmpty() {
        boolean empty = false;

        // Opening just once loads the id cache as a side effect.
        if (this.recordIds == null)
            try {
                // cargar los indices
                this.openStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } finally {
                this.closeStore();
            }

        if (this.recordIds.length == 0)
            empty = true;
        return empty;
    }

    /**
     * Obtiene un RecordEnumeration usando los RecordFilter y RecordComparator ( o null) especificados.
     *
     * @param filter filtro a usar o <code>null</code> para omitirlo
     * @param comparator el comparator a usar o null para omitirlo
     * @param keepUpdated si es <blockquote><code>true</code></blockquote> se mantendra actualizado el elemento actual que apunta el enumarador,
     *                    en caso contrario no se actualizará
     * @return El Enumarador
     * @throws RecordStoreException si ocurre un error al leer el RecordStore
     */
    public final RecordEnumeration enumerate(RecordFilter filter, RecordComparator comparator, boolean keepUpdated)
            throws RecordStoreException {
        RecordEnumeration e = null;
        try {
            e = this.recordStore.enumerateRecords(filter, comparator, keepUpdated);
        } catch (RecordStoreNotOpenException e2) {
            throw new RecordStoreException(e2.toString());
        }
        return e;
    }

    /**
     * Agrega un nuevo registro al RecordStore
     *
     * @param value El valor a guardar en el registro
     * @return La posicion del registro creado.
     * @throws RecordStoreException
     */
    public final int addRecord(byte[] value) throws RecordStoreException {
        try {
            // Must run while the store is open. The new RMS id is appended to the cache, and its
            // position, not the RMS id, is returned.
            int id = this.recordStore.addRecord(value, 0, value.length);
            // crear el nuevo array de indices
            int[] newArray = new int[this.recordIds.length + 1];
            System.arraycopy(this.recordIds, 0, newArray, 0, this.recordIds.length);
            newArray[newArray.length - 1] = id;
            recordIds = newArray;
        } catch (RecordStoreNotOpenException e) {
            throw new RecordStoreException(e.toString());
        }

        return this.recordIds.length - 1;
    }

    /**
     * Actualiza el valor de un registro
     *
     * @param value el nuevo valor del registro
     * @param id    el Id del registro, es decir, su posicion en el RecordStore
     * @throws RecordStoreException si ocurre un error al actualizar el registro o se ha excedido el numero de registros
     */
    public final void setRecord(byte[] value, int id) throws RecordStoreException {
        // id is a position in the cache, translated here to the real RMS record id.
        if (id < this.recordIds.length && id >= 0) {
            try {
                this.recordStore.setRecord(this.recordIds[id], value, 0, value.length);
            } catch (InvalidRecordIDException e) {
                throw new RecordStoreException(e.toString());
            } catch (RecordStoreNotOpenException e) {
                throw new RecordStoreException(e.toString());
            }
        } else {
            throw new RecordStoreException("El registro que esta tratando de actualizar no existe.");
        }
    }

    /**
     * Lee un registro
     *
     * @param id El id del registro
     * @return byte []
     * @throws RecordStoreException
     */
    public final byte[] getRecord(int id) throws RecordStoreException {
        byte[] data = null;

        // Positions outside the cache raise RecordStoreException rather than reaching RMS.
        if (id < this.recordIds.length && id >= 0)
            try {
                data = this.recordStore.getRecord(this.recordIds[id]);
            } catch (InvalidRecordIDException e2) {
                throw new RecordStoreException(e2.toString());
            } catch (RecordStoreNotOpenException e2) {
                throw new RecordStoreException(e2.toString());
            }
        else {
            throw new RecordStoreException("El registro que esta tratando de leer no existe.");
        }

        return data;
    }

    /**
     * Carga los identificadores de cada registro en el RecordStore.
     *
     * @throws RecordStoreException Si ocurre un error al cargar los datos del RecordStore
     */
    private void loadRecordIds() throws RecordStoreException {
        RecordEnumeration enumerator = null;

        try {
            // enumerar todos los registros
            enumerator = this.enumerate(null, null, false);

            // Without a comparator, RMS enumeration order is undefined, so the position-to-id
            // mapping depends on the platform's order.
            this.recordIds = new int[enumerator.numRecords()];

            // obtener el id de cada registro
            byte position = 0;
            while (enumerator.hasNextElement()) {
                this.recordIds[position] = enumerator.nextRecordId();
                position++;
            }
        } catch (RecordStoreNotOpenException e) {
            throw new RecordStoreException(e.toString());
        }
    }

    /**
     * Obtiene si el identificador es un identificador valido para este RecordStore. El ID solo es valido si existe un registro con ese identificador.
     *
     * @param value ID a verificar
     * @return <code>true</code> si es un ID valido, en caso contrario devolvera <code>false</code>
     */
    public final boolean isValidIndex(int value) {
        boolean isValid = true;

        // Returns false until the ids have been loaded by openStore.
        if (this.recordIds == null || (value >= this.recordIds.length))
            isValid = false;
        else if (value < 0)
            isValid = false;

        return isValid;
    }
}
