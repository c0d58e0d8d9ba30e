/*
 * Form that either adds a new category or renames an existing one, depending on which constructor
 * ran. start2 builds a 20-character name field, prefilled when editing, along with a save or
 * update command and the shared navigation commands. Saving and updating both reject an empty name
 * or one that is already stored, reporting the error through an alert. On success they write to
 * CategoryStore and return to the previous screen. hide drops the field, the row and the commands.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class CategoryForm extends Form implements CommandListener,
    unnamed.Screen {

  private boolean editing;
  /**
   * Row from CategoryStore for the category being edited; index 1 holds its name, which update
   * rewrites before sending the whole row back.
   */
  private Object[] data;

  private TextField nameField;

  private Command saveCommand;
  private Command updateCommand;

  public CategoryForm() {
    super(Messages.getText("categoria"));

    editing = false;
  }

  public CategoryForm(byte id) {
    super(Messages.getText("categoria"));

    data = CategoryStore.getInstance().getRow(id);
    editing = true ;
  }

  private void buildCommands() {
    if (!editing) {
      saveCommand = new Command(Messages.getText("guardar"),
                                Command.SCREEN,
                                1);
      addCommand(saveCommand);
    } else {
      updateCommand = new Command(Messages.getText("actualizar"),
                                  Command.SCREEN,
                                  1);
      addCommand(updateCommand);
    }
    // These are static fields created by the Navigator constructor, so a navigator must exist
    // before start2 runs.
    addCommand(Navigator.backCommand);
    addCommand(Navigator.exitCommand);
    addCommand(Navigator.homeCommand);
    setCommandListener(this);
  }

  private void buildFields() {
    //==> Si se está editando se cargan los datos previos
    if (editing) {
      nameField = new TextField(Messages.getText("nombreCategoria"), data[1].toString(),
                                20, TextField.ANY);
    }
    //==> Si no se está editando se muestran los campos vacíos
    else {
      nameField = new TextField(Messages.getText("nombreCategoria"), "",
                                20, TextField.ANY);
    }

    append(nameField);
  }

  /**
   * Compares the typed text exactly, case included, with every stored name; a null list counts as
   * no match.
   */
  private boolean nameExists() {
    String actual;
    String[] names;

    actual = nameField.getString();
    names = CategoryStore.getInstance().getNames();
    if (names != null) {
      for (byte i = 0; i < names.length; i++) {
        if (actual.equals(names[i])) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Must run before any command arrives, because commandAction reads nameField first.
   */
  public final void start2() {
    buildFields();
    buildCommands();
  }

  public final void hide() {
    nameField = null;
    data = null;
    editing = false;
    saveCommand = null;
    updateCommand = null;
  }

  public final void commandAction(Command c, Displayable d) {
    String name;

    name = nameField.getString();

    if (c == saveCommand) {
      if (name.length() == 0) {
        AppNavigator.getInstance().showInfo(Messages.getText("error"),
                                            Messages.getText("noVacio"),
                                            null);
        return;
      }

      if (nameExists()) {
        AppNavigator.getInstance().showInfo(Messages.getText("error"),
                                            Messages.getText("NoCategoriaRepetida"),
                                            null);
        return;
      }

      CategoryStore.getInstance().addCategory(name);
      // Going back before showInfo makes the confirmation follow the return to the earlier screen.
      AppNavigator.getInstance().goBackAndReload();
      AppNavigator.getInstance().showInfo(Messages.getText("paso"),
                                          Messages.getText("datosSalvados"),
                                          null);
      return;
    }

    if (c == updateCommand) {
      // The same checks as on saving, except that the name may stay as it was.
      if (name.length() == 0 || (!name.equals(data[1]) && nameExists())) {
        AppNavigator.getInstance().showInfo(Messages.getText("error"),
                                            Messages.getText(name.length() == 0 ? "noVacio" : "NoCategoriaRepetida"),
                                            null);
        return;
      }
      data[1] = new String(name);
      CategoryStore.getInstance().updateRow(data);
      AppNavigator.getInstance().goBackAndReload();
      AppNavigator.getInstance().showInfo(Messages.getText("paso"),
                                          Messages.getText("datosSalvados"),
                                          null);
      return;
    }

	// Any other command goes to the navigator, and after back the screen now shown is also
	// refreshed.
	AppNavigator.getInstance().handleCommand(c);
	if (c == Navigator.backCommand)
		AppNavigator.getInstance().refreshCurrent();
  }
}
