/*
 * Builds and runs a reminder entry form with destination, phone and sender fields, an exclusive
 * category list, a text list filled from the chosen category, and a one-entry SMS checkbox. start2
 * must run before the items are used, since it creates and appends them, empty for a new reminder
 * or prefilled from a stored row when editing. Picking a category reloads the text list, and
 * picking a text copies it into the public text field. The next command passes the form to the
 * navigator's text entry screen only when all three fields are non-empty. save then adds a new row
 * or overwrites the loaded one.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class ReminderForm extends Form 
	implements CommandListener, ItemStateListener, Screen {
	// ---------- atributos ----------
	private Command nextCommand;
	private TextField destinationField, phoneField, senderField;
	private ChoiceGroup categoryGroup, textGroup, smsGroup;
	/**
	 * Row loaded when editing. Its slots are 0 destination, 1 sender, 2 text, 3 phone, 4 category
	 * key (Byte), 5 send-SMS flag (Boolean) and 6 type (Byte).
	 */
	private Object[] data;
	private boolean editing;
	/**
	 * -1 means a new reminder. Any other value makes save update data instead of adding a
	 * row.
	 */
	private short reminderId;
	private boolean[] selectedFlags;
	public String text;
	/**
	 * Return codes of checkField and checkFields.
	 */
	private static byte VALID = 1, EMPTY = 0;

    public ReminderForm() {
        super(Messages.getText("recordatorio")); 
        editing = false;
        reminderId=-1;
    }

    /**
     * The row is loaded up front so buildItems can prefill the fields. reminderId is kept
     * separately and decides between update and add.
     */
    public ReminderForm(short recordId, short reminderId) {
        super(Messages.getText("recordatorio"));
        editing = true;
        // aqui se hace lo de db
        data = ReminderStore.getInstance().get(recordId);
        this.reminderId=reminderId;
    }
	
	// ---------- metodos ----------
    private void buildItems() {
        // A new reminder selects the first category so that loadTexts has an index to read, and
        // checks the SMS box by default.
        if(!editing) {
            destinationField = new TextField(Messages.getText("destino")
            		, "", 20, TextField.ANY);
            phoneField = new TextField(Messages.getText("numeroTel"),
            		"", 20, TextField.PHONENUMBER);
            senderField = new TextField(Messages.getText("remitente")
            		, "", 20, TextField.ANY);
			categoryGroup = new ChoiceGroup(Messages.getText("listaCategoria"), Choice.EXCLUSIVE
					, CategoryStore.getInstance().getNames(), null);
            categoryGroup.setSelectedIndex(0, true);
            textGroup = new ChoiceGroup(Messages.getText("listaTextos"), Choice.EXCLUSIVE);
            loadTexts();
            smsGroup = new ChoiceGroup("", Choice.MULTIPLE
            		, new String[]{Messages.getText("enviarSms")}, null);
            markSelected(smsGroup);
        } else {
            // datos
            destinationField = new TextField(Messages.getText("destino")
            		, data[0].toString(), 20, TextField.ANY);
            phoneField = new TextField(Messages.getText("numeroTel")
            		, data[3].toString(), 20, TextField.PHONENUMBER);
            text = data[2].toString();
            senderField = new TextField(Messages.getText("remitente"),
            		data[1].toString(), 20, TextField.ANY);
			categoryGroup = new ChoiceGroup(Messages.getText("listaCategoria"), Choice.EXCLUSIVE
					, CategoryStore.getInstance().getNames(), null);
            // The row holds a category key, not a list position, so indexOf maps it back to the
            // position to select.
            byte index = CategoryStore.getInstance().indexOf(data[4]);
            categoryGroup.setSelectedIndex(index, true);
        	textGroup = new ChoiceGroup(Messages.getText("listaTextos"), Choice.EXCLUSIVE);
        	loadTexts();
        	text = data[2].toString();
            smsGroup = new ChoiceGroup("", Choice.MULTIPLE, 
            		new String[]{Messages.getText("enviarSms")}, null);
            // Slot 5 is cast to Boolean, so the stored row must hold a Boolean there.
            smsGroup.setSelectedIndex(0, ((Boolean)(data[5])).booleanValue());
        }
    }

    private void addCommands() {
        nextCommand = new Command(Messages.getText("siguiente"), Command.SCREEN, 1);
		addCommand(nextCommand);
		addCommand(Navigator.backCommand);
		addCommand(Navigator.exitCommand);
        setCommandListener(this);
    }

    private void buildForm() {
        buildItems();
		append(destinationField);
        append(phoneField);
        append(senderField);
        append(categoryGroup);
        append(textGroup);
        append(smsGroup);
        setItemStateListener(this);
    }

    /**
     * smsGroup has one element, so a one-element array sets its single box.
     */
    private void markSelected(ChoiceGroup choiceGroup) {
        selectedFlags = new boolean[1];
        selectedFlags[0] = true;
        choiceGroup.setSelectedFlags(selectedFlags);
    }

    /**
     * Only emptiness is checked: any content, even one space, counts as VALID.
     */
    private static byte checkField(TextField textField) {
        if (textField.size() == 0) {
            return EMPTY;
        }
        return VALID;
    }
    
    /**
     * All three text fields must be non-empty; one empty field makes the whole form EMPTY.
     */
    private byte checkFields() {
        if(checkField(destinationField) == VALID && checkField(phoneField) == VALID &&
        		checkField(senderField) == VALID) {
            return VALID;
        } else {
            return EMPTY;
        }
    }
    
    /**
     * Returns false when the row could not be stored.
     */
    public final boolean save() {
    	// The selected list position indexes the category rows, and column 0 gives the key that is
    	// stored. For example, with position 2 selected, the byte in categories[2][0] is saved,
    	// not 2.
    	byte category = (byte)(categoryGroup.getSelectedIndex());
    	Object[][] categories = CategoryStore.getInstance().getRows();
    	if(reminderId==-1) {
    		// aqui se hace lo de db
    		return ReminderStore.getInstance().add(destinationField.getString(),
    				senderField.getString(), text,
    				phoneField.getString(),	((Byte)categories[category][0])
    				.byteValue(), smsGroup.isSelected(0));    		
    	} else {
   	     	// Editing overwrites the loaded row in place and then hands the same array to update.
   	     	// Slot 6 is reset to the store's default type.
   	     	data[0] = new String(
   	     			destinationField.getString());
   	     	data[1] = new String(
   	     			senderField.getString());
   	     	data[2] = new String(text);
   	        data[3] = new String(
   	     			phoneField.getString());
       	    data[4] = new Byte(
       	    		((Byte)categories[category][0])
       	    		.byteValue());
   	        data[5] = new Boolean(
   	        		smsGroup.isSelected(0));       	        
   	        data[6] = new Byte(ReminderStore.defaultType);
   	        return ReminderStore.getInstance().update(data);
    	}
    }
    
	/**
	 * The two checks are independent. A category change rebuilds the text list, but text keeps its
	 * previous value until a text is picked again.
	 */
	public final void itemStateChanged(Item item) {
		if(item == categoryGroup) 
			// se selecciono una categoria
			loadTexts();
        
		if(item == textGroup) {
			// selecciono el item que tiene el mensaje recordatorio
            int index = textGroup.getSelectedIndex();
            text = textGroup.getString(index);
		}
	}
    
	/**
	 * Rebuilds the text list for the selected category. The list is cleared, and an empty entry is
	 * added first so the list is never empty. Picking that entry sets text to "".
	 */
	private void loadTexts() {
		
        byte index = (byte)(categoryGroup.getSelectedIndex());
        Object[] row = CategoryStore.getInstance().getRow(index);
        byte category = ((Byte)row[0]).byteValue();
        if(index != -1) {
        	textGroup.deleteAll();
        	// se obtiene texts con dicha categoria
        	String[] texts = TextStore.getInstance().getTextsByType(category);
        	// si no hay ninguno solo esta el campo vacio
        	textGroup.append("", null);
        	if(texts != null)
            	for(int i = 0; i < texts.length; i++)
            		textGroup.append(texts[i], null);
		}
	}
	
	/**
	 * Commands are attached before the items exist, and the item state listener is set only once
	 * all items are appended.
	 */
	public final void start2() {
		// Commands are added first; buildForm then builds and appends the items.
		addCommands();
		buildForm();
	}

	/**
	 * Drops every reference and restores the new-reminder defaults (editing false, reminderId -1).
	 */
	public final void hide() {
		editing=false;
		categoryGroup=null;
		nextCommand=null;
		destinationField=null;
		phoneField=null;
		smsGroup=null;
		selectedFlags=null;
		reminderId=-1;
		data=null;
		senderField=null;
		text=null;
		textGroup=null;

	}

	public final void commandAction(Command command, Displayable displayable) {
		if(command == nextCommand) {
			if(checkFields() == VALID) {
				// The combined length of destination and sender goes to the text entry screen. For
				// example, 8 characters plus 5 characters gives 13.
				short total = (short)(destinationField.size() + 
						senderField.size());
				// Editing passes reminderId along so that the next screen can keep updating the
				// same reminder.
				if(reminderId != -1) 
					AppNavigator.getInstance().showTextEntry(this, reminderId, total);
				else
					AppNavigator.getInstance().showTextEntry(this, total);
			} else {
				AppNavigator.getInstance().showInfo(Messages.getText("error")
						, Messages.getText("noVacio"), null);
			}			
		} else {
			// Saved before delegating. hide resets reminderId to -1, so this keeps the value the
			// form had when the command arrived.
			short tmp = reminderId;
			AppNavigator.getInstance().handleCommand(command);
			// solo cuando edite la ultima pantalla tiene reminderId si esta editando
			if(command == Navigator.backCommand && tmp == -1) // nuevo recordatorio
				AppNavigator.getInstance().refreshCurrent();
		}		
	}

}
