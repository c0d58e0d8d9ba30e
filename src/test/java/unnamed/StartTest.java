/*
 * Starts the program through Phone, then checks that it lands on a screen titled Reminders, that
 * Phone.command finds something for each listed key, and that a configuracion record store exists
 * afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

public class StartTest {

	@Test
	public void startGoesPastTheSplashToTheReminderListWithItsCommands() throws Exception {
		Phone.start();
		assertEquals("Reminders", Phone.current().getTitle());
		String[] keys = { "crearRecordatorio", "eliminarTodoRecordatorios", "listarCategorias",
				"configuracion", "ayuda", "acercaDe", "salir", "registrar" };
		for (int i = 0; i < keys.length; i++) {
			assertTrue(keys[i], Phone.command(keys[i]) != null);
		}
		assertTrue(Utils.recordStoreExists("configuracion"));
	}
}
