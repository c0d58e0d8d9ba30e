/*
 * Shows one reminder as a read-only form, combining its ReminderStore record (found by recordId)
 * with its schedule from PeriodicityStore (found by reminderId). start2 fills the items and adds
 * commands, refreshItems rebuilds the items, and hide clears everything and resets the ids to -1.
 * Deleting takes two steps: the delete command sets pendingAction to 2 and asks for confirmation,
 * and a later OK from an Alert removes the alarm and the record before going back.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ReminderDetailForm extends Form implements CommandListener, Screen {
    /**
     * 2 means a delete is waiting for confirmation. hide resets it to -1, so a later Alert OK
     * cannot delete anything.
     */
    private byte pendingAction;
    private short recordId;
    private Command deleteCommand;
    private Command updateCommand;
    private short reminderId;
    
    public ReminderDetailForm(short recordId, short reminderId) {
        super(Messages.getText("detallesRecordatorio"));
        this.recordId = recordId;
        this.reminderId = reminderId;
    }
    
    /**
     * Items must be filled before commands are added. Both use recordId and reminderId, so this
     * must not run after hide until new ids are set.
     */
    public final void start2() {
        fillDetails();
        addCommands();
    }
    
    public final void hide() {
        updateCommand = deleteCommand = null;
        reminderId = recordId = -1;
        pendingAction = -1;
        deleteAll();
    }
    
    private void addCommands() {
        deleteCommand = new Command(Messages.getText("eliminar"), Command.SCREEN, 2);
        updateCommand = new Command(Messages.getText("actualizar"), Command.SCREEN, 1);
        addCommand(updateCommand);
        addCommand(deleteCommand);
        addCommand(Navigator.exitCommand);
        addCommand(Navigator.backCommand);
        setCommandListener(this);
    }
    
    private void fillDetails() {
        Object[] recordData = ReminderStore.getInstance().get(recordId);
        // recordId and reminderId index two different stores and are kept separately. The first
        // gives the text fields, and the second gives the timing and repeat data.
        Reminder reminder = PeriodicityStore.getInstance().getAt(reminderId);
        append(new StringItem(Messages.getText("destino"), recordData[0].toString()));
        append(new StringItem(Messages.getText("remitente"), recordData[1].toString()));
        append(new StringItem(Messages.getText("numeroTel"), recordData[3].toString()));
        Object[][] categories = CategoryStore.getInstance().getRows();
        // Finds the category whose field 0 matches record field 4 and shows its field 1. Setting i
        // to the length ends the loop after the first match. If nothing matches, no category row
        // is added.
        for (byte i = 0; i < categories.length; i++) {
            if (((Byte)categories[i][0]).byteValue() == ((Byte)recordData[4]).byteValue()) {
                append(new StringItem(Messages.getText("categoria"), categories[i][1].toString()));
                i = (byte)categories.length;
            }
        }
        append(new StringItem(Messages.getText("mensaje"), recordData[2].toString()));
        if (((Boolean)recordData[5]).booleanValue()) {
            append(new StringItem(Messages.getText("envioSms"), Messages.getText("si")));
            // Field 6 equal to sentStatus means the SMS was sent. The count shown is
            // repeatsDone.
            if (((Byte)recordData[6]).byteValue() == ReminderStore.sentStatus) {
                append(new StringItem(Messages.getText("smsStatus"), new StringBuffer().append(Messages.getText("enviado")).append(" ").append(reminder.repeatsDone).append(" ").append(Messages.getText("veces")).toString()));
            } else {
                append(new StringItem(Messages.getText("smsStatus"), Messages.getText("noEnviado")));
            }
        } else {
            append(new StringItem(Messages.getText("envioSms"), Messages.getText("no")));
        }
        append(new StringItem(Messages.getText("fechaInicial"), formatDateTime(reminder.startTime)));
        append(new StringItem(Messages.getText("fechaActivacion"), formatDateTime(reminder.time)));
        // Interval units 0 to 5 select the label key, from "minutos" to "anos". Any other value
        // adds no repeat row.
        if (reminder.intervalUnit == 0) {
            append(new StringItem(Messages.getText("repetirCada"), new StringBuffer().append(reminder.interval).append(" ").append(Messages.getText("minutos")).toString()));
        } else if (reminder.intervalUnit == 1) {
            append(new StringItem(Messages.getText("repetirCada"), new StringBuffer().append(reminder.interval).append(" ").append(Messages.getText("horas")).toString()));
        } else if (reminder.intervalUnit == 2) {
            append(new StringItem(Messages.getText("repetirCada"), new StringBuffer().append(reminder.interval).append(" ").append(Messages.getText("dias")).toString()));
        } else if (reminder.intervalUnit == 3) {
            append(new StringItem(Messages.getText("repetirCada"), new StringBuffer().append(reminder.interval).append(" ").append(Messages.getText("semanas")).toString()));
        } else if (reminder.intervalUnit == 4) {
            append(new StringItem(Messages.getText("repetirCada"), new StringBuffer().append(reminder.interval).append(" ").append(Messages.getText("meses")).toString()));
        } else if (reminder.intervalUnit == 5) {
            append(new StringItem(Messages.getText("repetirCada"), new StringBuffer().append(reminder.interval).append(" ").append(Messages.getText("anos")).toString()));
        }
        // In mode 1 maxRepeats is a count, and in mode 2 it is a packed date passed to
        // formatDateTime. Any other mode adds no row.
        if (reminder.repeatMode == 0) {
            append(new StringItem(Messages.getText("opcionRepeticion"), Messages.getText("noFinalizar")));
        } else if (reminder.repeatMode == 1) {
            append(new StringItem(Messages.getText("opcionRepeticion"), new StringBuffer().append(Messages.getText("numeroRepeticiones")).append(reminder.maxRepeats).append(" ").append(Messages.getText("veces")).toString()));
        } else if (reminder.repeatMode == 2) {
            append(new StringItem(Messages.getText("opcionRepeticion"), new StringBuffer().append(Messages.getText("porFechaFinal")).append(" ").append(formatDateTime(reminder.maxRepeats)).toString()));
        }
        // A reminder shows as "vencido" when it is done, or when it is in count mode and
        // repeatsDone has reached maxRepeats exactly. Otherwise it shows as "activo".
        if (reminder.status == Reminder.STATUS_DONE) {
            append(new StringItem(Messages.getText("reminderStatus"), Messages.getText("vencido")));
        } else if (reminder.repeatMode == 1 && reminder.repeatsDone - reminder.maxRepeats == 0) {
            append(new StringItem(Messages.getText("reminderStatus"), Messages.getText("vencido")));
        } else {
            append(new StringItem(Messages.getText("reminderStatus"), Messages.getText("activo")));
        }
    }
    
    // Formats a packed year/month/day/hour/minute value (two digits each, month zero-based) as YY/MM/DD-HH:MM.
    private static String formatDateTime(int timestamp) {
        String result = null;
        // Built from right to left, two digits per part with zero padding. For example, 602151405
        // gives "26/03/15-14:05". The year part is stored as year - 2020.
        int minute = timestamp % 100;
        timestamp /= 100;
        result = new StringBuffer().append(":").append(minute < 10 ? "0".concat(String.valueOf(minute)) : String.valueOf(minute)).toString();
        int hour = timestamp % 100;
        timestamp /= 100;
        result = new StringBuffer().append("-").append(hour < 10 ? "0".concat(String.valueOf(hour)) : String.valueOf(hour)).append(result).toString();
        int day = timestamp % 100;
        timestamp /= 100;
        result = new StringBuffer().append("/").append(day < 10 ? "0".concat(String.valueOf(day)) : String.valueOf(day)).append(result).toString();
        int month = (timestamp % 100) + 1;
        timestamp /= 100;
        result = new StringBuffer().append("/").append(month < 10 ? "0".concat(String.valueOf(month)) : String.valueOf(month)).append(result).toString();
        // Only the last two digits left are kept before 20 is added. A stored 6 gives 26, while a
        // stored 80 or more gives three digits, such as 100.
        int year = timestamp % 100 + 20;
        result = new StringBuffer().append(year < 10 ? "0".concat(String.valueOf(year)) : String.valueOf(year)).append(result).toString();
        return result;
    }
    
    public final void refreshItems() {
        deleteAll();
        fillDetails();
    }
    
    public final void commandAction(Command cmd, Displayable screen) {
        // Commands from an Alert are taken as the answer to the delete confirmation. The screen is
        // refreshed whether or not the answer was OK.
        if (screen instanceof Alert) {
            if (cmd.getCommandType() == Command.OK && pendingAction == 2) {
                // The alarm is removed before the record is deleted, and goBackAndReload leaves
                // this form once the record is gone.
                ReminderAlarm.getInstance().removeReminder(reminderId);
                ReminderStore.getInstance().delete(recordId);
                AppNavigator.getInstance().goBackAndReload();
            }
            AppNavigator.getInstance().refresh();
        } else if (cmd == updateCommand) {
            AppNavigator.getInstance().showEditForm(recordId, reminderId);
        } else if (cmd == deleteCommand) {
            pendingAction = 2;
            AppNavigator.getInstance().confirm(Messages.getText("si"), Messages.getText("no"), Messages.getText("aviso"), Messages.getText("aviso1Recordatorio"));
        } else {
            AppNavigator.getInstance().handleCommand(cmd);
            // The back command is handled by the navigator first, and only then is the screen now
            // current refreshed.
            if (cmd == Navigator.backCommand) {
                AppNavigator.getInstance().refreshCurrent();
            }
        }
    }
}
