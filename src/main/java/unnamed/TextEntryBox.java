package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/***
 * Clase que representa un cuadro de texto para introducir texto (spot o nota)
 */
public final class TextEntryBox extends TextBox implements Screen
{		
	private ReminderForm owner;
	private Command nextCommand;
	private short index;
	
	/***
	 * Constructor sin índice de item (el índice queda en -1).
	 * @param owner
	 * @param usedLength
	 */
	public TextEntryBox(ReminderForm owner, short usedLength) {
		// Capacity is 160 minus usedLength, so 40 gives 120 characters. TextBox rejects a
		// capacity of zero or less, and initial text longer than the capacity.
		super(Messages.getText("escribirTexto"), owner.text, 160 - usedLength, TextField.ANY);
		this.owner = owner;
		// -1 marks a new item rather than an edit of an existing one.
		this.index = -1;
	}
	
	/***
	 * Constructor para cuando se esta editando un item de texto existente.
	 * @param owner
	 * @param usedLength
	 */
	public TextEntryBox(ReminderForm owner, short index, short usedLength) {
		super(Messages.getText("escribirTexto"), owner.text, 160 - usedLength, TextField.ANY);
		this.owner = owner;
		this.index = index;
	}
	
	//implements Screen
	
	public final void start2() {
		addCommands();
	}
	
	public final void hide() {
		owner = null;
		nextCommand = null;
		index = -1;
	}
	
	private void addCommands() {
		nextCommand = new Command(Messages.getText("siguiente"), Command.SCREEN, 1);
		addCommand(nextCommand);
		addCommand(Navigator.exitCommand);
		addCommand(Navigator.backCommand);
		addCommand(Navigator.homeCommand);
		setCommandListener(this);
	}
	
	public final void commandAction(Command c, Displayable d) {
		// Empty text is refused with an error and the box stays open. Otherwise the text is copied
		// to owner before the editor opens.
		if (c == nextCommand) { 
			if (size() != 0) {
				owner.text = getString();
				if (index == -1) {
					AppNavigator.getInstance().showEditor(owner);
				} else {
					AppNavigator.getInstance().showEditor(index, owner);
				}
			} else
				AppNavigator.getInstance().showInfo(
						Messages.getText("error"), 
						Messages.getText("noVacio"), 
						null);
		} else
			AppNavigator.getInstance().handleCommand(c);
	}
	
}
