/*
 * Shows an image and a text while a loading Runnable runs on its own thread. A second thread waits
 * for that loader, keeps the splash up for at least four seconds in all, then shows nextSplash or
 * a LicenseForm depending on Settings.mode. Before anything is shown, checkExpiry loads the
 * license and, in mode -1, either counts the days left or saves a license with mode 1 once the
 * allowed time has passed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * Clase que muestra el Splash Screen mientra se cargan los datos.
 */
public final class SplashCanvas extends Canvas implements Runnable {
	private Image splashImage;
	private String splashText;
	private Thread thread;
	private Runnable runnable;
	private Display display;
	private Displayable nextSplash;
	private long daysRemaining;

	public SplashCanvas(Runnable runnable, Display display, Displayable nextSplash, Image image, String text) {
		this.runnable = runnable;
		this.display = display;
		this.nextSplash = nextSplash;
		this.splashImage = image;
		this.splashText = text;
	}

	public void show() {
		// Runs first so daysRemaining is set before the first paint.
		checkExpiry();
		display.setCurrent(this);
		// Kept in a field so run can join it.
		thread = new Thread(runnable);
		thread.start();
		new Thread(this).start(); //Thread que va a mostrar Splash Screen.
	}

	private static void clearBackground(Graphics g) {
		int color = g.getColor();
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, g.getClipWidth() - 1, g.getClipHeight() - 1);
		g.setColor(color);
	}

	public void paint(Graphics g) {
		short width = (short) (g.getClipWidth() / 2);
		short height = (short) (g.getClipHeight() / 2);

		clearBackground(g);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		// In any mode but 0 a "days left" line is drawn at the bottom with the text just above it;
		// daysRemaining stays 0 unless checkExpiry computed it.
		if (Settings.mode != 0) {
			g.drawImage(splashImage, width, height, Graphics.VCENTER | Graphics.HCENTER);
			String remaining = "";
			remaining = remaining + daysRemaining + " days left";
			g.drawString(remaining, width, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(splashText, width, getHeight() - g.getFont().getHeight() - 2, Graphics.BASELINE | Graphics.HCENTER);
			return;
		}

		g.drawImage(splashImage, width, height, Graphics.VCENTER | Graphics.HCENTER);
		g.drawString(splashText, width, getHeight(), Graphics.BASELINE | Graphics.HCENTER);

	}

	public void run() {

		long timeStarted = System.currentTimeMillis();
		try {
			thread.join();
			long timeEnded = System.currentTimeMillis();
			// Example: a load of 1500 ms leaves a 2500 ms sleep; a load of 4 s or more means no
			// sleep.
			long sleepTime = 4 * 1000L - (timeEnded - timeStarted);
			if (sleepTime > 0) {
				Thread.sleep(sleepTime);
			}
			goToNext();
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
	}

	private void goToNext() {
		// Modes -1 and 0 continue to nextSplash; every other mode shows a new LicenseForm with a
		// null argument instead.
		switch (Settings.mode) {
		case -1:
		case 0:
			display.setCurrent(nextSplash);
			break;

		case 1:
		case 3:
			LicenseForm licenseReminder = new LicenseForm(null);
			licenseReminder.start2();
			display.setCurrent(licenseReminder); 
			break;

		default:
			LicenseForm licenseForm = new LicenseForm(null);
			licenseForm.start2();
			display.setCurrent(licenseForm);
			break;
		}
	}

	private void checkExpiry() {
		try {
			LicenseStore.getInstance().loadLicense();
			if (Settings.mode == -1) {
				// Elapsed time since baseTime, taken as absolute so a current time before baseTime
				// also counts as elapsed. Example: with a limit of 30 days and 10.5 days elapsed,
				// the else branch stores 19, since the division drops the fraction.
				long delta = Math.abs(System.currentTimeMillis() - Settings.baseTime); 
				if (delta >= Settings.maxAgeMillis) {
					LicenseStore.getInstance().saveLicense((byte) 1, Settings.lastTime, Settings.timeout);
				} else {
					daysRemaining = (Settings.maxAgeMillis - delta) / 86400000L;
				}
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
}
