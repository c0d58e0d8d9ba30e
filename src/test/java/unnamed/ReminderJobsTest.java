/*
 * Runs the reminder workflows end to end: creating through the three reminder screens, refusing
 * bad input, viewing, editing, deleting, ringing and snoozing, plus the date arithmetic of
 * repeating schedules. Before the program starts, System.out is copied into a buffer so a sent SMS
 * can be checked. The push registry is also replaced by a proxy that records every alarm time
 * handed to it. Each test begins with one category, Work, that holds the text Call me, and with no
 * pending alerts. Clock-based tests use whole minutes from now, while schedule tests use fixed
 * times from 2030 on and ring them directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.PushRegistry;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.io.PushRegistryDelegate;

public class ReminderJobsTest {

	/**
	 * Holds a copy of everything printed; a sent SMS shows up here as a printed line.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/** The times handed to the host's push registry, which has no alarms of its own. */
	private static final Vector pushAlarms = new Vector();

	@BeforeClass
	public static void startProgram() throws Exception {
		final PrintStream out = System.out;
		// Only write(byte[], int, int) is overridden. The super call keeps the console output, and
		// the copy goes to printed.
		System.setOut(new PrintStream(out) {
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				printed.write(b, off, len);
			}
		});
		// impl is a private static field, so it is set with a null target. Every call on the proxy
		// records its second argument, which is the alarm time for registerAlarm, and returns 0.
		Field registry = PushRegistry.class.getDeclaredField("impl");
		registry.setAccessible(true);
		registry.set(null, Proxy.newProxyInstance(PushRegistryDelegate.class.getClassLoader(),
				new Class[] { PushRegistryDelegate.class }, (proxy, method, args) -> {
					pushAlarms.addElement(args[1]);
					return Long.valueOf(0);
				}));
		Phone.start();
	}

	@Before
	public void oneCategoryWithOneText() {
		CategoryStore.getInstance().clear();
		// Alerts left from an earlier test are drained one by one, so a ring in one test does not
		// reach the next.
		while (!AlertController.getInstance().isEmpty()) {
			AlertController.getInstance().clearFirstAlert();
		}
		CategoryStore.getInstance().addCategory("Work");
		TextStore.getInstance().addText("Call me", (byte) 0);
		// Reloading makes the home list match the stores just filled.
		AppNavigator.getInstance().refreshList();
	}

	static Calendar minutesAhead(int minutes) throws InterruptedException {
		Calendar time = Calendar.getInstance();
		// Near the end of a minute it first waits five seconds, so the minute about to be typed is
		// not already running out before the save. For example, at 10:00:57 it sleeps to 10:01:02,
		// and minutesAhead(1) gives 10:02:00.
		if (time.get(Calendar.SECOND) > 55) {
			Thread.sleep(5000);
			time = Calendar.getInstance();
		}
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		time.add(Calendar.MINUTE, minutes);
		return time;
	}

	static String two(int value) {
		// Pads to two digits: 7 gives 07, and 12 stays 12.
		return (value < 10 ? "0" : "") + value;
	}

	static void typeStart(Calendar start) {
		// The fields take ddmmyy and hhmm, with MONTH raised by one because Calendar counts months
		// from 0. For example, 9 March 2031 at 08:05 is typed as 090331 and 0805.
		Phone.type("ddmmaa", two(start.get(Calendar.DATE)) + two(start.get(Calendar.MONTH) + 1)
				+ two(start.get(Calendar.YEAR) % 100));
		Phone.type("hhmm", two(start.get(Calendar.HOUR_OF_DAY)) + two(start.get(Calendar.MINUTE)));
	}

	static void typeCountedRepetition(String interval, int unit, String count) {
		// Entry 0 of the choice with an empty label is checked first; the frequency form test
		// unchecks it again to drop the repetition.
		Phone.choose("", 0, true);
		Phone.type("repetirCada", interval);
		Phone.choose("tipoFrecuencia", unit, true);
		// Option 1 repeats a set number of times; it is stored as repeatMode 1 with the count in
		// maxRepeats.
		Phone.choose("opcionRepeticion", 1, true);
		Phone.type("numeroRepeticiones", count);
	}

	/** Create reminder, its three screens filled in, up to the frequency form. */
	static void fillReminder(String destination, boolean sms) throws Exception {
		Phone.press("crearRecordatorio");
		Phone.type("destino", destination);
		Phone.type("numeroTel", "5551234");
		Phone.type("remitente", "Luis");
		// The next screen must show the chosen entry as Call me.
		Phone.choose("listaTextos", 1, true);
		// The empty-labelled choice on this form decides whether an SMS is sent; the details later
		// show no when it is cleared.
		Phone.choose("", 0, sms);
		// The first siguiente opens the message TextBox, and the second opens the frequency form.
		Phone.press("siguiente");
		assertEquals("Call me", ((TextBox) Phone.current()).getString());
		Phone.press("siguiente");
	}

	static void create(String destination, Calendar start, boolean sms) throws Exception {
		fillReminder(destination, sms);
		typeStart(start);
		Phone.press("guardar");
		// Closes the notice shown after saving.
		Phone.dismiss();
		assertTrue(Phone.current() instanceof ItemListScreen);
	}

	static String detail(String key) {
		return ((StringItem) Phone.item(key)).getText();
	}

	@Test
	public void createStoresTheReminderArmsItsAlarmAndListsIt() throws Exception {
		// A start one day ahead keeps the alarm from ringing during the test.
		Calendar start = minutesAhead(60 * 24);
		fillReminder("Ana", true);
		typeStart(start);
		Phone.press("guardar");
		// The row is read as destination, sender, text and phone, with the SMS flag at index 5.
		Object[] row = ReminderStore.getInstance().get((short) 0);
		assertEquals("Ana", row[0]);
		assertEquals("Luis", row[1]);
		assertEquals("Call me", row[2]);
		assertEquals("5551234", row[3]);
		assertEquals(Boolean.TRUE, row[5]);
		int time = Utils.encodeDate(start.getTime());
		assertEquals(time, PeriodicityStore.getInstance().getAt((short) 0).time);
		assertEquals(time, ReminderAlarm.getInstance().nextAlarmTime);
		Phone.dismiss();
		String shown = ((List) Phone.current()).getString(0);
		// Each list entry starts with yy/mm/dd- and ends with the destination after " - ".
		assertEquals(two(start.get(Calendar.YEAR) % 100) + "/" + two(start.get(Calendar.MONTH) + 1) + "/"
				+ two(start.get(Calendar.DATE)) + "-", shown.substring(0, 9));
		assertTrue(shown, shown.endsWith(" - Ana"));
	}

	@Test
	public void createWithoutCategoriesShowsTheNoticeAndTheCategoryForm() throws Exception {
		CategoryStore.getInstance().clear();
		Phone.press("crearRecordatorio");
		assertEquals(Messages.getText("NoHayCategorias"), ((Alert) Phone.current()).getString());
		// The alert is what Phone sees, while the navigator's own current screen is already the
		// category form.
		assertTrue(AppNavigator.getInstance().currentScreen() instanceof CategoryForm);
	}

	@Test
	public void createRefusesAnEmptyFieldAndAnEmptyMessage() throws Exception {
		Phone.press("crearRecordatorio");
		Phone.type("destino", "Ana");
		// Only destino is filled in, so the reminder form refuses to go on.
		Phone.press("siguiente");
		assertEquals(Messages.getText("noVacio"), ((Alert) Phone.current()).getString());
		Phone.dismiss();
		Phone.type("numeroTel", "5551234");
		Phone.type("remitente", "Luis");
		Phone.press("siguiente");
		assertTrue(Phone.current() instanceof TextEntryBox);
		// No entry was chosen from listaTextos, so the message box is empty and refused as well.
		Phone.press("siguiente");
		assertEquals(Messages.getText("noVacio"), ((Alert) Phone.current()).getString());
	}

	@Test
	public void frequencyFormRefusesWhatCannotBeScheduled() throws Exception {
		Calendar start = minutesAhead(60 * 24);
		fillReminder("Ana", true);
		// The first two rows give a start date too short for ddmmyy and a start in the past; the
		// other rows keep a valid start and leave a repetition field empty or give a past end
		// date.
		String[][] cases = {
				// start date, time, repeat option (-1 none), interval, count or end date, refusal
				{ "3112", "1000", "-1", "", "", "errorMensaje1" },
				{ "010120", "1000", "-1", "", "", "errorMensaje1" },
				{ null, null, "0", "", "", "errorMensaje2" },
				{ null, null, "1", "1", "", "errorMensaje3" },
				{ null, null, "2", "1", "", "errorMensaje4" },
				{ null, null, "2", "1", "010120", "errorMensaje4" } };
		// Each round retypes a valid start before any override. It then presses save, expects that
		// row's refusal, returns to the form with refresh, and unchecks the repetition so the next
		// row starts clean.
		for (int i = 0; i < cases.length; i++) {
			typeStart(start);
			if (cases[i][0] != null) {
				Phone.type("ddmmaa", cases[i][0]);
				Phone.type("hhmm", cases[i][1]);
			}
			int option = Integer.parseInt(cases[i][2]);
			if (option >= 0) {
				Phone.choose("", 0, true);
				Phone.type("repetirCada", cases[i][3]);
				if (option > 0) {
					Phone.choose("opcionRepeticion", option, true);
					Phone.type(option == 1 ? "numeroRepeticiones" : "ddmmaa", cases[i][4]);
				}
			}
			Phone.press("guardar");
			// The key is passed as the assertion message, so a failure names the row.
			assertEquals(cases[i][5], Messages.getText(cases[i][5]), ((Alert) Phone.current()).getString());
			AppNavigator.getInstance().refresh();
			if (option >= 0) {
				Phone.choose("", 0, false);
			}
		}
		// None of the refused saves stored a reminder or a schedule.
		assertNull(ReminderStore.getInstance().list());
		assertNull(PeriodicityStore.getInstance().getAll());
	}

	@Test
	public void viewShowsTheDetailsOfTheSelectedReminder() throws Exception {
		// The reminder due later lands at index 1, and selecting it opens its details.
		create("Ana", minutesAhead(60 * 24), true);
		create("Eva", minutesAhead(60 * 48), false);
		Phone.select(1);
		assertTrue(Phone.current() instanceof ReminderDetailForm);
		assertEquals("Eva", detail("destino"));
		assertEquals("Luis", detail("remitente"));
		assertEquals("5551234", detail("numeroTel"));
		assertEquals("Work", detail("categoria"));
		assertEquals("Call me", detail("mensaje"));
		assertEquals(Messages.getText("no"), detail("envioSms"));
		// A reminder that has not rung yet shows the same start date and activation date.
		assertEquals(detail("fechaInicial"), detail("fechaActivacion"));
		assertEquals(Messages.getText("activo"), detail("reminderStatus"));
	}

	@Test
	public void editAsksThenStoresTheChangesAndRearmsTheAlarm() throws Exception {
		fillReminder("Ana", true);
		typeStart(minutesAhead(60 * 48));
		// Unit 0 is minutes, so this asks for 150 rings one minute apart. Ringing once uses one of
		// them, which leaves 149.
		typeCountedRepetition("1", 0, "150");
		Phone.press("guardar");
		Phone.dismiss();
		ring(PeriodicityStore.getInstance().getAt((short) 0));
		Phone.select(0);
		Phone.press("actualizar");
		assertEquals("Ana", ((TextField) Phone.item("destino")).getString());
		Phone.type("destino", "Eva");
		Phone.press("siguiente");
		Phone.press("siguiente");
		// The edit form shows the repetitions left, not the number typed.
		assertEquals("149", ((TextField) Phone.item("numeroRepeticiones")).getString());
		Calendar earlier = minutesAhead(60 * 24);
		typeStart(earlier);
		Phone.press("guardar");
		// Saving an edit first asks. Cancelling returns to the frequency form with the store
		// unchanged; aceptar then writes the new destination and the earlier start, which rearms
		// the alarm.
		Phone.press("cancelar");
		assertTrue(Phone.current() instanceof FrequencyForm);
		assertEquals("Ana", ReminderStore.getInstance().get((short) 0)[0]);
		Phone.press("guardar");
		Phone.press("aceptar");
		assertEquals("Eva", ReminderStore.getInstance().get((short) 0)[0]);
		int time = Utils.encodeDate(earlier.getTime());
		assertEquals(time, PeriodicityStore.getInstance().getAt((short) 0).time);
		assertEquals(time, ReminderAlarm.getInstance().nextAlarmTime);
	}

	@Test
	public void deleteOneRemovesItFromBothStoresWithItsAlarm() throws Exception {
		create("Ana", minutesAhead(60 * 24), true);
		create("Eva", minutesAhead(60 * 48), true);
		Phone.select(0);
		Phone.press("eliminar");
		Phone.press("si");
		assertEquals(1, ((List) Phone.current()).size());
		assertEquals("Eva", ReminderStore.getInstance().get((short) 0)[0]);
		assertEquals(1, PeriodicityStore.getInstance().getAll().length);
		assertEquals(PeriodicityStore.getInstance().getAt((short) 0).time,
				ReminderAlarm.getInstance().nextAlarmTime);
		Phone.select(0);
		Phone.press("eliminar");
		Phone.press("si");
		// Deleting the last reminder must hand the registry a time of 0, which the proxy records
		// last.
		Phone.waitFor(() -> Long.valueOf(0).equals(pushAlarms.lastElement()));
	}

	@Test
	public void deleteAllRemovesEveryReminderAndAlarm() throws Exception {
		create("Ana", minutesAhead(60 * 24), true);
		Phone.press("eliminarTodoRecordatorios");
		Phone.press("si");
		assertEquals(0, ((List) Phone.current()).size());
		assertNull(ReminderStore.getInstance().list());
		assertNull(PeriodicityStore.getInstance().getAll());
		assertEquals(-1, ReminderAlarm.getInstance().nextAlarmTime);
		Phone.waitFor(() -> Long.valueOf(0).equals(pushAlarms.lastElement()));
	}

	@Test
	public void moreThan127RemindersAreListedShownAndDeleted() throws Exception {
		// 130 reminders test positions past a byte. The entry at index 129, R129, is viewed and
		// deleted, leaving 129 schedules with R128 still at row 128.
		for (int i = 0; i < 130; i++) {
			OtherJobsTest.reminder("R" + i, (byte) 0, 1);
		}
		AppNavigator.getInstance().refreshList();
		assertEquals(130, ((List) Phone.current()).size());
		Phone.select(129);
		assertEquals("R129", detail("destino"));
		Phone.press("eliminar");
		Phone.press("si");
		assertEquals(129, PeriodicityStore.getInstance().getAll().length);
		assertEquals("R128", ReminderStore.getInstance().get((short) 128)[0]);
		// Removing category 0 straight through the store must drop every reminder and schedule,
		// since all of them belong to it.
		CategoryStore.getInstance().removeCategory((short) 0);
		assertNull(ReminderStore.getInstance().list());
		assertNull(PeriodicityStore.getInstance().getAll());
	}

	@Test
	public void ringOnTimeSendsTheSmsAndTheDetailsSaySent() throws Exception {
		// The start is at most 60 seconds away after rounding, so the 75-second wait covers the
		// ring.
		create("Ana", minutesAhead(1), true);
		Phone.waitFor(() -> Phone.current() instanceof Alert
				&& Messages.getText("ConfirmacionSMS").equals(Phone.current().getTitle()), 75);
		Phone.press("si");
		// The SMS is printed as phone, then destination and text, then the sender on a new line.
		Phone.waitFor(() -> printed.toString().contains("SMS to 5551234: Ana: Call me\nLuis"));
		Phone.waitFor(() -> Phone.current() instanceof ItemListScreen
				&& ((List) Phone.current()).size() > 0);
		assertTrue(AlertController.getInstance().isEmpty());
		Phone.select(0);
		// The single ring sent one SMS and used the only time, so the reminder reads as sent once
		// and expired.
		assertEquals(Messages.getText("enviado") + " 1 " + Messages.getText("veces"), detail("smsStatus"));
		assertEquals(Messages.getText("vencido"), detail("reminderStatus"));
	}

	@Test
	public void aTableInUseKeepsItsColumnsWhenTheSendingThreadOpensAnother() throws Exception {
		// Opens the texts table directly, then lets list() open the reminder table; the first
		// table must still read its own columns, with the text at column 1.
		SerializedRecordStore texts = SerializedRecordStore.open(TextStore.schema, (byte) 0, "textos");
		ReminderStore.getInstance().list();
		assertEquals("Call me", texts.readAll()[0][1]);
	}

	@Test
	public void severalDueAtOnceAreShownOneAfterAnother() throws Exception {
		create("Ana", minutesAhead(60 * 24), true);
		create("Eva", minutesAhead(60 * 24), false);
		// Eva's alarm rings first and has no SMS, so the plain reminder alert must show before
		// Ana's.
		ReminderAlarm.getInstance().onAlarm((short) 1, false);
		ReminderAlarm.getInstance().onAlarm((short) 0, false);
		assertEquals(Messages.getText("recordatorio"), Phone.current().getTitle());
		// Answering si brings up the next pending alert, Ana's SMS confirmation, which names her
		// with her phone.
		Phone.press("si");
		assertEquals(Messages.getText("ConfirmacionSMS"), Phone.current().getTitle());
		assertTrue(((Alert) Phone.current()).getString().indexOf("Ana(5551234)") > 0);
	}

	@Test
	public void snoozeRingsAgainAfterTheSettingsMinutes() throws Exception {
		Calendar start = minutesAhead(60 * 24);
		create("Ana", start, true);
		ReminderAlarm.getInstance().onAlarm((short) 0, false);
		// Computed before the press, so the stored time is only checked to within one minute of
		// it.
		Calendar snoozed = minutesAhead(ReminderAlarm.getInstance().leadMinutes);
		Phone.press("dormir");
		Reminder reminder = PeriodicityStore.getInstance().getAt((short) 0);
		assertTrue(Math.abs(Utils.decodeDate(reminder.time).getTime() - snoozed.getTimeInMillis()) <= 60000);
		// pendingTime keeps the original start while time moves to the snoozed one.
		assertEquals(Utils.encodeDate(start.getTime()), reminder.pendingTime);
		assertEquals(reminder.time, ReminderAlarm.getInstance().nextAlarmTime);
		Phone.press("si");
		assertTrue(AlertController.getInstance().isEmpty());
		assertTrue(Phone.current() instanceof ItemListScreen);
	}

	@Test
	public void snoozeIsRefusedWhenItWouldPassTheNextTime() throws Exception {
		create("Ana", minutesAhead(2), true);
		ReminderAlarm.getInstance().onAlarm((short) 0, false);
		// With the next time only two minutes ahead, the snooze is refused.
		Phone.press("dormir");
		assertEquals(Messages.getText("noDurmio"), ((Alert) Phone.current()).getString());
		Phone.press("atras");
		assertEquals(Messages.getText("ConfirmacionSMS"), Phone.current().getTitle());
		// After a refusal no pending time is stored, so pendingTime stays 0.
		assertEquals(0, PeriodicityStore.getInstance().getAt((short) 0).pendingTime);
	}

	@Test
	public void dismissAsksThenMarksTheReminderExpired() throws Exception {
		create("Ana", minutesAhead(60 * 24), true);
		ReminderAlarm.getInstance().onAlarm((short) 0, false);
		// The first no asks for confirmation, and answering no returns to the SMS confirmation.
		// The second no followed by si marks the reminder done.
		Phone.press("no");
		assertEquals(Messages.getText("seguroCancelar"), ((Alert) Phone.current()).getString());
		Phone.press("no");
		assertEquals(Messages.getText("ConfirmacionSMS"), Phone.current().getTitle());
		Phone.press("no");
		Phone.press("si");
		assertEquals(Reminder.STATUS_DONE, PeriodicityStore.getInstance().getAt((short) 0).status);
		assertTrue(AlertController.getInstance().isEmpty());
		// The expired reminder's list entry shows just the destination.
		assertEquals("Ana", ((List) Phone.current()).getString(0));
	}

	@Test
	public void createStoresTheRepetitionAsTyped() throws Exception {
		fillReminder("Ana", true);
		typeStart(minutesAhead(60 * 24));
		// Interval 200 of unit 2 (days), counted 150 times, must be stored exactly as typed.
		typeCountedRepetition("200", 2, "150");
		Phone.press("guardar");
		Reminder reminder = PeriodicityStore.getInstance().getAt((short) 0);
		assertEquals(200, reminder.interval);
		assertEquals(2, reminder.intervalUnit);
		assertEquals(1, reminder.repeatMode);
		assertEquals(150, reminder.maxRepeats);
	}

	static int at(int year, int month, int day, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		// month - 1 because Calendar counts months from 0.
		time.set(year, month - 1, day, hour, minute, 0);
		return Utils.encodeDate(time.getTime());
	}

	/** Rings the stored reminder at its time as the timer does; returns it as stored then. */
	static Reminder ring(Reminder reminder) {
		// Collecting at the reminder's own time makes it due exactly then. The record is read back
		// because ringing updates the store.
		AlarmScheduler.collectDueFor(ReminderAlarm.getInstance(), Utils.decodeDate(reminder.time));
		return PeriodicityStore.getInstance().getAt(reminder.id);
	}

	static Reminder repeating(byte unit, int interval, byte mode, int max) {
		Reminder reminder = new Reminder();
		reminder.startTime = reminder.time = at(2030, 1, 15, 10, 0);
		reminder.intervalUnit = unit;
		reminder.interval = (short) interval;
		reminder.repeatMode = mode;
		reminder.maxRepeats = max;
		PeriodicityStore.getInstance().add(reminder);
		// The id is the schedule's position, which is the last in the store.
		reminder.id = (short) (PeriodicityStore.getInstance().getAll().length - 1);
		return reminder;
	}

	@Test
	public void aRepeatingReminderMovesOnByItsUnit() {
		// Each row starts at 15 January 2030 10:00. Unit 0 is minutes (90 gives 11:30), and unit 1
		// is hours (597 hours is 24 days 21 hours, so 9 February at 07:00). Unit 2 is days (25),
		// unit 3 weeks (4 weeks is 28 days, so 12 February), unit 4 months and unit 5 years.
		int[][] cases = {
				// unit, interval, next time
				{ 0, 90, at(2030, 1, 15, 11, 30) },
				{ 1, 597, at(2030, 2, 9, 7, 0) },
				{ 2, 25, at(2030, 2, 9, 10, 0) },
				{ 3, 4, at(2030, 2, 12, 10, 0) },
				{ 4, 1, at(2030, 2, 15, 10, 0) },
				{ 5, 3, at(2033, 1, 15, 10, 0) } };
		for (int i = 0; i < cases.length; i++) {
			Reminder reminder = ring(repeating((byte) cases[i][0], cases[i][1], (byte) 0, -1));
			assertEquals("unit " + cases[i][0], cases[i][2], reminder.time);
			assertEquals(Reminder.STATUS_ACTIVE, reminder.status);
		}
	}

	@Test
	public void aCountedRepetitionExpiresAfterItsLastTime() {
		// Starting at 148 of 150 repeats, the first ring makes 149 and moves the time one day on.
		// The next ring reaches 150 and ends the reminder.
		Reminder reminder = repeating((byte) 2, 1, (byte) 1, 150);
		reminder.repeatsDone = 148;
		PeriodicityStore.getInstance().update(reminder);
		reminder = ring(reminder);
		assertEquals(Reminder.STATUS_ACTIVE, reminder.status);
		assertEquals(at(2030, 1, 16, 10, 0), reminder.time);
		reminder = ring(reminder);
		assertEquals(Reminder.STATUS_DONE, reminder.status);
		assertEquals(150, reminder.repeatsDone);
	}

	@Test
	public void aDatedRepetitionExpiresAfterItsEndDate() {
		// In mode 2, maxRepeats holds the encoded end date. The first ring moves the time onto the
		// end date and the reminder stays active; the ring at the end date ends it without moving
		// the time.
		Reminder reminder = ring(repeating((byte) 2, 1, (byte) 2, at(2030, 1, 16, 10, 0)));
		assertEquals(Reminder.STATUS_ACTIVE, reminder.status);
		assertEquals(at(2030, 1, 16, 10, 0), reminder.time);
		reminder = ring(reminder);
		assertEquals(Reminder.STATUS_DONE, reminder.status);
		assertEquals(at(2030, 1, 16, 10, 0), reminder.time);
	}

	@Test
	public void aMonthlyReminderKeepsItsDayOrTheLastDayOfAShorterMonth() {
		// Each later month takes the start day or the month's last day. A 31 January start gives
		// 28 February in 2030 and 29 February in 2032, then 31 March, so the start day is kept
		// rather than the last date reached.
		int[][] cases = {
				// start, then the times that follow
				{ at(2030, 1, 31, 10, 0), at(2030, 2, 28, 10, 0), at(2030, 3, 31, 10, 0),
						at(2030, 4, 30, 10, 0), at(2030, 5, 31, 10, 0) },
				{ at(2030, 1, 30, 10, 0), at(2030, 2, 28, 10, 0), at(2030, 3, 30, 10, 0) },
				{ at(2032, 1, 31, 10, 0), at(2032, 2, 29, 10, 0) } };
		for (int i = 0; i < cases.length; i++) {
			Reminder reminder = repeating((byte) 4, 1, (byte) 0, -1);
			reminder.startTime = reminder.time = cases[i][0];
			PeriodicityStore.getInstance().update(reminder);
			for (int j = 1; j < cases[i].length; j++) {
				reminder = ring(reminder);
				assertEquals(i + "/" + j, cases[i][j], reminder.time);
			}
		}
	}
}
