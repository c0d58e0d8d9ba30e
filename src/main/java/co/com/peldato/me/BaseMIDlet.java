/*
 * Base MIDlet that keeps the most recently constructed instance in the static instancia so other
 * classes can reach the display and quitApp, which runs destroyApp(true) and then notifyDestroyed.
 */
package co.com.peldato.me;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseMIDlet extends MIDlet {

	public static BaseMIDlet instancia;

  public BaseMIDlet() {
	  instancia = this;
  }

  public abstract void startApp() throws MIDletStateChangeException;

  public abstract void pauseApp();

  public abstract void destroyApp(boolean unconditional)
      throws MIDletStateChangeException;

  public final void quitApp() {
    try {
      destroyApp(true);
      notifyDestroyed();
    } catch (MIDletStateChangeException ex) {
      // If destroyApp throws, notifyDestroyed is skipped and the MIDlet keeps running.
      ex.printStackTrace();
    }
  }
}
