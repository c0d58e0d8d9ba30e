/*
 * Registration form. On a registered device it only says so. Otherwise it shows the device counter
 * and asks for an e-mail and a numeric license. OK recomputes the expected license from the
 * counter and e-mail and saves it through LicenseStore when it matches. In either case it then
 * shows an alert whose command quits the application. Back returns through the navigator, and hide
 * drops the widgets.
 */
package unnamed;

import co.com.peldato.me.BaseMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;

public final class LicenseForm extends Form implements CommandListener,
    unnamed.Screen {

  private TextField emailField;
  private TextField licenseField;

  private Command okCommand;
  private Command backCommand;
  private Alert alert;
  private Navigator nav;

  public LicenseForm(Navigator nav) {
    super("Register");
    this.nav = nav;
  }

  public final void start2() {
    StringItem info, device;

    // Mode 0 is the value saved after a valid license, so a registered device sees only the notice
    // and Back.
    if (Settings.mode == 0) {
      backCommand = new Command("Back", Command.BACK, 2);
      info = new StringItem("Information", "\nThis application has been registered.");
      addCommand(backCommand);
      append(info);
    } else {
      info = new StringItem("",
                            "To obtain the license number, register your device number in www.reminder-app.example/register\n\n");
      device = new StringItem("Device number", "\n" + Settings.counter);
      emailField = new TextField("E-mail", "@", 60, TextField.ANY);
      licenseField = new TextField("License number", "", 20,
                                   TextField.DECIMAL);
      okCommand = new Command("Ok", Command.OK, 1);
      append(info);
      append(device);
      append(emailField);
      append(licenseField);
      addCommand(okCommand);
      // Back is offered only when a navigator was given, since its handler calls nav.goBack.
      if (nav != null) {
        backCommand = new Command("Back", Command.BACK, 2);
        addCommand(backCommand);
      }
    }
    setCommandListener(this);
  }

  private static boolean checkLicense(int counter, String email, String license) {
    long num, lic5;
    int hash1, hash2, mult, lic1, lic2, lic4;
    String counterString, email2;

    email = email.toLowerCase();

    try {
      // A license that does not parse as a long is rejected before any hashing.
      num = Long.parseLong(license);
    } catch (NumberFormatException ignore) {
      return false;
    }

    //hash del ultimo digito de la licencia seguido del email; el resultado no se usa
    hash1 = 0;
    for (int i = 0; i < (String.valueOf((int) (num % 10)) + email).length();
         i++) {
      mult = 1;
      for (int j = 0;
           j <
           ( (String.valueOf((int) (num % 10)) + email).length() - i - 1);
           j++) {
        mult *= 31;
      }
      hash1 += ( (String.valueOf((int) (num % 10)) + email).charAt(i)
                + 254) * mult;
    }
    Math.abs(hash1);

    //hash del contador del dispositivo
    counterString = "" + counter;
    // Same base-31 polynomial as the other loops, with each character plus 254 and int overflow
    // wrapping; for the counter 7 alone the result is 55 + 254 = 309.
    hash2 = 0;
    for (int i = 0; i < counterString.length(); i++) {
      mult = 1;
      for (int j = 0; j < counterString.length() - i - 1; j++) {
        mult *= 31;
      }
      hash2 += (counterString.charAt(i) + 254) * mult;
    }

    lic1 = Math.abs(hash2);
    email2 = email;

    //hash del email
    hash1 = 0;
    for (int i = 0; i < email2.length();
         i++) {
      mult = 1;
      for (int j = 0; j < email2.length() - i - 1;
           j++) {
        mult *= 31;
      }
      hash1 += (email2.charAt(i) + 254) * mult;
    }

    lic2 = Math.abs(hash1);

    // This reduces to lic1 & lic2: the first part equals the AND, and the second part is always
    // zero.
    lic4 = (lic1 ^ lic2 ^ (lic1 | lic2)) | (lic1 & lic2 & (lic1 ^ lic2));
    hash1 = 0;
    counterString = "" + lic4;
    for (int i = 0; i < counterString.length();
         i++) {
      mult = 1;
      for (int j = 0; j < counterString.length() - i - 1;
           j++) {
        mult *= 31;
      }
      hash1 += (counterString.charAt(i) + 254) * mult;
    }
    lic4 = Math.abs(hash1);

    //la licencia esperada es el hash seguido del ultimo digito de la licencia
    lic5 = lic4 * 10L + (int) ((lic4 * 10L + (int) (num % 10L)) % 10L);

    if (lic5 == num) {
      return true;
    } else {
      return false;
    }
  }

  public final void commandAction(Command c, Displayable d) {
    String email, license;
    boolean valid;

    // The alert's only command is okCommand and this form listens to it, so any action on the
    // alert ends the application, whether the license was valid or not.
    if (d == alert) {
      BaseMIDlet.instancia.quitApp();
      return;
    }

    if (c == okCommand) {
      email = emailField.getString();
      license = licenseField.getString();
      valid = checkLicense(Settings.counter, email, license);
      alert = new Alert("Information");
      alert.setCommandListener(this);
      alert.addCommand(okCommand);
      alert.setTimeout(Alert.FOREVER);
      if (valid) {
        try {
          alert.setString("Thanks your for register.\nPlease start again.");
          // The parse cannot fail here because checkLicense already accepted the text; the license
          // number is stored in the record's date field.
          LicenseStore.getInstance().saveLicense((byte) 0,
                                                 Long.parseLong(license), Settings.timeout);
        } catch (RecordStoreException ex) {
          ex.printStackTrace();
        }
      } else {
        alert.setString("License number is incorrect.\nNow quit the application.");
      }
      // Because a listener is set, the alert stays up until its command is chosen.
      Display.getDisplay(BaseMIDlet.instancia).setCurrent(alert, this);
    } else {
      nav.goBack();
    }
  }

  public final void hide() {
    emailField = null;
    licenseField = null;
    okCommand = null;
    alert = null;
    backCommand = null;
  }
}
