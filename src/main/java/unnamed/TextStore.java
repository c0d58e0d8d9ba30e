package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 
 * Storage of typed text records.
 * 
 */

public final class TextStore {

	/**
	 * The class instance
	 */
	private static TextStore instance;
	/**
	 * Column types passed when opening the record store
	 */
	public static final byte[] schema = { 1, 0 };

	/**
	 * Constructor
	 */
	private TextStore() {

	}

	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return The instance.
	 */
	public static TextStore getInstance() {
		if (instance == null)
			instance = new TextStore();
		return instance;
	}

	/**
	 * Gets all the records
	 * 
	 * @return Array of arrays containing all the records in the store
	 */
	private Object[][] loadRecords()
	{
		Object[][] records = null;
		Object[][] res = null;

		try {

			// Returns null when the store cannot be opened or read.
			records = SerializedRecordStore.open(schema, (byte) 0, "textos")
					.readAll();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		if (records != null) {
			// Rows are [type, text, position]. The position is what getRecord, updateRecord and
			// deleteRecord treat as the id.
			res = new Object[records.length][3];

			for (short k = 0; k < records.length; k++) {
				res[k][0] = records[k][0];
				res[k][1] = records[k][1];
				res[k][2] = new Short(k);
			}
		}

		return res;
	}

	/**
	 * Adds a text with a type
	 * @param text
	 * @param type
	 */
	public final void addText(String text, byte type)
	{
		Object[] record = new Object[2];
		record[0] = new Byte(type);
		// Record layout is [Byte type, String text]. The position column is added only when
		// loading.
		record[1] = new String(text);
		saveRecord(record);
	}

	/**
	 * Appends a record to the store
	 * @param record
	 */
	private void saveRecord(Object[] record) {
		try {
			SerializedRecordStore.open(schema, (byte) 0, "textos").appendRecord(
					record);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
		
			e.printStackTrace();
		}
	
	}
	

	/**
	 * Finds all texts with a determinated type
	 * @param type
	 * @return the matching records, or null if there are none
	 */

	public final Object[][] findByType( byte type) {
		Object[][] records = null;
		Object[][] result = null;
		
		records = loadRecords();
		

	 if (records != null) {
			int match = 0;
			for (short k = 0; k < records.length; k++) {
			
				match = ((Byte)records[k][0]).byteValue();

				// Returns null when nothing matches. Each match grows the result by one row.
				if (match == type)
				{
					if(result==null)
						{
							result=new Object[1][3];
							result[0]= records[k];
						}
					else
					{
						Object[][] temp=new Object[result.length+1][3];
						
						for (short i=0;i<result.length;i++)
							System.arraycopy(result[i], 0, temp[i], 0, 3);
						temp[temp.length-1]=records[k];
						result=temp;
					}
				}
					
			}

		}

		return result;

	}

	/**
	 * Gets the texts with a determinated type
	 * @param type
	 * @return the texts, or null if there are none
	 */
	public final String[] getTextsByType(byte type)
	{
		Object[][] records = null;
		records = findByType(type);

		if (records != null) {
			String[] res = new String[records.length];

			for (short k = 0; k < records.length; k++) {
				
				res[k]=records[k][1].toString();

			}
			return res;
		}
		return null;

	}
	

	

	/**
	 * Gets the record at the specified record id
	 * 
	 * @param id
	 *            The record id.
	 * @return The record, or null if there is no such record.
	 */
	public final Object[] getRecord(short id) {
		Object[][] records = null;
		records = loadRecords();
		// id is a position in the loaded list, not a key kept in the store.
		if (records != null && id<=records.length-1 &&id>=0) {
			return records[id];
		}
		return null;
	}

	/**
	 * Deletes all records of store
	 *  
	 */
	public final void clearAll(){
		try {
			
			SerializedRecordStore.open(schema, (byte) 0, "textos").clearRecords();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Deletes an especific record in store
	 * 
	 * @param id
	 *            The record id.
	 * 
	 */

	public final void deleteRecord(short id)
	{
		try {
			SerializedRecordStore.open(schema, (byte) 0, "textos")
					.deleteRecord(id);
		} catch (RecordStoreNotFoundException e) {e.printStackTrace();
		} catch (InvalidRecordIDException e) {		e.printStackTrace();
		} catch (RecordStoreException e) {e.printStackTrace();}
	}
	

	/**
	 * Delete all occurrence of a text by type,
	 * @param type The type of the text
	 */
	 public final void deleteByType (short type )
	 {
	
		Object[][] records =null;
		records = loadRecords();

		if (records != null) {

			for (int k = 0; k < records.length; k++) {

				if( ((Byte)records[k][0]).byteValue()==type)
				{
					// The position from loadRecords is passed as the record id.
					deleteRecord(((Short)records[k][2]).shortValue());
					
					// Positions shift after a deletion, so the list is reloaded. Stepping k back
					// by 2 lets the loop increment resume one position earlier, e.g. from 5 to 4.
					records = loadRecords();
					if(records==null)
						break;
					if(k>=2)
						k-=2;
					else k=-1;
				}

			}}

		}

	/**
	 * Update an especific record in store
	 * @param record
	 * 
	 */
	
	public final void updateRecord(Object[] record)
	{
		Object[] temp;
		// Only the first two elements are written, so the position never becomes part of the
		// stored record.
		short recordId = ((Short)record[2]).shortValue();

		try {
			temp = new Object[2];
			temp[0]=record[0];
			temp[1]=record[1];
			
			SerializedRecordStore.open(schema, (byte) 0, "textos")
					.writeRecord(recordId, temp);
		} catch (RecordStoreNotFoundException e) {e.printStackTrace();
		} catch (InvalidRecordIDException e) {e.printStackTrace();
		} catch (RecordStoreException e) {e.printStackTrace();
		}
	
	}
}
