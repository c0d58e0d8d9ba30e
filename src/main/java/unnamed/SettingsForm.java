/*
 * Lets the user pick the interface language and a snooze time in minutes. start2 builds both
 * choice groups, preselecting the current language and the current ReminderAlarm.leadMinutes, and
 * installs exit, cancel and accept commands. Saving stores both values through ConfigStore, copies
 * the minutes into leadMinutes, then goes back with a reload and shows a notice whose text depends
 * on whether the language changed.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

/***
 * Representa el formulario que se mostrará al usuario para cambiar la configuración de
 * la aplicación.
 */
public final class SettingsForm 
extends Form
implements Screen, CommandListener
{
	
	private ChoiceGroup languageChoice;
	private ChoiceGroup snoozeChoice;
	private Command saveCommand, cancelCommand;
	/**
	 * Language index at build time, or -1 before buildForm runs; saveSettings compares the new
	 * selection against it.
	 */
	private byte languageIndex = -1;
	
	public SettingsForm() {
		super(Messages.getText("configuracion"));
	}
	
	//implements Screen
	
	public final void start2() {
		buildForm();
		addCommands();
	}
	
	public final void hide() {
		saveCommand = null;
		cancelCommand = null;
		// Needs a prior start2, since languageChoice is dereferenced here.
		languageChoice.deleteAll();
		languageChoice = null;
		snoozeChoice.deleteAll();
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == saveCommand) {
			// True only when storing succeeded and the language differs from languageIndex; false
			// covers an unchanged language and a failed save alike.
			if (saveSettings()) {
				AppNavigator.getInstance().goBackAndReload();
				AppNavigator.getInstance().showInfo(
						Messages.getText("aviso"),
						Messages.getText("cambioIdioma"),
						null);
			} else {
				AppNavigator.getInstance().goBackAndReload();
				AppNavigator.getInstance().showInfo(
						Messages.getText("aviso"),
						Messages.getText("cambioSnooze"),
						null);
			}
		} else if (c == cancelCommand) {
			AppNavigator.getInstance().goHome();
		} else {
			AppNavigator.getInstance().handleCommand(c);
			if (c == Navigator.backCommand)
				AppNavigator.getInstance().refreshCurrent();
		}
	}

	/***
	 * Valida la información ingresada y guarda la configuración en 
	 * el recordstore.
	 */
	private boolean saveSettings() {
		try {
			ConfigStore cs = ConfigStore.getInstance();
			// The popup entries are the strings "1", "5", "15" and "30", so parseByte gives
			// minutes that fit in a byte.
			cs.saveValues(
					(byte) languageChoice.getSelectedIndex(),
					Byte.parseByte(snoozeChoice.getString(snoozeChoice.getSelectedIndex())));
			ReminderAlarm.getInstance().leadMinutes = 
				Byte.parseByte(snoozeChoice.getString(snoozeChoice.getSelectedIndex()));
			if (languageChoice.getSelectedIndex() == languageIndex)
				return false;
			return true;
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/***
	 * Carga el formulario con los choicegroups.
	 */
	private void buildForm() {
		languageChoice = new ChoiceGroup(Messages.getText("idioma"), ChoiceGroup.EXCLUSIVE);
		languageChoice.append(Messages.getText("ingles"), null);
		languageChoice.append(Messages.getText("espanol"), null);
		// The language index from Messages is used as the position in this list, so the append
		// order above must match its numbering.
		languageChoice.setSelectedIndex(Messages.getLanguage(), true);
		languageIndex = Messages.getLanguage();
		
		snoozeChoice = new ChoiceGroup(Messages.getText("tiempoDormir"), ChoiceGroup.POPUP);
		snoozeChoice.append("1", null);
		snoozeChoice.append("5", null);
		snoozeChoice.append("15", null);
		snoozeChoice.append("30", null);
		// If leadMinutes is none of the four values, no case runs and the popup keeps its own
		// default selection.
		switch (ReminderAlarm.getInstance().leadMinutes) {	
			case 1: snoozeChoice.setSelectedIndex(0, true);
				break;
			case 5: snoozeChoice.setSelectedIndex(1, true);
				break;	
			case 15: snoozeChoice.setSelectedIndex(2, true);
				break;
			case 30: snoozeChoice.setSelectedIndex(3, true);
				break;
		}
		append(languageChoice);
		append(snoozeChoice);
	}
	
	private void addCommands() {
		// These alias the shared Navigator commands, and commandAction matches them by identity.
		saveCommand = Navigator.acceptCommand;
		cancelCommand = Navigator.cancelCommand;
		addCommand(Navigator.exitCommand);
		addCommand(cancelCommand);
		addCommand(saveCommand);
		setCommandListener(this);
	}
	
}
