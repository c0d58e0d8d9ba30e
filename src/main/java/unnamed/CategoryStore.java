package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/***
 * Manejador de persistencia para las categorías (creación, borrado, lectura, etc.)
 */
public final class CategoryStore 
{
	private static CategoryStore instance;
	
	private static final byte[] schema = new byte[]{1, 0};
	
	private CategoryStore() {}
	
	/***
	 * Implementa el patrón singleton.
<b>		 <br><b>Precondiciones:</b>ninguna.
	 * <br><b>Postcondiciones:</b> se retorna una instancia de CategoryStore.
	 * <br><b>Excepciones:</b> ninguna.
	 * @return
	 */
	public static CategoryStore getInstance() {
		if (instance == null)
			instance = new CategoryStore();
		return instance;
	}
	
	/***
	 * Carga los datos de las categorías y retorna un array de arrays de object donde cada array interno
	 * tiene los 2 campos básicos para trabajar en esta clase (ID y nombre) pero además, un dato extra,
	 * el índice o posición dentro del recordstore, el recordstore es solo para lectura
	 * o escritura y el ID solo para uso de los demás clientes de reminders store.
	 * No tiene ningún efecto sobre el almacenamiento en RMS. 
	 * @return
	 */
	private Object[][] loadRows() {
		Object[][] content = null, rows = null;
		try {
			SerializedRecordStore srs = 
				SerializedRecordStore.open(schema, (byte) 0, "categorias");
			content = srs.readAll();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		if (content != null) {
			rows = new Object[content.length][3];	//3 porque es lo mismo pero incluye posicion
			for (byte i = 0; i < content.length; i++) {
				rows[i][0] = content[i][0];
				rows[i][1] = content[i][1];
				rows[i][2] = new Byte(i);
			}
		}
		//category[número-posición][idItem]
		return rows;
	}
	
	/***
	 * Agrega la categoría con el nombre indicado.
	 * @param catName
	 */
	public final void addCategory(final String catName) {
		Object[][] rows = loadRows();
		Object[] newCatRow = new Object[2];
		if (rows != null) {
			// The new ID is the last row's ID plus one, not the largest ID, and the byte cast
			// wraps 127 to -128. An empty store starts at 0.
			byte newId = (byte) (((Byte) rows[rows.length - 1][0]).byteValue() + 1);
			newCatRow[0] = new Byte(newId);
			newCatRow[1] = new String(catName);
		} else {
			newCatRow[0] = new Byte((byte) 0);
			newCatRow[1] = new String(catName);
		}
		saveRow(newCatRow);
	}
	
	/***
	 * Guarda la fila nueva de categorías agregándola al vector actual.
<b>		 <br><b>Precondiciones:</b>ninguna.
	 * <br><b>Postcondiciones:</b> se agregó la categoría.
	 * <br><b>Excepciones:</b> ninguna.

	 * @param newCatRow
	 */
	private void saveRow(Object[] newCatRow) {
		try {
			SerializedRecordStore srs = 
				SerializedRecordStore.open(schema, (byte) 0, "categorias");
			srs.appendRecord(newCatRow);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * Retorna la categoría almacenada en la posición indicada.
<b>		 <br><b>Precondiciones:</b>ninguna.
	 * <br><b>Postcondiciones:</b> se retornó la categoría de la posición indicada o null.
	 * <br><b>Excepciones:</b> ninguna.

	 * @param index
	 * @return
	 */
	public final Object[] getRow(short index) {
		Object[][] rows = loadRows();
		// Positions outside 0..count-1 give null.
		if (rows != null && index <= rows.length - 1 && index >= 0)
			return rows[index];
		return null;
	}
	
	/***
	 * Elimina el contenido de las categorías, los textos y los recordatorios,
	 * y cancela las alarmas.
	 * 
<b>		 <br><b>Precondiciones:</b>ninguna.
	 * <br><b>Postcondiciones:</b> se eliminaron todos los datos de las categorías, recordatorios y textos
	 * en la memoria persistente.
	 * <br><b>Excepciones:</b> ninguna.
	 */
	public final void clear() {
		try {
			SerializedRecordStore srs = SerializedRecordStore.open(schema, (byte) 0, "categorias");
			srs.clearRecords();

			TextStore ts = TextStore.getInstance();
			ts.clearAll();
			
			ReminderStore rs = ReminderStore.getInstance();
			rs.deleteAll();
			
			ReminderAlarm da = ReminderAlarm.getInstance();
			da.cancelAll();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/***
	 * Elimina la categoría almacenada en la posición indicada.
	 * También elimina todos los spots y notas asociados
	 * a la categoría eliminada.
<b>		 <br><b>Precondiciones:</b>ninguna.
	 * <br><b>Postcondiciones:</b> la categoría fue eliminada si la posición era válida.
	 * <br><b>Excepciones:</b> ninguna.
	 * @param index
	 */
	public final void removeCategory(short index) {
		Object[] row = getRow(index);
		if (row != null) {
			// The ID is read before the record is deleted, because texts and reminders are deleted
			// by that ID as their type. Those deletions still run when the record delete fails.
			short type = ((Byte) row[0]).byteValue();
			try {
				SerializedRecordStore srs = 
					SerializedRecordStore.open(schema, (byte) 0, "categorias");
				srs.deleteRecord(index);
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			TextStore.getInstance().deleteByType(type);
			ReminderStore.getInstance().deleteByType(type);
		}
	} 
	
	/***
	 * Retorna la cantidad de elementos almacenados.
<b>		 <br><b>Precondiciones:</b>ninguna.
	 * <br><b>Postcondiciones:</b> se retornó la cantidad de datos.
	 * <br><b>Excepciones:</b> ninguna.

	 * @return
	 */
	public final byte count() {
		Object[][] rows = loadRows();
		// An unreadable or empty store counts as 0.
		if (rows == null)
			return 0;
		return (byte) rows.length;
	}
	
	/***
	 * Actualiza los datos de la categoría.
<b>		 <br><b>Precondiciones:</b>row corresponde a un elemento almacenado (viene de una búsqueda).
	 * <br><b>Postcondiciones:</b> se actualizó la información del elemento.
	 * <br><b>Excepciones:</b> ninguna.

	 * @param row
	 */
	public final void updateRow(Object[] row) {
		// The position comes from loadRows, so the row must come from getRow or getRows and the
		// store must not have changed since. Only ID and name are written back.
		short index = ((Byte) row[2]).byteValue();
		try {
			SerializedRecordStore srs = 
				SerializedRecordStore.open(schema, (byte) 0, "categorias");
			Object[] data = new Object[2];
			data[0] = row[0];
			data[1] = row[1];
			srs.writeRecord(index, data);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * Retorna la lista de nombres de categorías en un vector. Esta información es para poder mostrar al usuario
	 * los nombres de las categorías en un choice group o choice field o popup.
<b>		 <br><b>Precondiciones:</b>ninguna.
	 * <br><b>Postcondiciones:</b> se retornó el vector con los nombres.
	 * <br><b>Excepciones:</b> ninguna.

	 * @return
	 */
	public final String[] getNames() {
		String[] names = null;
		Object[][] rows = loadRows();
		// Returns null when nothing could be read.
		if (rows != null) {
			names = new String[rows.length];
			for (byte i = 0; i < rows.length; i++)
				if (rows[i] != null)
					names[i] = rows[i][1].toString();
		}
		return names;
	}
	
	/***
	 * Retorna el índice al que corresponde el ID indicado, o -1 si ninguna
	 * categoría tiene ese ID.
<b>		 <br><b>Precondiciones:</b>hay categorías almacenadas.
	 * <br><b>Postcondiciones:</b> ninguna.
	 * @param id
	 * @return
	 */
	public final byte indexOf(Object id) {
		byte type = ((Byte) id).byteValue();
		// loadRows may return null, so calling this with no categories stored throws
		// NullPointerException.
		Object[][] rows = loadRows();
		for (byte i = 0; i < rows.length; i++) {
			if (((Byte) rows[i][0]).byteValue() == type)
				return i;
		}
		return -1;
	}
	
	/***
	 * Retorna una copia de la lista de todas las filas de categorías.
<b>		 <br><b>Precondiciones:</b>ninguna.
	 * <br><b>Postcondiciones:</b> se retornó una copia de las categorías o null.
	 * <br><b>Excepciones:</b> ninguna.

	 * @return
	 */
	public final Object[][] getRows() {
		return loadRows();
	}
}
