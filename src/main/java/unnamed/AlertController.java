/*
 * Keeps a queue of pending reminder alerts in the "alertas" record store and takes the user
 * through them one at a time. storeAlert copies fields from a ReminderStore record into a
 * six-field alert record. showReminderAlert builds a dialog from the record at index 0.
 * commandAction then handles the chosen command according to the state field, which each dialog
 * sets before it is shown. Most outcomes delete queued alerts and then show the next one, or
 * refresh the list or detail screen once the queue is empty.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AlertController implements CommandListener {
    /**
     * Tells commandAction which dialog produced the command, so the same priority or command type
     * can mean different things. It is set just before each dialog is shown.
     */
    public byte state;
    private static final byte STATE_REMINDER_ALERT = 1;
    private static final byte STATE_CANCEL_ALERT = 2;
    static final byte STATE_RESEND_ALERT = 3;
    private static final byte STATE_SNOOZE_ALERT = 4;
    private static final String ALERT_STORE_NAME = "alertas";
    /**
     * The same six-entry array is passed to every open call on the alert store, so reads, writes
     * and deletes all open it with one layout.
     */
    private static final byte[] FIELD_TYPES = new byte[]{3, 2, 2, 0, 0, 0};
    
    /**
     * Read only by the resend branch of commandAction, together with messageText, as the number
     * and text to send again.
     */
    public String phoneNumber;
    public String messageText;
    
    private static AlertController instance = null;
    
    /**
     * Lazily created shared instance. The methods here also go through it, so queue state and the
     * state field are shared across calls.
     */
    public static AlertController getInstance() {
        if (instance == null) {
            instance = new AlertController();
        }
        return instance;
    }
    
    /**
     * Builds one alert record from reminder fields 0, 1, 2, 3 and 5 and appends it. If the store
     * throws, the trace is printed and the alert is simply not queued.
     */
    public final void storeAlert(short reminderId, boolean isExpired) {
        Object[] reminderData = ReminderStore.getInstance().get(reminderId);
        String destination = reminderData[0].toString();
        boolean hasSms = ((Boolean)reminderData[5]).booleanValue();
        String phone = reminderData[3].toString();
        String messageContent = null;
        
        // Alerts that are expired or SMS get field 1 on a second line, and a plain non-expired
        // alert omits it. With destination "D", field 2 "T" and field 1 "S", the first case gives
        // "D: T\nS" and the second gives "D: T".
        if (isExpired) {
            if (hasSms) {
                messageContent = new StringBuffer().append(destination).append(": ").append(reminderData[2].toString()).append("\n").append(reminderData[1].toString()).toString();
            } else {
                messageContent = new StringBuffer().append(destination).append(": ").append(reminderData[2].toString()).append("\n").append(reminderData[1].toString()).toString();
            }
        } else if (hasSms) {
            messageContent = new StringBuffer().append(destination).append(": ").append(reminderData[2].toString()).append("\n").append(reminderData[1].toString()).toString();
        } else {
            messageContent = new StringBuffer().append(destination).append(": ").append(reminderData[2].toString()).toString();
        }
        
        // Alert record layout used by the rest of the class: 0 reminder id, 1 expired flag, 2 SMS
        // flag, 3 destination, 4 message text, 5 phone.
        Object[] alertData = new Object[6];
        alertData[0] = new Short(reminderId);
        alertData[1] = new Boolean(isExpired);
        alertData[2] = new Boolean(hasSms);
        alertData[3] = new String(destination);
        alertData[4] = new String(messageContent);
        alertData[5] = new String(phone);
        
        try {
            SerializedRecordStore.open(FIELD_TYPES, (byte) 0, ALERT_STORE_NAME).appendRecord(alertData);
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Drops the alert at index 0, the same position getFirstAlert reads. On an empty queue it does
     * nothing, so calling it twice removes at most two alerts.
     */
    public final void clearFirstAlert() {
        try {
            if (!isEmpty()) {
                SerializedRecordStore.open(FIELD_TYPES, (byte) 0, ALERT_STORE_NAME).deleteRecord((short)0);
            }
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null when the queue is empty or the store throws. showReminderAlert and
     * commandAction dereference the result directly, so they must only run while at least one
     * alert is queued.
     */
    private Object[] getFirstAlert() {
        Object[] alertData = null;
        try {
            if (!isEmpty()) {
                alertData = SerializedRecordStore.open(FIELD_TYPES, (byte) 0, ALERT_STORE_NAME).readRecord((short)0);
            }
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return alertData;
    }
    
    /**
     * Counts by reading every record. A null read or any store exception counts as zero, which
     * makes isEmpty report an empty queue on failure.
     */
    private short getAlertCount() {
        Object[][] allAlerts = null;
        try {
            allAlerts = SerializedRecordStore.open(FIELD_TYPES, (byte) 0, ALERT_STORE_NAME).readAll();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return (short)(allAlerts != null ? allAlerts.length : 0);
    }
    
    public final boolean isEmpty() {
        return getAlertCount() == 0;
    }
    
    /**
     * Deletes every queued alert whose field 0 equals reminderId, scanning by position.
     */
    private void removeAlertsById(short reminderId) {
        Object[][] allAlerts;
        try {
            allAlerts = SerializedRecordStore.open(FIELD_TYPES, (byte) 0, ALERT_STORE_NAME).readAll();
            if (allAlerts != null) {
                for (int i = 0; i < allAlerts.length; i++) {
                    if (((Short)allAlerts[i][0]).shortValue() == reminderId) {
                        SerializedRecordStore.open(FIELD_TYPES, (byte) 0, ALERT_STORE_NAME).deleteRecord((short)i);
                        // Re-reading after each deletion keeps the loop bound equal to the
                        // shrunken store. A null read means nothing is left to scan.
                        allAlerts = SerializedRecordStore.open(FIELD_TYPES, (byte) 0, ALERT_STORE_NAME).readAll();
                        if (allAlerts == null) {
                            return;
                        }
                        // step back so the records shifted down by the deletion are checked again
                        if (i >= 2) {
                            // Subtracting two and then the loop's i++ resumes at i-1. For example,
                            // a match at position 3 continues the scan at position 2.
                            i -= 2;
                        } else {
                            // A match at 0 or 1 restarts at 0. With ids [5,5,7] and reminderId 5,
                            // each of the two deletions restarts at 0, then 7 is checked and the
                            // scan ends.
                            i = -1;
                        }
                    }
                }
            }
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the dialog for the alert at index 0. SMS alerts show the destination and phone with a
     * send prompt, and the others show the stored message text. Expired alerts use the expired
     * notice keys.
     */
    public final void showReminderAlert() {
        Object[] alertData = getInstance().getFirstAlert();
        boolean isExpired = ((Boolean)alertData[1]).booleanValue();
        boolean hasSms = ((Boolean)alertData[2]).booleanValue();
        String destination = alertData[3].toString();
        String phone = alertData[5].toString();
        Alert alertDisplay = null;
        String dialogText = null;
        
        if (isExpired) {
            if (hasSms) {
                alertDisplay = new Alert(Messages.getText("ConfirmacionSMS"));
                dialogText = new StringBuffer().append(Messages.getText("avisoMensajeEnviarExpirado")).append("\n")
                        .append(destination).append("(").append(phone).append(")").append("\n")
                        .append(Messages.getText("enviar")).toString();
            } else {
                alertDisplay = new Alert(Messages.getText("recordatorio"));
                String messageContent = alertData[4].toString();
                dialogText = new StringBuffer().append(Messages.getText("avisoMensajeExpirado"))
                        .append("\n").append(messageContent).append("\n")
                        .append(Messages.getText("confirmar")).toString();
            }
        } else if (hasSms) {
            alertDisplay = new Alert(Messages.getText("ConfirmacionSMS"));
            dialogText = new StringBuffer().append(Messages.getText("avisoMensajeEnviar")).append(" ")
                    .append(destination).append("(").append(phone).append(")").append(".\n")
                    .append(Messages.getText("enviar")).toString();
        } else {
            alertDisplay = new Alert(Messages.getText("recordatorio"));
            String messageContent = alertData[4].toString();
            dialogText = new StringBuffer().append(Messages.getText("avisoMensaje")).append("\n")
                    .append(messageContent).append("\n")
                    .append(Messages.getText("confirmar")).toString();
        }
        
        alertDisplay.setString(dialogText);
        // The three commands are told apart in commandAction by priority 1, 2 and 3, not by label,
        // so these priorities must stay in step with the switch there.
        alertDisplay.addCommand(new Command(Messages.getText("si"), Command.SCREEN, 1));
        alertDisplay.addCommand(new Command(Messages.getText("no"), Command.SCREEN, 2));
        alertDisplay.addCommand(new Command(Messages.getText("dormir"), Command.SCREEN, 3));
        alertDisplay.setType(AlertType.INFO);
        // With FOREVER the dialog stays up until a command is chosen, which is the only way the
        // queue moves on.
        alertDisplay.setTimeout(Alert.FOREVER);
        alertDisplay.setCommandListener(this);
        // Set before showing, so that commandAction treats the next command as an answer to this
        // dialog.
        state = STATE_REMINDER_ALERT;
        AppNavigator.getInstance().showAlert(alertDisplay);
    }
    
    /**
     * Dispatches first on state and then on the command's priority, except in the snooze state,
     * which uses the command type.
     */
    public final void commandAction(Command cmd, Displayable screen) {
        switch (state) {
            case STATE_REMINDER_ALERT:
                Object[] alertData = getInstance().getFirstAlert();
                short reminderId = ((Short)alertData[0]).shortValue();
                boolean hasSms = ((Boolean)alertData[2]).booleanValue();
                
                switch (cmd.getPriority()) {
                    case 1:
                        // For SMS, field 5 is sent as the number and field 4 as the text. The
                        // reminder's status is then set to sentStatus, which the detail form
                        // reports as sent.
                        if (hasSms) {
                            String messageText = alertData[4].toString();
                            String phoneNumber = alertData[5].toString();
                            SmsSender.getInstance().send(phoneNumber, messageText);
                            Object[] reminderData = ReminderStore.getInstance().get(reminderId);
                            reminderData[6] = new Byte(ReminderStore.sentStatus);
                            ReminderStore.getInstance().update(reminderData);
                        } else {
                            // The answered alert is removed, then the next one is shown. When the
                            // queue is empty, the list or detail screen currently in view is
                            // refreshed instead.
                            getInstance().clearFirstAlert();
                            if (!getInstance().isEmpty()) {
                                getInstance().showReminderAlert();
                            } else if (AppNavigator.getInstance().currentScreen() instanceof ItemListScreen) {
                                AppNavigator.getInstance().refreshList();
                            } else if (AppNavigator.getInstance().currentScreen() instanceof ReminderDetailForm) {
                                AppNavigator.getInstance().refreshDetail();
                            }
                        }
                        break;
                    case 2:
                        // A cancel is not applied at once. A second dialog asks for confirmation,
                        // and its answer comes back here in STATE_CANCEL_ALERT.
                        Alert cancelAlert = new Alert(Messages.getText("aviso"));
                        cancelAlert.addCommand(new Command(Messages.getText("si"), Command.SCREEN, 1));
                        cancelAlert.addCommand(new Command(Messages.getText("no"), Command.SCREEN, 2));
                        cancelAlert.setString(Messages.getText("seguroCancelar"));
                        cancelAlert.setType(AlertType.WARNING);
                        cancelAlert.setTimeout(Alert.FOREVER);
                        cancelAlert.setCommandListener(this);
                        state = STATE_CANCEL_ALERT;
                        AppNavigator.getInstance().showAlert(cancelAlert);
                        break;
                    case 3:
                        Alert snoozeAlert = new Alert(Messages.getText("aviso"));
                        snoozeAlert.setType(AlertType.INFO);
                        snoozeAlert.setTimeout(Alert.FOREVER);
                        snoozeAlert.setCommandListener(this);
                        state = STATE_SNOOZE_ALERT;
                        // The text depends on whether snooze succeeded: success shows leadMinutes
                        // with an OK command, and failure shows a BACK command. The snooze state
                        // later dispatches on those command types.
                        if (ReminderAlarm.getInstance().snooze(reminderId)) {
                            snoozeAlert.setString(new StringBuffer().append(Messages.getText("durmio")).append(" ").append(ReminderAlarm.getInstance().leadMinutes).append(" ").append(Messages.getText("minutos")).toString());
                            snoozeAlert.addCommand(new Command(Messages.getText("si"), Command.OK, 1));
                        } else {
                            snoozeAlert.setString(Messages.getText("noDurmio"));
                            snoozeAlert.addCommand(new Command(Messages.getText("atras"), Command.BACK, 2));
                        }
                        AppNavigator.getInstance().showAlert(snoozeAlert);
                        break;
                }
                break;
                
            case STATE_CANCEL_ALERT:
                // Re-reads index 0, so the confirmation applies to the alert that opened the
                // cancel dialog, as long as the queue has not changed in between.
                alertData = getInstance().getFirstAlert();
                short alertId = ((Short)alertData[0]).shortValue();
                
                switch (cmd.getPriority()) {
                    case 1:
                        // Removes every queued alert for this reminder, not just the first, and
                        // stops its alarm before moving on to any remaining alerts.
                        getInstance().removeAlertsById(alertId);
                        ReminderAlarm.getInstance().dismiss(alertId);
                        if (!getInstance().isEmpty()) {
                            showReminderAlert();
                        } else if (AppNavigator.getInstance().currentScreen() instanceof ItemListScreen) {
                            AppNavigator.getInstance().refreshList();
                        } else if (AppNavigator.getInstance().currentScreen() instanceof ReminderDetailForm) {
                            AppNavigator.getInstance().refreshDetail();
                        }
                        break;
                    case 2:
                        // Declining the cancel rebuilds and re-shows the original reminder dialog
                        // from the queue.
                        getInstance().showReminderAlert();
                        break;
                }
                break;
                
            case STATE_RESEND_ALERT:
                alertData = getInstance().getFirstAlert();
                reminderId = ((Short)alertData[0]).shortValue();
                
                switch (cmd.getPriority()) {
                    case 1:
                        ReminderAlarm.getInstance().dismiss(reminderId);
                        getInstance().clearFirstAlert();
                        if (!getInstance().isEmpty()) {
                            showReminderAlert();
                        } else if (AppNavigator.getInstance().currentScreen() instanceof ItemListScreen) {
                            AppNavigator.getInstance().refreshList();
                        } else if (AppNavigator.getInstance().currentScreen() instanceof ReminderDetailForm) {
                            AppNavigator.getInstance().refreshDetail();
                        }
                        break;
                    case 2:
                        // Sends again using the public phoneNumber and messageText fields rather
                        // than the queued record.
                        SmsSender.getInstance().send(phoneNumber, messageText);
                        break;
                }
                break;
                
            case STATE_SNOOZE_ALERT:
                switch (cmd.getCommandType()) {
                    case Command.OK:
                        // After a successful snooze the alert at index 0 is dropped, since the
                        // snoozed alarm will fire again.
                        getInstance().clearFirstAlert();
                        if (!getInstance().isEmpty()) {
                            getInstance().showReminderAlert();
                        } else if (AppNavigator.getInstance().currentScreen() instanceof ItemListScreen) {
                            AppNavigator.getInstance().refreshList();
                        } else if (AppNavigator.getInstance().currentScreen() instanceof ReminderDetailForm) {
                            AppNavigator.getInstance().refreshDetail();
                        }
                        break;
                    case Command.BACK:
                        // A failed snooze leaves the alert queued and shows its dialog again.
                        getInstance().showReminderAlert();
                        break;
                }
                break;
        }
    }
}
