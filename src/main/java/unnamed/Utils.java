package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Utils 
{
	
	/***
	 * Retorna true si el recordStore indicado existe, false si no.
	 * @param recordStoreName
	 * @return
	 */
	public static boolean recordStoreExists(String recordStoreName) {
		String[] records = null;
		boolean returnValue = false;
		if ((records = RecordStore.listRecordStores()) != null) {
			for (byte i = 0; !returnValue && i < records.length; i++) {
				if (recordStoreName.equals(records[i])) {
					returnValue = true;
				}
			}
		}
		return returnValue;
	}
		
	/***
	 * Escribe el valor decimal (i.e. el valor real del decimal, no su equivalente string)
	 * del valor largo especificado en la posicion indicada del array.
	 * @param dest
	 * @param position
	 * @param value
	 */
	public static void writeLong(
			byte[] dest,
			short position,
			long value)
	{
		dest[position] = (byte) (value >>> 56 & 0X00FF);
		dest[position+1] = (byte) (value >>> 48 & 0X00FF);
		dest[position+2] = (byte) (value >>> 40 & 0X00FF);
		dest[position+3] = (byte) (value >>> 32 & 0X00FF);
		dest[position+4] = (byte) (value >>> 24 & 0X00FF);
		dest[position+5] = (byte) (value >>> 16 & 0X00FF);
		dest[position+6] = (byte) (value >>> 8 & 0X00FF);
		dest[position+7] = (byte) (value & 0X00FF);
	}
	
	/***
	 * Retorna un long desde 8 bytes del vector en la posición especificada.
	 * @param source
	 * @param position
	 * @return
	 */
	public static long readLong(
			byte[] source,
			short position)
	{
	    // Only the first byte is left unmasked, so its sign carries into the result. The other
	    // bytes are masked to 0..255 to stop sign extension.
	    return (((long) source[position] << 56)
		+ ((long) (source[position+1] & 0XFF) << 48)
		+ ((long) (source[position+2] & 0XFF) << 40)
		+ ((long) (source[position+3] & 0XFF) << 32)
		+ ((long) (source[position+4] & 0XFF) << 24)
		+ ((source[position+5] & 0XFF) << 16)
		+ ((source[position+6] & 0XFF) << 8)
		+ (source[position+7] & 0XFF));
	}
	
	/***
	 * Retorna el integer codificado en 4 bytes desde 
	 * el array source, empezando en la posicion indicada.
	 * No hay chequeo de límites. 
	 * @param source
	 * @param position
	 * @return
	 */
	public static int readInt(
			byte[] source,
			short position) 
	{
		return ((source[position] << 24) + 
				((source[position + 1] & 0XFF) << 16) + 
				((source[position + 2] & 0XFF) << 8) + 
				(source[position + 3] & 0XFF));
	}
	
	/***
	 * Escribe el valor decimal (i.e. el valor real del decimal, no su equivalente string)
	 * del valor del integer especificado en la posicion indicada del array.
	 * @param dest
	 * @param position
	 * @param value
	 */
	public static void writeInt(
			byte[] dest,
			short position,
			int value)
	{
		dest[position] = (byte) (value >>> 24 & 0X00FF);
		dest[position+1] = (byte) (value >>> 16 & 0X00FF);
		dest[position+2] = (byte) (value >>> 8 & 0X00FF);
		dest[position+3] = (byte) (value & 0X00FF);
	}
	
	/***
	 * Convierte de numero a fecha y hora. Esperar formato
	 * (dos dígitos por campo):
	 * anio - 2020 (2020 a 2041)
	 * mes 
	 * dia
	 * hora
	 * min
	 * @param date
	 * @return
	 */
	public static Date decodeDate(
			int date)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, date % 100);
		date /= 100;
		cal.set(Calendar.HOUR_OF_DAY, date % 100);
		date /= 100;
		cal.set(Calendar.DAY_OF_MONTH, date % 100);
		date /= 100;
		cal.set(Calendar.MONTH, date % 100);
		date /= 100;
		cal.set(Calendar.YEAR, 2020 + date % 100);
		return cal.getTime();
	}
	
	/***
	 * Convierte de fecha y hora a numero. Genera el siguiente numero
	 * (dos dígitos por campo):
	 * anio - 2020 (2020 a 2041, para que el numero quepa en un int)
	 * mes 
	 * dia
	 * hora
	 * min
	 * @param date
	 * @return
	 */
	public static int encodeDate(
			Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR),
		month = cal.get(Calendar.MONTH),
		day = cal.get(Calendar.DAY_OF_MONTH),
		hours = cal.get(Calendar.HOUR_OF_DAY),
		mins = cal.get(Calendar.MINUTE);

		StringBuffer sb = new StringBuffer();
		// The year is not zero-padded, so it takes the leading digits. The later fields are padded
		// to two digits each so the groups line up for decodeDate.
		sb.append(String.valueOf(year - 2020));
		sb.append(month < 10 ? "0"+String.valueOf(month) : String.valueOf(month));
		sb.append(day < 10 ? "0"+String.valueOf(day) : String.valueOf(day));
		sb.append(hours < 10 ? "0"+String.valueOf(hours) : String.valueOf(hours));
		sb.append(mins < 10 ? "0"+String.valueOf(mins) : String.valueOf(mins));
		return Integer.parseInt(sb.toString());
	}

	/***
	 * Carga una imagen desde los recursos de la aplicación.
	 * @param url
	 * @return
	 */
	public static Image loadImage(String url) {
		Image image = null;
		try {
			image = Image.createImage(url);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return image;
	}
}
