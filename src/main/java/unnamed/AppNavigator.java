package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * Screen-opening helpers on top of Navigator; each creates a fresh screen and passes it to show.
 */
public final class AppNavigator extends Navigator {

	/**
	 * Created lazily by getInstance. start2 sets it back to null so the next call builds a new
	 * one.
	 */
	private static AppNavigator instance = null;

	private AppNavigator() {
	}

	public static AppNavigator getInstance() {
		if(instance == null) {
			instance = new AppNavigator();
		}
		return instance;
	}// end getInstance()
	
	/**
	 * Limpia la instancia generada
	 */
	public final void start2() {
		// References obtained earlier still point to the old object; only later getInstance calls
		// get the new one.
		instance = null;
	}
	
	// ---------- metodos ----------
	public final void showDetail(short argument1, short argument2) {
		Screen family;
		family = new ReminderDetailForm(argument1, argument2);
	    show(family);
	}
	
	public final void showEditor(ReminderForm callback) {
		FrequencyForm editor;
		editor = new FrequencyForm();
		editor.callback=callback;
		show(editor);
	}
	
	public final void showEditor(short argument1, ReminderForm callback) {
		FrequencyForm editor;
		editor = new FrequencyForm(argument1);
		editor.callback=callback;
		show(editor);
	}

    public final void showNewForm() {
        Screen family;
        family = new ReminderForm();
        show(family);
    }

    public final void showEditForm(short argument1, short argument2) {
        Screen family;
        family = new ReminderForm(argument1, argument2);
        show(family);
    }
    
	public final void showRegister() {
		Screen family;
		family = new CategoryForm();
	    show(family);
	}

	public final void showList(byte argument1) {
		Screen family;
		family = new CategoryForm(argument1);
	    show(family);
	}

	public final void showWizard(byte argument1) {
		Screen family;
		family = new PredefinedTextForm(argument1);
	    show(family);
	}
	
	public final void showWizard(byte argument1, short argument2) {
		Screen family;
		family = new PredefinedTextForm(argument1, argument2);
	    show(family);
	}

	public final void showOptions(byte argument1) {
		Screen family;
		family = new ItemListScreen((byte)3, argument1);
	    show(family);
	}

	public final void pop() {
		Screen family;
		family = new ItemListScreen((byte)2);
	    show(family);
	}

	/**
	 * ReminderForm uses this for new reminders, passing the destination plus sender length. The
	 * three-argument overload adds the record id for edits.
	 */
	public final void showSend(ReminderForm callback, short argument1) {
		Screen family;
		family = new TextEntryBox(callback, argument1);
	    show(family);
	}

	public final void showSend(ReminderForm callback, short argument1, short argument2) {
		Screen family;
		family = new TextEntryBox(callback, argument1, argument2);
	    show(family);
	}
	
	public final void clearStack() {
		Screen family;
		family = new SettingsForm();
	    show(family);
	}
	
	public final void releaseAll() {
		Screen family;
		family = new HelpForm();
	    show(family);
	}

	public final void showAlert(Alert alert) {
		goHomeWith(alert);
	}

	/**
	 * Muestra un cuadro de acerca de
	 */
	public final void showAboutDialog() {
		buildAboutAlert();
	}// end showAboutDialog()
	
	/**
	 * The screen reached by goBack must be an ItemListScreen, or the cast throws
	 * ClassCastException.
	 */
	public final void goBack2() {
		goBack();
		ItemListScreen family;
		family = (ItemListScreen)currentScreen(); 
		family.reloadList();
	}
	
	public final void refreshList() {
		// goHome must land on an ItemListScreen, or the cast below throws.
		goHome();
		ItemListScreen family;
		family = (ItemListScreen)currentScreen(); 
		family.reloadList();
	}
	
	/**
	 * ReminderForm calls this after Back on a new reminder, so the screen current then must be an
	 * ItemListScreen.
	 */
	public final void refreshCurrent() {
		ItemListScreen family;
		family = (ItemListScreen)currentScreen(); 
		family.reloadList();
	}

	/**
	 * Valid only while a ReminderDetailForm is the current screen.
	 */
	public final void refreshDetail() {
		ReminderDetailForm family;
		family = (ReminderDetailForm)currentScreen();
		family.refreshItems();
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
