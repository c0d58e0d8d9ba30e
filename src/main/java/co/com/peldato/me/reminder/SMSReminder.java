/*
 * Main application MIDlet. Its constructor either creates the stored configuration or reads the
 * language and reminder lead time from it. startApp builds the main item list once, puts it on the
 * navigation stack and shows a splash screen that leads to it.
 */
package co.com.peldato.me.reminder;

import co.com.peldato.me.BaseMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStoreException;

import unnamed.ConfigStore;
import unnamed.ItemListScreen;
import unnamed.Messages;
import unnamed.AppNavigator;
import unnamed.ReminderAlarm;
import unnamed.SplashCanvas;
import unnamed.Utils;

// Esta clase contiene los métodos de la aplicación principal.
public class SMSReminder extends BaseMIDlet implements Runnable {

	private boolean started;
	/**
	 * Hides BaseMIDlet.instancia; the constructor sets both to this object, but salirMIDlet clears
	 * only this one.
	 */
	public static SMSReminder instancia;

	public SMSReminder() {
		super();
		instancia = this;
		try {
			// Si no existe el registro de configuracion se crean los valores por defecto
			if (!Utils.recordStoreExists("configuracion")) {
				ConfigStore.getInstance().restoreDefaults();
			} else {
				byte[] values;
				// Byte 0 of the stored values is the language and byte 1 the lead minutes; a null
				// result leaves both as they were.
				if ((values = ConfigStore.getInstance().loadValues()) != null) {
					// Se toma el idioma del registro de configuración
					Messages.setLanguage(values[0]);
					// Se toma el tiempo previo para el recordatorio
					ReminderAlarm.getInstance().leadMinutes = values[1];
				}
			}
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}

	// Este método comienza la aplicación cuando no ha sido inicializada
	public void startApp() {
		// The flag stops a resume after pauseApp from building the list and splash a second time.
		if (!started) {
			started = true;
			// Crear la lista principal
			ItemListScreen list = new ItemListScreen((byte) 1);
			// Enviar la lista al "Stack" de navegación
			AppNavigator.getInstance().push(list);
			// Inicializar la lista
			list.start2();
			SplashCanvas splash = new SplashCanvas(this, Display.getDisplay(this),
					list, Utils.loadImage("/entrada.png"), "www.reminder-app.example");
			// Mostrar la pantalla de entrada
			splash.show();
		}
	}

	//Verificar si la MIDLet ya fue inicializada
	public boolean estaInicializado() {
		return started;
	}
	
	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {

	}

	public static void salirMIDlet() {
		instancia.destroyApp(true);
		instancia.notifyDestroyed();
		instancia = null;
	}

	//Implementacion del Runnable
	public void run() {
		
	}
	
}
