package javax.microedition.lcdui;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import co.com.peldato.me.reminder.SMSReminder;
import unnamed.ItemListScreen;
import unnamed.Messages;

/**
 * Test helper: starts the MIDlet as its host does and uses the screen shown as the device does,
 * handing a picked command to the screen's CommandListener and a changed item to the form's
 * ItemStateListener. Labels are found by their message key.
 */
public final class Phone {

	public static synchronized void start() throws InterruptedException {
		if (SMSReminder.instancia == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					SMSReminder.class.getName() });
		}
		waitFor(() -> current() instanceof ItemListScreen && current().getCommands().size() > 0);
	}

	public static Displayable current() {
		return Display.getDisplay(SMSReminder.instancia).getCurrent();
	}

	public static boolean has(String key) {
		Vector commands = current().getCommands();
		for (int i = 0; i < commands.size(); i++) {
			if (Messages.getText(key).equals(((Command) commands.elementAt(i)).getLabel())) {
				return true;
			}
		}
		return false;
	}

	public static void press(String key) {
		Displayable screen = current();
		Vector commands = screen.getCommands();
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (Messages.getText(key).equals(command.getLabel())) {
				screen.getCommandListener().commandAction(command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + key + " on " + screen);
	}

	public static void select(int index) {
		List list = (List) current();
		list.setSelectedIndex(index, true);
		list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
	}

	public static Item item(String key) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (Messages.getText(key).equals(form.get(i).getLabel())) {
				return form.get(i);
			}
		}
		throw new AssertionError("no item " + key + " on " + form);
	}

	/** Types into the form's last text field of that label, as its keys would. */
	public static void type(String label, String text) {
		Form form = (Form) current();
		for (int i = form.size() - 1; i >= 0; i--) {
			if (form.get(i) instanceof TextField && label.equals(form.get(i).getLabel())) {
				((TextField) form.get(i)).setString(text);
				form.fireItemStateListener(form.get(i));
				return;
			}
		}
		throw new AssertionError("no field " + label + " on " + form);
	}

	public static void choose(String key, int index, boolean selected) {
		ChoiceGroup group = (ChoiceGroup) item(key);
		group.setSelectedIndex(index, selected);
		((Form) current()).fireItemStateListener(group);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out on " + current());
		}
	}
}
