/*
 * Drives the running MIDlet from JUnit the way a user on the phone would. start boots the headless
 * host once and waits for the home list. Every query goes through current, which first drains the
 * display's serial queue, so a screen set by an earlier call is what gets seen. Commands and form
 * items are looked up by label, then pressed, typed or chosen by calling the listener that the
 * screen itself holds. waitFor polls any condition every 50 ms and fails with the screen then
 * shown.
 */
package javax.microedition.lcdui;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;

import co.com.peldato.me.reminder.SMSReminder;
import unnamed.ItemListScreen;
import unnamed.Messages;

/**
 * Test helper: starts the MIDlet as its host does and uses the screen shown as the device does,
 * pressing a command from its soft key or the host's menu, and handing a changed item to the
 * form's ItemStateListener. Commands and items are found by their label or its message key.
 */
public final class Phone {

	/**
	 * Synchronized and guarded by the MIDlet's static instance, so all test classes in one JVM
	 * share one running program and later calls only wait. The wait needs both the home
	 * ItemListScreen and its salir command, so no test starts before that command can be pressed.
	 */
	public static synchronized void start() throws InterruptedException {
		if (SMSReminder.instancia == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					SMSReminder.class.getName() });
		}
		waitFor(() -> current() instanceof ItemListScreen && command("salir") != null);
	}

	/** Lets the host go back to its launcher when the MIDlet quits, instead of ending this JVM. */
	public static void keepHostOnQuit() throws ReflectiveOperationException {
		// The flag is a private field of the host, so it is reached by reflection and set on the
		// emulator object that the bridge returns.
		Field exit = Common.class.getDeclaredField("exitOnMIDletDestroy");
		exit.setAccessible(true);
		exit.setBoolean(MIDletBridge.getMicroEmulator(), false);
	}

	public static boolean quit() {
		// The MIDlet counts as quit once the bridge no longer holds a context for its instance.
		return MIDletBridge.getMIDletContext(SMSReminder.instancia) == null;
	}

	/** The screen shown once the display has run what was asked of it before. */
	public static Displayable current() {
		// Queuing an empty task and waiting for it flushes earlier screen changes before
		// getCurrent is read.
		serially(() -> { });
		return Display.getDisplay(SMSReminder.instancia).getCurrent();
	}

	/** Runs the task on the display's queue, after what was asked of it before, and waits for it. */
	private static void serially(Runnable task) {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(SMSReminder.instancia).callSerially(() -> {
			try {
				task.run();
			} finally {
				// Counted down in finally, so a task that throws still releases the waiting
				// thread.
				done.countDown();
			}
		});
		try {
			// The result of await is not checked: after 5 seconds the caller goes on even if the
			// task has not run.
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean named(String label, String key) {
		// A label matches the key itself or the key's text in the current language, so tests can
		// also name commands such as Ok and Back by their plain label.
		return key.equals(label) || Messages.getText(key).equals(label);
	}

	public static Command command(String key) {
		// Returns the first command in getCommands order whose label matches, or null when none
		// does.
		Vector commands = current().getCommands();
		for (int i = 0; i < commands.size(); i++) {
			if (named(((Command) commands.elementAt(i)).getLabel(), key)) {
				return (Command) commands.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * Presses the command as the phone does: from its soft key, or else from the host's command
	 * menu. The host fills that menu on the display's queue, so it is awaited until it lists the
	 * command. The entry is picked on that queue too: the screen that the host queues back on a
	 * pick rebuilds the menu, and would otherwise reset the pick before the host reads it.
	 */
	public static void press(String key) throws InterruptedException {
		Displayable screen = current();
		Command command = command(key);
		if (command == null) {
			throw new AssertionError("no command " + key + " on " + screen);
		}
		// A command shown on a soft key is delivered straight to the screen's own listener, with
		// no menu involved.
		Vector buttons = DeviceFactory.getDevice().getSoftButtons();
		for (int i = 0; i < buttons.size(); i++) {
			if (((SoftButton) buttons.elementAt(i)).getCommand() == command) {
				screen.getCommandListener().commandAction(command, screen);
				return;
			}
		}
		CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
		// Requires a screen other than the one pressed from, and one that already lists the label,
		// so the old screen is never mistaken for the menu.
		waitFor(() -> current() != screen && entry(command.getLabel()) >= 0);
		List menu = (List) current();
		int index = entry(command.getLabel());
		serially(() -> {
			menu.setSelectedIndex(index, true);
			menu.getCommandListener().commandAction(List.SELECT_COMMAND, menu);
		});
	}

	private static int entry(String label) {
		Displayable menu = current();
		// The condition fails at once when the current screen is not a List, so any other screen
		// gives -1.
		for (int i = 0; menu instanceof List && i < ((List) menu).size(); i++) {
			if (((List) menu).getString(i).equals(label)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Closes the alert shown, as its default command does. The host sets an alert at once but
	 * queues a plain screen, so a screen set just before a notice may still win over it.
	 */
	public static void dismiss() {
		// Does nothing when no alert is shown, so tests may call it after a save whether or not a
		// notice appeared.
		if (current() instanceof Alert) {
			current().getCommandListener().commandAction(Alert.DISMISS_COMMAND, current());
		}
	}

	/**
	 * Unlike a menu pick in press, this sets the selection and sends SELECT_COMMAND from the test
	 * thread, not on the display queue.
	 */
	public static void select(int index) {
		List list = (List) current();
		list.setSelectedIndex(index, true);
		list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
	}

	public static Item item(String key) {
		// Casts the current screen, so it throws ClassCastException when no Form is shown; the
		// first item whose label matches is returned.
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
		// Searches from the end, so when a form holds several text fields with one label, the last
		// one is typed into.
		for (int i = form.size() - 1; i >= 0; i--) {
			if (form.get(i) instanceof TextField && named(form.get(i).getLabel(), key)) {
				((TextField) form.get(i)).setString(text);
				// Firing the form's listener as a key press would means a form that reacts to
				// edits sees the new text.
				form.fireItemStateListener(form.get(i));
				return;
			}
		}
		throw new AssertionError("no field " + key + " on " + form);
	}

	public static void choose(String key, int index, boolean selected) {
		ChoiceGroup group = (ChoiceGroup) item(key);
		// With selected false the entry is cleared instead; the listener fires either way.
		group.setSelectedIndex(index, selected);
		((Form) current()).fireItemStateListener(group);
	}

	/**
	 * Ten-second default.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, 10);
	}

	public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
		// Each try sleeps 50 ms, so seconds * 20 tries span the given seconds. The condition is
		// checked once more after the loop, so a success during the last sleep still passes.
		for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out on " + current());
		}
	}
}
