/*
 * Gives every screen one shared object for moving between screens. The show methods build a new
 * form, list or text box from the ids they get and hand it to the inherited show. The refresh
 * methods first move back or home when asked, then cast the screen now current and tell it to
 * reload. The about box is built here as an alert and passed through showAlert to goHomeWith. The
 * single instance sits in a static field, so every caller uses the same navigator until
 * releaseInstance clears it.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Screen-opening helpers on top of Navigator; each creates a fresh screen and passes it to show.
 */
public final class AppNavigator extends Navigator {

	/**
	 * Created lazily by getInstance. releaseInstance sets it back to null so the next call builds a
	 * new one.
	 */
	private static AppNavigator instance = null;

	/**
	 * Private, so getInstance is the only way to obtain a navigator.
	 */
	private AppNavigator() {
	}

	/**
	 * Returns the same object on every call until releaseInstance sets the field back to null.
	 */
	public static AppNavigator getInstance() {
		if(instance == null) {
			instance = new AppNavigator();
		}
		return instance;
	}// end getInstance()
	
	/**
	 * Limpia la instancia generada
	 */
	public final void releaseInstance() {
		// References obtained earlier still point to the old object; only later getInstance calls
		// get the new one.
		instance = null;
	}
	
	// ---------- metodos ----------
	public final void showDetail(short recordId, short reminderId) {
		// refreshDetail later reaches this form through currentScreen, so it must still be current
		// when that is called.
		show(new ReminderDetailForm(recordId, reminderId));
	}
	
	/**
	 * The callback is set after construction but before show, so the frequency form already holds
	 * the ReminderForm that opened it when it appears.
	 */
	public final void showEditor(ReminderForm callback) {
		FrequencyForm editor;
		editor = new FrequencyForm();
		editor.callback=callback;
		show(editor);
	}
	
	/**
	 * Same as the one-argument overload, except that the form is built for the existing schedule
	 * at scheduleIndex.
	 */
	public final void showEditor(short scheduleIndex, ReminderForm callback) {
		FrequencyForm editor;
		editor = new FrequencyForm(scheduleIndex);
		editor.callback=callback;
		show(editor);
	}

    /**
     * Built with no ids, so the form starts empty for a new reminder.
     */
    public final void showNewForm() {
        show(new ReminderForm());
    }

    /**
     * The record id and reminder id pair selects the stored reminder whose values the form loads.
     */
    public final void showEditForm(short recordId, short reminderId) {
        show(new ReminderForm(recordId, reminderId));
    }
    
	/**
	 * With no index the category form adds a new category.
	 */
	public final void showNewCategory() {
		show(new CategoryForm());
	}

	/**
	 * The index selects the stored category to rename.
	 */
	public final void showCategoryEditor(byte index) {
		show(new CategoryForm(index));
	}

	/**
	 * Only the category is given, so the form adds a text to it.
	 */
	public final void showNewText(byte category) {
		show(new PredefinedTextForm(category));
	}
	
	/**
	 * position is a short, so a text past entry 127 of a category can still be edited; the tests
	 * edit entry 130.
	 */
	public final void showTextEditor(byte category, short position) {
		show(new PredefinedTextForm(category, position));
	}

	/**
	 * The texts list takes the category as a second argument, while the categories list below
	 * needs none.
	 */
	public final void showTexts(byte category) {
		show(new ItemListScreen((byte)3, category));
	}

	/**
	 * The categories list takes no category.
	 */
	public final void showCategories() {
		show(new ItemListScreen((byte)2));
	}

	/**
	 * ReminderForm uses this for new reminders, passing the destination plus sender length. The
	 * three-argument overload adds the reminder id for edits.
	 */
	public final void showTextEntry(ReminderForm callback, short usedLength) {
		show(new TextEntryBox(callback, usedLength));
	}

	public final void showTextEntry(ReminderForm callback, short reminderId, short usedLength) {
		show(new TextEntryBox(callback, reminderId, usedLength));
	}
	
	public final void showSettings() {
		show(new SettingsForm());
	}
	
	public final void showHelp() {
		show(new HelpForm());
	}

	/**
	 * Alerts are not passed to show but to goHomeWith.
	 */
	public final void showAlert(Alert alert) {
		goHomeWith(alert);
	}

	/**
	 * Muestra un cuadro de acerca de
	 */
	public final void showAboutDialog() {
		// Builds and shows the alert in one step.
		buildAboutAlert();
	}// end showAboutDialog()
	
	/**
	 * The screen reached by goBack must be an ItemListScreen, or the cast throws
	 * ClassCastException.
	 */
	public final void goBackAndReload() {
		// goBack runs first, so reloadList acts on the screen returned to, not on the one being
		// left.
		goBack();
		((ItemListScreen) currentScreen()).reloadList();
	}
	
	/**
	 * The tests call this after changing the stores directly, so that the home list shows the new
	 * data.
	 */
	public final void refreshList() {
		// goHome must land on an ItemListScreen, or the cast below throws.
		goHome();
		((ItemListScreen) currentScreen()).reloadList();
	}
	
	/**
	 * ReminderForm calls this after Back on a new reminder, so the screen current then must be an
	 * ItemListScreen.
	 */
	public final void refreshCurrent() {
		((ItemListScreen) currentScreen()).reloadList();
	}

	/**
	 * Valid only while a ReminderDetailForm is the current screen.
	 */
	public final void refreshDetail() {
		((ReminderDetailForm) currentScreen()).refreshItems();
	}

	// ---------- otros metodos ----------
	/**
	 * Genera la U.I. del acerca de
	 */
	private void buildAboutAlert() {
		// creación de objetos locales
		// *	objecto alert
		Alert alert = new Alert( Messages.getText( "acercaDe" ) );
		// *	objecto image de el logo
		Image icon = Utils.loadImage("/icono29x29.png");

		// propiedades del dispositivo
		String j2me_platform = System.getProperty("microedition.profiles");
		// Either property may be absent. getProperty then returns null, and the text shows "null".
		String config_platform = System.getProperty("microedition.platform");

		//construcción de la interfaz con el usuario
		// *	crear el texto informativo
		alert.setString("Acme Ltd.\nwww.vendor.example\nwww.maker.example\nVer 1.0.0\n"+config_platform+" - "+j2me_platform);
		// *	crear el tipo de alert
		alert.setType(AlertType.INFO);
		// *	crear el tipo de imagen
		alert.setImage(icon);
		// *	crear el tiempo
		alert.setTimeout(Alert.FOREVER);
		// *	crear el comando
		alert.setCommandListener( currentScreen() );

		// With a FOREVER timeout the alert stays until dismissed, and its commands go to the
		// screen that was current when it was built.
		AppNavigator.getInstance().showAlert(alert);
	}
}
