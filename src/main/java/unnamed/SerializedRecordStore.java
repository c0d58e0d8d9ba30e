package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Keeps a whole table as one RMS record, found at position recordIndex of the wrapper. Layout: one
 * count byte, one big-endian short start offset per row, then the rows' bytes back to back.
 */
public final class SerializedRecordStore extends RecordStoreWrapper {
    /**
     * Tipos de columna del esquema
     */
    public static final byte TYPE_STRING = 0;
    public static final byte TYPE_BYTE = 1;
    public static final byte TYPE_BOOLEAN = 2;
    public static final byte TYPE_SHORT = 3;
    public static final byte TYPE_CHAR = 4;
    public static final byte TYPE_INT = 5;
    public static final byte TYPE_LONG = 6;

    /**
     * The instance and store name last opened. Each instance keeps the schema and position of its
     * own table, so a holder keeps them while another thread opens another table.
     */
    private static SerializedRecordStore instance;
    private short recordIndex;
    private static String lastStoreName;
    private byte[] columnTypes;

    /**
     * Constructor de la clase. Crea (si es necesario) el registro vacio
     * que agrupa todos los datos. Utilizar el metodo open.
     */
    private SerializedRecordStore(short rsHandle)
            throws RecordStoreNotFoundException,
            InvalidRecordIDException,
            RecordStoreException {
        // The store name is taken from the static field, which open sets before calling this
        // constructor.
        super(lastStoreName, true);
        recordIndex = rsHandle;
        try {
            this.openStore();
            // revisar si existe el registro de indices
            if (!this.isValidIndex(recordIndex)) {
				// crear registro vacio de indices
                byte[] empty = {-1};
                // A single byte is the empty marker, since splitRecords treats any blob of one
                // byte or less as holding no rows.
                this.addRecord(empty);
            }
        } finally {
            // openStore caches the record ids for this instance, so later opens reuse them.
            this.closeStore();
        }
    }

    public static synchronized SerializedRecordStore open(byte[] schema, byte rsHandle, String name)
            throws InvalidRecordIDException,
            RecordStoreNotFoundException,
            RecordStoreException {
        // solo se crea una nueva instancia si cambia el nombre del RecordStore, or if the handle's
        // record does not exist yet, so that the constructor creates it
        if (lastStoreName == null || !lastStoreName.equals(name) || !instance.isValidIndex(rsHandle)) {
            lastStoreName = name;
            instance = new SerializedRecordStore(rsHandle);
        }
        // These are replaced even when the instance is reused, so every caller must pass its own
        // schema and handle.
        instance.columnTypes = schema;
        instance.recordIndex = rsHandle;
        return instance;
    }

    /**
     * Guarda un nuevo registro en el RecordStore.
     *
     * @param args arreglo de Objetos con los datos a guardar
     * @return El id del registro insertado
     * @throws RecordStoreException
     */
    public byte appendRecord(Object[] args) throws RecordStoreException {
        byte[][] records;
        try {
            // serializar el nuevo registro
            byte[] data = serialize(args);

			// agregar el nuevo registro al registro de indices		
            this.openStore();
            // This is a read-modify-write of the whole blob. Every append rewrites all rows.
            byte[] sources = this.getRecord(recordIndex);
            byte[][] oldData = splitRecords(sources);
            if (oldData != null) {
                records = new byte[oldData.length + 1][];
                for (short i = 0; i < oldData.length; i++) {
                    records[i] = oldData[i];
                }
            } else {
                // With no existing rows, a one-slot array is created and filled below.
                records = new byte[1][0];
            }
            records[records.length - 1] = data;
            sources = joinRecords(records);

            // guardar el registro de indices
            this.setRecord(sources, recordIndex);
        } catch (IOException e) {
            // IOException is wrapped so callers handle a single checked type.
            throw new RecordStoreException(e.toString());
        } finally {
            this.closeStore();
        }
        // The new row's position is narrowed to a byte.
        return (byte) (records.length - 1);
    }

    /**
     * Lee un registro del RecordStore.
     *
     * @param id El id del registro a leer
     * @return Un arreglo con los datos segun el esquema indicado en open
     * @throws RecordStoreException si ocurre un error al leer el registro
     */
    public Object[] readRecord(short id) throws RecordStoreException {
        byte[] record;
        Object[] data = null;

        try {
            this.openStore();
            // leer el indice de datos
            byte[] indexes = this.getRecord(recordIndex);
            // When the store is empty, splitRecords returns null and the lookup below throws an
            // unchecked exception.
            byte[][] index = splitRecords(indexes);
            // leer el registro y deserializarlo
            record = index[id];
            data = deserialize(record);
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        } finally {
            this.closeStore();
        }
        return data;
    }

    public void deleteRecord(short id) throws RecordStoreException {
        try {
            this.openStore();
            // leer el indice de registros
            byte[] indexes = this.getRecord(recordIndex);
            byte[][] index = splitRecords(indexes);
            // borrar el registro
            index[id] = null;
            // guardar el indice de registros
            indexes = joinRecords(index);
            this.setRecord(indexes, recordIndex);
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        } finally {
            this.closeStore();
        }
    }

    /**
     * Borra todos los registros guardados en el registro de indices
     *
     * @throws RecordStoreException si ocurre un error al borrar un registro
     */
    public void clearRecords() throws RecordStoreException {
        try {
            this.openStore();
            // The packed record is overwritten instead of deleted, so position recordIndex stays
            // valid for later appends.
            byte[] empty = {-1};
            this.setRecord(empty, recordIndex);
        } finally {
            this.closeStore();
        }
    }


    /**
     * Sobreescribe los datos de un registro, utilizar solo si sabe lo que hace.
     *
     * @param id   Identificador del recordatorio a sobreescribir
     * @param args Objeto con los datos de recordatorio a guardar
     * @throws RecordStoreException si ocurre un error al acceder al RecordStore.
     */
    public void writeRecord(short id, Object[] args) throws RecordStoreException {
        try {
            this.openStore();
            // leer el indice de datos
            byte[] indexes = this.getRecord(recordIndex);
            byte[][] index = splitRecords(indexes);
            // serializar el Object[] y guardarlo			
            index[id] = serialize(args);
            // guardar el indice de registros
            indexes = joinRecords(index);
            this.setRecord(indexes, recordIndex);
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        } finally {
            this.closeStore();
        }
    }


    /**
     * Lee todos los registros del RecordStore.
     *
     * @return Un arreglo de registros o <code>null</code> si el RecordStore
     * esta vacio ( no contiene registro).
     * @throws RecordStoreException
     */
    public Object[][] readAll() throws RecordStoreException {
        Object[][] array = null;
        byte[] record;
        byte[][] index;

        try {
            this.openStore();
            // leer el indice de datos
            byte[] indexes = this.getRecord(recordIndex);
            // Null from splitRecords makes readAll return null for an empty table.
            index = splitRecords(indexes);

            // leer los registros
            if (index != null) {
                array = new Object[index.length][];
                for (int i = 0; i < index.length; i++) {
                    record = index[i];
                    array[i] = deserialize(record);
                }
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        } finally {
            this.closeStore();
        }
        return array;
    }

    /**
     * Implementación propia de deserialización de objetos.
     *
     * @param data Los datos del registro
     * @return Un arreglo de objetos con el contenido del registro
     * @throws java.io.IOException
     */
    private Object[] deserialize(byte[] data) throws IOException {
        // Reads exactly one value per schema column. Extra trailing bytes are ignored; too few
        // bytes raise EOFException.
        Object[] datos = new Object[columnTypes.length];
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            for (short i = 0; i < columnTypes.length; i++) {
                // An unknown type code leaves null in that column and consumes no bytes.
                switch (columnTypes[i]) {
                    case TYPE_BYTE:
                        datos[i] = new Byte(dis.readByte());
                        break;

                    case TYPE_CHAR:
                        datos[i] = new Character(dis.readChar());
                        break;

                    case TYPE_BOOLEAN:
                        datos[i] = new Boolean(dis.readBoolean());
                        break;

                    case TYPE_SHORT:
                        datos[i] = new Short(dis.readShort());
                        break;

                    case TYPE_INT:
                        datos[i] = new Integer(dis.readInt());
                        break;

                    case TYPE_LONG:
                        datos[i] = new Long(dis.readLong());
                        break;

                    case TYPE_STRING:
                        datos[i] = dis.readUTF();
                        break;
                }
            }
        } finally {
            // Both streams wrap an in-memory array, so closing them only releases the wrappers.
            dis.close ();
	    	bais.close();
        }

        return datos;
    }

    /**
     * Implementación propia de serialización de objetos. Lanza <code>IllegalArgumentException</code>
     * si el <br/>
     * arreglo de objetos difiere del vector columnTypes asignado en open.
     *
     * @param args Arreglo de Objetos a guardar
     * @return Un arreglo de <code>byte</code>[] con los datos serializados
     * @throws java.io.IOException
     */
    private byte[] serialize(Object[] args) throws IOException {
        // The length check runs before any bytes are written, so a bad row never reaches the
        // store.
        if (args == null || args.length != columnTypes.length)
            throw new IllegalArgumentException("El numero de elementos a almacenar debe ser el "
                    + "mismo numero de la estructura");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            // A type mismatch in any column throws IllegalArgumentException before anything is
            // stored.
            for (byte i = 0; i < args.length; i++)
                switch (columnTypes[i]) {
                    case TYPE_BYTE:
                        if (!(args[i] instanceof Byte))
                            throw new IllegalArgumentException("El dato " + i + " debe ser un Byte");
                        Byte b = (Byte) args[i];
                        dos.writeByte(b.byteValue());
                        break;

                    case TYPE_CHAR:
                        if (!(args[i] instanceof Character))
                            throw new IllegalArgumentException("El dato " + i + " debe ser un Character");
                        Character c = (Character) args[i];
                        dos.writeChar(c.charValue());
                        break;

                    case TYPE_BOOLEAN:
                        if (!(args[i] instanceof Boolean))
                            throw new IllegalArgumentException("El dato " + i + " debe ser un Boolean");
                        Boolean boo = (Boolean) args[i];
                        dos.writeBoolean(boo.booleanValue());
                        break;

                    case TYPE_SHORT:
                        if (!(args[i] instanceof Short))
                            throw new IllegalArgumentException("El dato " + i + " debe ser un Short");
                        Short s0 = (Short) args[i];
                        dos.writeShort(s0.shortValue());
                        break;

                    case TYPE_INT:
                        if (!(args[i] instanceof Integer))
                            throw new IllegalArgumentException("El dato " + i + " debe ser un Integer");
                        Integer i1 = (Integer) args[i];
                        dos.writeInt(i1.intValue());
                        break;

                    case TYPE_LONG:
                        if (!(args[i] instanceof Long))
                            throw new IllegalArgumentException("El dato " + i + " debe ser un Long");
                        Long lo = (Long) args[i];
                        dos.writeLong(lo.longValue());
                        break;

                    case TYPE_STRING:
                        if (!(args[i] instanceof String))
                            throw new IllegalArgumentException("El dato " + i + " debe ser un String");
                        String s = (String) args[i];
                        dos.writeUTF(s);
                        break;
                }
        } finally {
            baos.close();
            dos.close();
        }
        // ByteArrayOutputStream keeps its contents after close, so toByteArray still returns every
        // written byte.
        return baos.toByteArray();
    }

    /**
     * Separa los registros grupalmente almacenados, utilizar el metodo joinRecords para revertir el proceso
     *
     * @param sources byte[] a separar en registros individuales
     * @return un array con los registros separados
     * @throws java.io.IOException
     */
    private static byte[][] splitRecords(byte[] sources) throws IOException {
        byte[][] result = null;

        // A blob of one byte or less, such as the {-1} marker or the {0} written for an all-null
        // array, means no rows and yields null.
        if (sources.length > 1) {
            // obtener el numero de items; the count byte is unsigned, so it holds up to 255 rows
            short items = (short) (sources[0] & 0xFF);
            short[] itemsStart = new short[items];
            short[] itemsSize = new short[items];
            result = new byte[itemsStart.length][0];

            // preparar el ByteArrayInputStream
            final ByteArrayInputStream bais = new ByteArrayInputStream(sources);
            DataInputStream dis = new DataInputStream(bais);

            // leer la posicion de cada item
            dis.skip(1);
            for (short i = 0; i < itemsStart.length; i++)
                itemsStart[i] = dis.readShort();

			// calcular el tamaño de cada item
            for (short i = 0; i < itemsStart.length - 1; i++)
                itemsSize[i] = (short) (itemsStart[i + 1] - itemsStart[i]);

			// calcular el ultimo item
            itemsSize[itemsSize.length - 1] = (short) (sources.length - itemsStart[itemsStart.length - 1]);

			// leer los items
            for (short i = 0; i < itemsStart.length; i++) {
                byte[] item = new byte[itemsSize[i]];
                System.arraycopy(sources, itemsStart[i], item, 0, itemsSize[i]);
                result[i] = item;
            }
        }

        return result;
    }

    /**
     * Inserta un conjunto de registros en un byte[] el cual se guardara en el RecordStore
     * @param records Un arreglo con los registros a unir
     * @return byte[] un registro con los registros serializados
     * @throws IOException
     */
    private static byte[] joinRecords(byte[][] records) throws IOException {
        // Null entries are left out entirely. The total is 1 + 2 * rows + the sum of row lengths,
        // and it must fit in a short because offsets and length are shorts.
        byte[] data = null;
        short length = 0;
        short items = 0;

        // contar los items que no son nulos
        for (short i = 0; i < records.length; i++)
            if (records[i] != null) {
                // actualizar la longitud de la matriz
                length += 2;
                length += records[i].length;
                items++;
            }

        // crear los items a guardar
        data = new byte[(short) (length + 1)];
        // The first row starts right after the count byte and the offset table. With 2 rows it
        // starts at 5.
        short pos = (short) (1 + (2 * items));
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        DataOutputStream information = new DataOutputStream(array);
        byte count = 0;

        for (short i = 0; i < records.length; i++)
            if (records[i] != null) {
                count++;
                // agregar el inicio al array
                information.writeShort(pos);
                System.arraycopy(records[i], 0, data, pos, records[i].length);
                pos += records[i].length;
            }

        // preparar el array a guardar/retornar
        data[0] = count;
        // The offset table goes directly after the count byte; the row bytes were already placed
        // at their offsets.
        System.arraycopy(array.toByteArray(), 0, data, 1, array.toByteArray().length);

        return data;
    }
}
