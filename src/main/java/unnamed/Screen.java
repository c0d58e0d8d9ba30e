/*
 * A command listener with start2 to fill a screen and hide to clear it.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;

public interface Screen
extends CommandListener
{
	public void start2();
	public void hide();
}
