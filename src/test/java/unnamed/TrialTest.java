/*
 * Starts the program once for the class, then back-dates the stored licence record and shows a new
 * splash. It then checks that the licence form appears, that a wrong number brings up an alert
 * while Settings.mode stays 1, and that confirming that alert ends in Phone.quit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Phone;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import co.com.peldato.me.reminder.SMSReminder;

public class TrialTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		Phone.start();
		Phone.keepHostOnQuit();
	}

	@Test
	public void afterTheTrialTheSplashLeadsToTheLicenceFormWhichRefusesAWrongNumberAndQuits()
			throws Exception {
		RecordStore store = RecordStore.openRecordStore("licencia", false);
		int id = store.enumerateRecords(null, null, false).nextRecordId();
		byte[] licence = store.getRecord(id);
		// Writes a time 16 days back (16 × 86,400,000 ms) at offset 0 of the first licence record,
		// so the splash meets an old licence time.
		Utils.writeLong(licence, (short) 0, System.currentTimeMillis() - 16 * 86400000L);
		store.setRecord(id, licence, 0, licence.length);
		store.closeRecordStore();
		new SplashCanvas(SMSReminder.instancia, Display.getDisplay(SMSReminder.instancia),
				Phone.current(), null, "").show();
		Phone.waitFor(() -> Phone.current() instanceof LicenseForm);
		LicenseStore.getInstance().loadLicense();
		assertEquals(1, Settings.mode);
		Phone.type("License number", "123456789");
		Phone.press("Ok");
		assertTrue(Phone.current() instanceof Alert);
		LicenseStore.getInstance().loadLicense();
		assertEquals(1, Settings.mode);
		Phone.press("Ok");
		Phone.waitFor(Phone::quit);
	}
}
