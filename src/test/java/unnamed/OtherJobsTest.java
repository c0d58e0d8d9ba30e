/*
 * Exercises the category, predefined-text, settings, help, about and licence screens end to end
 * through Phone, checking both what the lists show and what the stores hold. Before every test the
 * category store is cleared and the home list reloaded. Helpers add categories and texts through
 * their forms, or build reminders straight in the stores. Several tests expect deleting a category
 * to take its texts, its reminders and the armed alarm with it, while other categories keep their
 * own texts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OtherJobsTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		Phone.start();
	}

	@Before
	public void noData() {
		// Reloading after the clear keeps the home list in step with the emptied store before any
		// command is pressed.
		CategoryStore.getInstance().clear();
		AppNavigator.getInstance().refreshList();
	}

	/**
	 * Must start on a list whose agregar command opens the category form; the notice shown after
	 * saving is left for the caller to dismiss.
	 */
	static void addCategory(String name) throws Exception {
		Phone.press("agregar");
		Phone.type("nombreCategoria", name);
		Phone.press("guardar");
	}

	static void addText(String text) throws Exception {
		Phone.press("agregar");
		Phone.type("ingresarTexto", text);
		Phone.press("guardar");
	}

	/**
	 * Reads the entries of the current List in order; throws ClassCastException when another
	 * screen is shown.
	 */
	static String[] shown() {
		List list = (List) Phone.current();
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.getString(i);
		}
		return items;
	}

	/** A reminder of the category stored as the reminder form and the frequency form store it. */
	static void reminder(String destination, byte category, int daysAhead) {
		// Each call adds one row to the reminder store and one schedule to the periodicity store,
		// so row i and schedule i are expected to belong to the same reminder.
		ReminderStore.getInstance().add(destination, "Luis", "Call me", "5551234", category, true);
		Reminder schedule = new Reminder();
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, daysAhead);
		// The start is daysAhead days from now, encoded as the form encodes it. repeatMode 1 with
		// maxRepeats 1 is a counted repetition of one.
		schedule.startTime = Utils.encodeDate(start.getTime());
		schedule.repeatMode = 1;
		schedule.maxRepeats = 1;
		ReminderAlarm.getInstance().addReminder(schedule);
	}

	@Test
	public void categoriesAreListedAddedAndRenamed() throws Exception {
		Phone.press("listarCategorias");
		// The categories list is recognised by its title text.
		assertEquals(Messages.getText("listaCategoria"), Phone.current().getTitle());
		addCategory("Work");
		Phone.dismiss();
		addCategory("Home");
		Phone.dismiss();
		assertArrayEquals(new String[] { "Work", "Home" }, shown());
		((List) Phone.current()).setSelectedIndex(1, true);
		// The selection was set directly, with no SELECT_COMMAND, so the list stays current and
		// actualizar opens entry 1, Home, for renaming.
		Phone.press("actualizar");
		assertEquals("Home", ((TextField) Phone.item("nombreCategoria")).getString());
		Phone.type("nombreCategoria", "House");
		Phone.press("actualizar");
		Phone.dismiss();
		assertArrayEquals(new String[] { "Work", "House" }, shown());
		assertArrayEquals(new String[] { "Work", "House" }, CategoryStore.getInstance().getNames());
	}

	@Test
	public void aCategoryNameMayNotBeEmptyOrRepeated() throws Exception {
		Phone.press("listarCategorias");
		addCategory("Work");
		Phone.dismiss();
		// An empty name is refused with the noVacio alert; the form stays, so after dismiss the
		// name can be typed again.
		addCategory("");
		assertEquals(Messages.getText("noVacio"), ((Alert) Phone.current()).getString());
		Phone.dismiss();
		Phone.type("nombreCategoria", "Work");
		Phone.press("guardar");
		assertEquals(Messages.getText("NoCategoriaRepetida"), ((Alert) Phone.current()).getString());
		// Neither refusal stored anything, so only the first category remains.
		assertEquals(1, CategoryStore.getInstance().count());
	}

	@Test
	public void deletingACategoryTakesItsTextsAndRemindersWithIt() throws Exception {
		CategoryStore.getInstance().addCategory("Work");
		CategoryStore.getInstance().addCategory("Home");
		TextStore.getInstance().addText("Call me", (byte) 0);
		TextStore.getInstance().addText("Buy milk", (byte) 1);
		reminder("Ana", (byte) 0, 1);
		reminder("Eva", (byte) 1, 2);
		reminder("Bea", (byte) 0, 3);
		Phone.press("listarCategorias");
		Phone.press("eliminar");
		// Answering no to the delete question must leave both categories.
		Phone.press("no");
		assertEquals(2, CategoryStore.getInstance().count());
		((List) Phone.current()).setSelectedIndex(0, true);
		// Deleting entry 0, Work, must remove its text and its two reminders, Ana and Bea.
		Phone.press("eliminar");
		Phone.press("si");
		// Home's text stays under category index 1 even after category 0 is gone.
		assertArrayEquals(new String[] { "Home" }, shown());
		assertNull(TextStore.getInstance().getTextsByType((byte) 0));
		assertArrayEquals(new String[] { "Buy milk" }, TextStore.getInstance().getTextsByType((byte) 1));
		assertEquals(1, ReminderStore.getInstance().list().length);
		assertEquals("Eva", ReminderStore.getInstance().get((short) 0)[0]);
		Reminder left = PeriodicityStore.getInstance().getAll()[0];
		assertEquals(1, PeriodicityStore.getInstance().getAll().length);
		// The alarm must follow the only schedule left, Eva's, which is due two days ahead.
		assertEquals(left.time, ReminderAlarm.getInstance().nextAlarmTime);
	}

	@Test
	public void deletingAllCategoriesTakesEveryTextReminderAndAlarm() throws Exception {
		CategoryStore.getInstance().addCategory("Work");
		TextStore.getInstance().addText("Call me", (byte) 0);
		reminder("Ana", (byte) 0, 1);
		Phone.press("listarCategorias");
		Phone.press("eliminarTodos");
		Phone.press("si");
		assertEquals(0, ((List) Phone.current()).size());
		assertEquals(0, CategoryStore.getInstance().count());
		assertNull(TextStore.getInstance().getTextsByType((byte) 0));
		assertNull(ReminderStore.getInstance().list());
		assertNull(PeriodicityStore.getInstance().getAll());
		// With no schedule left, nextAlarmTime must hold -1.
		assertEquals(-1, ReminderAlarm.getInstance().nextAlarmTime);
	}

	@Test
	public void predefinedTextsAreListedAddedUpdatedAndDeleted() throws Exception {
		CategoryStore.getInstance().addCategory("Work");
		CategoryStore.getInstance().addCategory("Home");
		TextStore.getInstance().addText("Buy milk", (byte) 1);
		Phone.press("listarCategorias");
		// Selecting a category opens the list of its texts.
		Phone.select(0);
		assertEquals(Messages.getText("listaTexto"), Phone.current().getTitle());
		addText("Call me");
		Phone.dismiss();
		addText("Write");
		Phone.dismiss();
		assertArrayEquals(new String[] { "Call me", "Write" }, shown());
		((List) Phone.current()).setSelectedIndex(1, true);
		Phone.press("actualizar");
		assertEquals("Write", ((TextField) Phone.item("ingresarTexto")).getString());
		Phone.type("ingresarTexto", "Write back");
		Phone.press("guardar");
		Phone.dismiss();
		assertArrayEquals(new String[] { "Call me", "Write back" }, shown());
		((List) Phone.current()).setSelectedIndex(0, true);
		Phone.press("eliminar");
		Phone.press("si");
		assertArrayEquals(new String[] { "Write back" }, TextStore.getInstance().getTextsByType((byte) 0));
		// Deleting all texts here clears only the selected category; Home's text stays.
		Phone.press("eliminarTodos");
		Phone.press("si");
		assertEquals(0, ((List) Phone.current()).size());
		assertNull(TextStore.getInstance().getTextsByType((byte) 0));
		assertArrayEquals(new String[] { "Buy milk" }, TextStore.getInstance().getTextsByType((byte) 1));
	}

	@Test
	public void aTextMayNotBeEmptyOrRepeatedWithinItsCategory() throws Exception {
		CategoryStore.getInstance().addCategory("Work");
		CategoryStore.getInstance().addCategory("Home");
		TextStore.getInstance().addText("Call me", (byte) 1);
		Phone.press("listarCategorias");
		Phone.select(0);
		addText("");
		assertEquals(Messages.getText("noVacio"), ((Alert) Phone.current()).getString());
		// refresh is called instead of dismiss, and the text form must then be current again for
		// typing.
		AppNavigator.getInstance().refresh();
		Phone.type("ingresarTexto", "Call me");
		Phone.press("guardar");
		Phone.dismiss();
		// The same text is refused within category 0, although Home already holds it, which is
		// allowed.
		addText("Call me");
		assertEquals(Messages.getText("noTextosRepetidos"), ((Alert) Phone.current()).getString());
		assertArrayEquals(new String[] { "Call me" }, TextStore.getInstance().getTextsByType((byte) 0));
	}

	@Test
	public void aCategoryHoldsMoreThan127Texts() throws Exception {
		CategoryStore.getInstance().addCategory("Work");
		// 130 stored texts plus one added make 131 entries. Index 130 lies past what a byte holds,
		// so list positions must be wider than a byte.
		for (int i = 0; i < 130; i++) {
			TextStore.getInstance().addText("Text " + i, (byte) 0);
		}
		Phone.press("listarCategorias");
		Phone.select(0);
		addText("Call me");
		Phone.dismiss();
		assertEquals(131, ((List) Phone.current()).size());
		((List) Phone.current()).setSelectedIndex(130, true);
		Phone.press("actualizar");
		Phone.type("ingresarTexto", "Call back");
		Phone.press("guardar");
		Phone.dismiss();
		assertEquals("Call back", TextStore.getInstance().getTextsByType((byte) 0)[130]);
	}

	@Test
	public void settingsSaveTheLanguageForTheNextStartAndTheSnoozeAtOnce() throws Exception {
		Phone.press("configuracion");
		// Language entry 1 and snooze entry 3 are chosen. The stored values {1, 30} show that
		// entry 3 means 30 minutes.
		Phone.choose("idioma", 1, true);
		Phone.choose("tiempoDormir", 3, true);
		Phone.press("aceptar");
		Phone.dismiss();
		assertTrue(Phone.current() instanceof ItemListScreen);
		assertArrayEquals(new byte[] { 1, 30 }, ConfigStore.getInstance().loadValues());
		assertEquals(30, ReminderAlarm.getInstance().leadMinutes);
		// The snooze minutes take effect at once, while the language in use stays 0 until the next
		// start.
		assertEquals(0, Messages.getLanguage());
	}

	@Test
	public void settingsCancelReturnsHomeUnchanged() throws Exception {
		// Values are read before the change, so cancel can be shown to save nothing.
		byte[] before = ConfigStore.getInstance().loadValues();
		Phone.press("configuracion");
		Phone.choose("tiempoDormir", 0, true);
		Phone.press("cancelar");
		assertTrue(Phone.current() instanceof ItemListScreen);
		assertArrayEquals(before, ConfigStore.getInstance().loadValues());
	}

	@Test
	public void helpShowsTheHelpTextAndBackReturns() throws Exception {
		Phone.press("ayuda");
		assertEquals(Messages.getText("textoAyuda"), ((StringItem) ((HelpForm) Phone.current()).get(0)).getText());
		Phone.press("atras");
		assertTrue(Phone.current() instanceof ItemListScreen);
	}

	@Test
	public void aboutShowsTheAboutBoxWithTheIconAndDeletesNothing() throws Exception {
		CategoryStore.getInstance().addCategory("Work");
		reminder("Ana", (byte) 0, 1);
		AppNavigator.getInstance().refreshList();
		// Answering no to deleting all reminders must keep the one reminder, and the about box
		// must not delete it either.
		Phone.press("eliminarTodoRecordatorios");
		Phone.press("no");
		Phone.press("acercaDe");
		Alert about = (Alert) Phone.current();
		assertEquals(Messages.getText("acercaDe"), about.getTitle());
		assertNotNull(about.getImage());
		Phone.dismiss();
		assertTrue(Phone.current() instanceof ItemListScreen);
		assertEquals(1, ReminderStore.getInstance().list().length);
	}

	@Test
	public void registerOpensTheLicenceFormAndBackReturns() throws Exception {
		Phone.press("registrar");
		assertTrue(Phone.current() instanceof LicenseForm);
		// The licence form uses plain labels, not keys. Its device number is compared with
		// Settings.counter after trimming spaces.
		assertEquals(String.valueOf(Settings.counter), ((StringItem) Phone.item("Device number")).getText().trim());
		assertNotNull(Phone.item("E-mail"));
		assertNotNull(Phone.command("Ok"));
		Phone.press("Back");
		assertTrue(Phone.current() instanceof ItemListScreen);
	}
}
