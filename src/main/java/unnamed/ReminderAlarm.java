package unnamed;

import co.com.peldato.me.reminder.SMSReminder;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

/**
 * Implementación concreta de la clase AlarmScheduler que servirá como alarma concreta para 
 * el recordatorio. Singleton
 */
public final class ReminderAlarm extends AlarmScheduler
{
	private static ReminderAlarm instance;
		
	public ReminderAlarm() {
		super(SMSReminder.instancia);
	}
	
	public static ReminderAlarm getInstance() {
		if (instance == null)
			instance = new ReminderAlarm();
		return instance;
	}

	/**
	 * Every alarm is queued in AlertController. It is shown at once only when no Alert is already
	 * on screen; otherwise it waits in the queue.
	 */
	public final void onAlarm(short id, boolean timePassed) {
		AlertController.getInstance().storeAlert(id, timePassed);
		if (!(Display.getDisplay(SMSReminder.instancia).getCurrent() instanceof Alert)) 
			AlertController.getInstance().showReminderAlert();
	}

}
