/*
 * Base navigation over a stack of screens. switchTo prepares a screen with start2, pushes it and
 * displays it. goBack and goHome pop and hide screens before showing the new top. Alerts are
 * queued with callSerially so they land over the screen beneath. handleCommand maps the shared
 * back, home, register and exit commands to these moves, opening LicenseForm for register and
 * releasing everything before quitting on exit.
 */
package unnamed;

import co.com.peldato.me.BaseMIDlet;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class Navigator {

  /**
   * Stack of Screen objects; the top is what is displayed, and the bottom is the home screen that
   * clearStack keeps.
   */
  private Stack screens;
  private Display display;
  private ProgressCanvas waitScreen;

  /**
   * Static, so every form shares the same command objects; each constructor recreates them and
   * releaseAll clears them.
   */
  public static Command exitCommand;
  public static Command homeCommand;
  public static Command backCommand;
  public static Command acceptCommand;
  public static Command cancelCommand;
  public static Command registerCommand;

  public final int screenCount() {
    return screens.size();
  }

  public final void push(Screen screen) {
    screens.push(screen);
  }

  public abstract void releaseInstance();
  
  public final void show(Screen screen) {
    switchTo(null, screen, true);
  }

  private void showRegister() {
    show(new LicenseForm(this));
  }

  public final void switchTo(final Alert alertToShow, final Screen
                             screen, final boolean withWaitScreen) {
    // With a wait text, start2 runs on a new thread behind the animated canvas, and the screen is
    // pushed only once it is ready; otherwise everything runs on the caller's thread.
    if ((waitScreen != null) && withWaitScreen) {
      waitScreen.resetProgress();
      waitScreen.start();
      display.setCurrent(waitScreen);
      // La pantalla se prepara en otro hilo mientras se muestra la espera
      new Thread() {
        public final void run() {
          screen.start2();
          push(screen);
          showTop(alertToShow);
          getWaitScreen(Navigator.this).stop();
        }
      }.start();
    } else {
      screen.start2();
      push(screen);
      showTop(alertToShow);
    }
  }

  private void pop() {
    Screen s;

    // hide lets the popped screen drop its widgets; an empty stack throws EmptyStackException.
    if ( (s = (Screen) screens.pop()) instanceof Screen) {
      s.hide();
    }
  }

  private void clearStack() {
    // Stops at one screen, so the stack must not be empty, or pop throws.
    while (screenCount() != 1) {
      pop();
    }
  }

  private Screen top() {
    return (Screen) screens.peek();
  }

  public Navigator() {
    this(null);
  }

  public Navigator(String waitScreenText) {
    screens = new Stack();
    createCommands();
    setWaitText(waitScreenText);
    // Needs a constructed MIDlet, since the display comes from BaseMIDlet.instancia.
    display = Display.getDisplay(BaseMIDlet.instancia);
  }

  private void setWaitText(String text) {
    waitScreen = null;
    if (text != null) {
      waitScreen = new ProgressCanvas(text);
      waitScreen.setMessage(Messages.getText("espere"), ProgressCanvas.MODE_ANIMATED);
    }
  }

  private static void createCommands() {
    backCommand = null;
    homeCommand = null;
    exitCommand = null;
    // Este comando se crea pero no se usa
    new Command(Messages.getText("seleccionar"), Command.SCREEN, 1);
    backCommand = new Command(Messages.getText("atras"), Command.BACK, 1);
    homeCommand = new Command(Messages.getText("inicio"), Command.SCREEN, 1);
    exitCommand = new Command(Messages.getText("salir"), Command.EXIT, 1);
    acceptCommand = new Command(Messages.getText("aceptar"), Command.OK, 1);
    cancelCommand = new Command(Messages.getText("cancelar"), Command.CANCEL, 1);
    registerCommand = new Command(Messages.getText("registrar"), Command.SCREEN, 10);
  }

  public final void goHome() {
    goHomeWith(null);
  }

  public final void goHomeWith(Alert alert) {
    clearStack();
    showTop(alert);
  }

  public final void refresh() {
    showTop(null);
  }

  public final void showTop(Alert alert) {
    if (alert != null) {
      setAlert(alert, (Displayable) top());
    } else {
      display.setCurrent( (Displayable) top());
    }
  }

  // La alerta espera tras los cambios de pantalla ya encolados: el menu de comandos del emulador
  // encola la pantalla de atras antes de pasar el comando, y esa pantalla reemplazaria la alerta.
  private void setAlert(final Alert alert, final Displayable next) {
    display.callSerially(new Runnable() {
      public void run() {
        display.setCurrent(alert, next);
      }
    });
  }

  public final void goBack() {
    goBackWith(null);
  }

  public final void goBackWith(Alert alert) {
    pop();
    showTop(alert);
  }

  public final void showInfo(String title, String text, Image image) {
    Alert alert;

    alert = new Alert(title);
    alert.setString(text);
    if (image != null) {
      alert.setImage(image);
    }
    alert.setTimeout(Alert.FOREVER);
    alert.setType(AlertType.INFO);
    // The stack is not changed; dismissing the alert returns to the screen on top.
    setAlert(alert, (Displayable) top());
  }

  public final void showInfoThen(String title, String text, Image image,
                                 Screen screen) {
    // The screen is prepared and pushed first, so the alert returns to it.
    screen.start2();
    push(screen);
    showInfo(title, text, image);
  }

  public final Alert confirm(String okText, String cancelText, String
                             title, String text) {
    return confirm(okText, cancelText, title, text, top());
  }

  public final Alert confirm(String okText, String cancelText, String
                             title, String text, Screen screen) {
    Alert alert;
    Command okCommand, cancelCommand;

    // These commands are new on each call, so the listener can tell them apart only by type or
    // label; the returned alert lets it recognise where the command came from.
    okCommand = new Command(okText, Command.OK, 1);
    cancelCommand = new Command(cancelText, Command.CANCEL, 1);
    alert = new Alert(title);
    alert.setString(text);
    alert.setTimeout(Alert.FOREVER);
    alert.setType(AlertType.CONFIRMATION);
    alert.addCommand(okCommand);
    alert.addCommand(cancelCommand);
    // The screen serves both as the alert's listener and as the Displayable behind it, so
    // implementations must be both.
    alert.setCommandListener(screen);
    setAlert(alert, (Displayable)screen);
    return alert;
  }

  public final Screen currentScreen() {
    return top();
  }

  private void releaseAll() {
    screens = null;
    display = null;
    exitCommand = null;
    homeCommand = null;
    backCommand = null;
    acceptCommand = null;
    cancelCommand = null;
    registerCommand = null;
    waitScreen = null;
  }

  public final void handleCommand(Command command) {
    if (command == homeCommand) {
      goHome();
    } else if (command == backCommand) {
      goBack();
    } else if (command == registerCommand) {
      showRegister();
    } else if (command == exitCommand) {
      // After releaseAll the stack and display are null, so this navigator cannot be used again.
      releaseAll();
      releaseInstance();
      BaseMIDlet.instancia.quitApp();
    }
  }

  /**
   * Static accessor that the wait thread in switchTo uses to stop the canvas.
   */
  public static ProgressCanvas getWaitScreen(Navigator n) {
    return n.waitScreen;
  }
}
