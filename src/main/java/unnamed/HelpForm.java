/*
 * Shows the help text in a form titled from Messages. start2 appends the text, adds back and exit
 * commands and registers the form as their listener, and hide removes all of that, so each start2
 * should be matched by a hide before the next one. Every command goes to AppNavigator.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpForm extends Form implements Screen, CommandListener
{
	public HelpForm() {
		super(Messages.getText("ayuda"));
	}

	public final void commandAction(Command c, Displayable d) {
		AppNavigator.getInstance().handleCommand(c);
		// Going back also asks the navigator to refresh the screen that is now current.
		if (c == Navigator.backCommand)
			AppNavigator.getInstance().refreshCurrent();
	}
	
	//implements Screen
	
	public final void start2() {
		appendHelpText();
		addCommands();
	}
	
	/**
	 * Removes the help text and the two commands that start2 added.
	 */
	public final void hide() {
		deleteAll();
		removeCommand(Navigator.backCommand);
		removeCommand(Navigator.exitCommand);
	}
	
	private void appendHelpText() {
		append(Messages.getText("textoAyuda"));
	}
	
	private void addCommands() {
		addCommand(Navigator.backCommand);
		addCommand(Navigator.exitCommand);
		setCommandListener(this);	
	}

}
