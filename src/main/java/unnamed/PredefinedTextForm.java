/*
 * Lets the user add a predefined text to a category in TextStore or edit one at a stored position;
 * the constructor used picks the mode. start2 builds the single text field and a save command for
 * that mode. Saving rejects an empty text or one equal to another text of the same category, then
 * adds or rewrites the record, returns to the previous screen with a reload and confirms. Other
 * commands go to AppNavigator.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Formulario para agregar o editar un texto predefinido.
 */
public final class PredefinedTextForm extends Form implements CommandListener,Screen {	
	
	/**
	 * Holds up to 140 characters of any kind.
	 */
	private TextField textItem;
	
	private boolean isForUpdate; 
	/**
	 * Record position in TextStore; used only in edit mode.
	 */
	private short position;
	private byte category;
	
	private Command addCmd;
	private Command updateCmd;
	
	/**
	* Constructor para agregar textos predefinidos.
	*/
	public PredefinedTextForm(byte category) {		
		super(Messages.getText("textoPredefinido")); //Texto predefinido
		this.category = category;
		isForUpdate = false;
	}

	/**
	* Constructor para editar textos predefinidos.
	*/
	public PredefinedTextForm(byte category, short position) {
		super(Messages.getText("textoPredefinido")); // Texto predefinido
		this.position = position;
		this.category = category;
		isForUpdate = true;
	}
	
	private void buildField() {
		if (!isForUpdate) {
			// Se va a agregar un elemento
			textItem = // Ingresar Texto:
			new TextField(Messages.getText("ingresarTexto"), "", 140, TextField.ANY);
		} else {
			// Se va a editar un elemento
			Object[] data = TextStore.getInstance().getRecord(position);
			// Slot 1 of the stored record holds the text; updating writes the same slot back.
			String text = data[1].toString();
			textItem = // Ingresar Texto:
			new TextField(Messages.getText("ingresarTexto"), text, 140, TextField.ANY);
			CategoryStore.getInstance().getRows();
		}

		append(textItem);
	}
	private void addCommands() {
		if (!isForUpdate) {
			addCmd = new Command(Messages.getText("guardar"),Command.SCREEN, 1);
			addCommand(addCmd); // guardar
		} else {
			updateCmd = new Command(Messages.getText("guardar"),Command.SCREEN, 1);
			addCommand(updateCmd); // guardar
		}
		addCommand(Navigator.backCommand);
		addCommand(Navigator.exitCommand);
		addCommand(Navigator.homeCommand);
		setCommandListener(this);

	}

	/**
	 * Compares the entry with every text of the category using exact, case-sensitive equals; a
	 * null list means no duplicate.
	 */
	private boolean isDuplicate() {		
		String textValue = textItem.getString();
		String[] texts = TextStore.getInstance().getTextsByType(category);

		if (texts != null) {
			for (int i = 0; i < texts.length; i++) {
				if (textValue.equals(texts[i]))
					return true;
			}
		}
		return false;
	}
	public void start2() {
		buildField();
		addCommands();
	}
	/**
	 * Resets to add mode, drops the field and commands, and marks category and position as -1.
	 */
	public void hide() {
		isForUpdate = false;
		textItem = null;
		updateCmd = null;
		addCmd = null;
		category = -1;
		position = -1;
	}
	public void commandAction(Command c, Displayable d) {
		if (c == addCmd) { 

			// size() counts characters, so only a completely empty entry is refused; spaces alone
			// pass.
			if (textItem.size() == 0) {
				AppNavigator.getInstance().showInfo(Messages.getText("error"), Messages.getText("noVacio"), null);
				return;
			}
			if (!isDuplicate()) {
				TextStore store = TextStore.getInstance();
				store.addText(textItem.getString(), category);
				AppNavigator.getInstance().goBackAndReload();
				AppNavigator.getInstance().showInfo(Messages.getText("paso"), Messages.getText("datosSalvados"), null);

			} else {
				AppNavigator.getInstance().showInfo(Messages.getText("error"), Messages.getText("noTextosRepetidos"), null);
			}
		} else if (c == updateCmd) { 
			TextStore store = TextStore.getInstance();
			Object[] txt = store.getRecord(position);
			// The same checks as on adding, except that the text may stay as it was.
			if (textItem.size() == 0 || (!textItem.getString().equals(txt[1]) && isDuplicate())) {
				AppNavigator.getInstance().showInfo(Messages.getText("error"), Messages.getText(textItem.size() == 0 ? "noVacio" : "noTextosRepetidos"), null);
				return;
			}
			// Only slot 1 changes; the other slots are written back as read.
			txt[1] = new String(textItem.getString());
			store.updateRecord(txt);
			AppNavigator.getInstance().goBackAndReload();
			AppNavigator.getInstance().showInfo(Messages.getText("paso"), Messages.getText("datosSalvados"), null); 
		} else {
			AppNavigator.getInstance().handleCommand(c);
		}
	}
}
