/*
 * Checks that pressing the salir command ends the MIDlet, with the host kept alive so the test JVM
 * survives.
 */
package unnamed;

import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		Phone.start();
		Phone.keepHostOnQuit();
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.press("salir");
		Phone.waitFor(Phone::quit);
	}
}
