package javax.microedition.lcdui;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import co.com.peldato.me.reminder.SMSReminder;
import unnamed.ItemListScreen;
import unnamed.Messages;

/**
 * Test helper: starts the MIDlet as its host does and uses the screen shown as the device does,
 * handing a picked command to the screen's CommandListener and a changed item to the form's
 * ItemStateListener. Commands and items are found by their label or its message key.
 */
public final class Phone {

	public static synchronized void start() throws InterruptedException {
		if (SMSReminder.instancia == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					SMSReminder.class.getName() });
		}
		waitFor(() -> current() instanceof ItemListScreen && command("salir") != null);
	}

	/** Lets the host go back to its launcher when the MIDlet quits, instead of ending this JVM. */
	public static void keepHostOnQuit() throws ReflectiveOperationException {
		Field exit = Common.class.getDeclaredField("exitOnMIDletDestroy");
		exit.setAccessible(true);
		exit.setBoolean(MIDletBridge.getMicroEmulator(), false);
	}

	public static boolean quit() {
		return MIDletBridge.getMIDletContext(SMSReminder.instancia) == null;
	}

	/** The screen shown once the display has run what was asked of it before. */
	public static Displayable current() {
		Display display = Display.getDisplay(SMSReminder.instancia);
		CountDownLatch settled = new CountDownLatch(1);
		display.callSerially(settled::countDown);
		try {
			settled.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return display.getCurrent();
	}

	private static boolean named(String label, String key) {
		return key.equals(label) || Messages.getText(key).equals(label);
	}

	public static Command command(String key) {
		Vector commands = current().getCommands();
		for (int i = 0; i < commands.size(); i++) {
			if (named(((Command) commands.elementAt(i)).getLabel(), key)) {
				return (Command) commands.elementAt(i);
			}
		}
		return null;
	}

	public static void press(String key) {
		Displayable screen = current();
		if (command(key) == null) {
			throw new AssertionError("no command " + key + " on " + screen);
		}
		screen.getCommandListener().commandAction(command(key), screen);
	}

	/**
	 * Closes the alert shown, as its default command does. The host sets an alert at once but
	 * queues a plain screen, so a screen set just before a notice may still win over it.
	 */
	public static void dismiss() {
		if (current() instanceof Alert) {
			current().getCommandListener().commandAction(Alert.DISMISS_COMMAND, current());
		}
	}

	public static void select(int index) {
		List list = (List) current();
		list.setSelectedIndex(index, true);
		list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
	}

	public static Item item(String key) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (named(form.get(i).getLabel(), key)) {
				return form.get(i);
			}
		}
		throw new AssertionError("no item " + key + " on " + form);
	}

	/** Types into the form's last text field of that label, as its keys would. */
	public static void type(String key, String text) {
		Form form = (Form) current();
		for (int i = form.size() - 1; i >= 0; i--) {
			if (form.get(i) instanceof TextField && named(form.get(i).getLabel(), key)) {
				((TextField) form.get(i)).setString(text);
				form.fireItemStateListener(form.get(i));
				return;
			}
		}
		throw new AssertionError("no field " + key + " on " + form);
	}

	public static void choose(String key, int index, boolean selected) {
		ChoiceGroup group = (ChoiceGroup) item(key);
		group.setSelectedIndex(index, selected);
		((Form) current()).fireItemStateListener(group);
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, 10);
	}

	public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out on " + current());
		}
	}
}
