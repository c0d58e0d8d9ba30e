package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
{
	/**
	 * Held by the singleton, so every send thread uses these same two fields, and closeConnection
	 * closes whichever connection was opened last.
	 */
	private MessageConnection connection;
	private TextMessage message;
	
	private static SmsSender instance;
	
	private SmsSender() {}
	
	public static SmsSender getInstance() {
		if (instance == null)
			instance = new SmsSender();
		return instance;
	}
	
	/***
	 * Envía el mensaje con el texto indicado al número indicado.
	 * <b>Precondiciones:</b> ninguna.
	 * <br><b>Postcondiciones:</b> se envió el mensaje o no se pudo hacerlo.
	 * <br><b>Excepciones:</b> ninguna.
	 * @param phoneNumber
	 * @param text
	 */
	public final void send(final String phoneNumber, final String text) {
		AlertController.getInstance().phoneNumber = phoneNumber;
		AlertController.getInstance().messageText = text;
		(new Thread() {
			public final void run() {
				boolean success = true;
				String address = "sms://" + AlertController.getInstance().phoneNumber;
				boolean openned = openConnection(address);
				if (openned) {
					message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
					message.setPayloadText(AlertController.getInstance().messageText);
					try {
						connection.send(message);
					} catch (IOException e) {
						e.printStackTrace();
						success = false;
					} catch (SecurityException e) {
						success = false;
						Alert alert = new Alert(Messages.getText("aviso"));
						alert.addCommand(new Command(Messages.getText("si"), Command.SCREEN, 1));
						alert.addCommand(new Command(Messages.getText("no"), Command.SCREEN, 2));
						alert.setString(Messages.getText("canceloAlertaSeguridad"));
						alert.setTimeout(Alert.FOREVER);
						alert.setType(AlertType.WARNING);
						alert.setCommandListener(AlertController.getInstance());
						// The state is set before the alert is shown so AlertController's listener
						// treats the yes/no answer as a resend decision.
						AlertController.getInstance().state = AlertController.STATE_RESEND_ALERT;
				        AppNavigator.getInstance().showAlert(alert);
					} catch (NullPointerException e) {
						success = false;
						e.printStackTrace();
					}
				}
				// Runs whether or not the send worked; it does nothing while no connection has
				// ever been opened.
				closeConnection();
				if (success) {
					// success stays true when opening failed, since only send errors clear it, so
					// the open result must be checked too.
					if (openned) {
					AlertController.getInstance().clearFirstAlert();
					// Another stored reminder alert is shown before any screen refresh.
					if (!AlertController.getInstance().isEmpty()) {
						AlertController.getInstance().showReminderAlert();
					} else if (AppNavigator.getInstance().currentScreen() instanceof ItemListScreen) {
						AppNavigator.getInstance().refreshList();
					} else if (AppNavigator.getInstance().currentScreen() instanceof ReminderDetailForm) {
						AppNavigator.getInstance().refreshDetail();
					}
					}
				}
			}
		}).start();
	}
	
	/***
	 * Cierra la conexión.
	 * <b>Precondiciones:</b> ninguna.
	 * <br><b>Postcondiciones:</b> la conexión se cerró.
	 * <br><b>Excepciones:</b> ninguna.
	 */
	private void closeConnection() {
		if (this.connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
				AppNavigator.getInstance().showInfo(
						Messages.getText("aviso"),
						Messages.getText("avisoCerrarConexion"),
						null);
			} catch (SecurityException e) {
				AppNavigator.getInstance().showInfo(
						Messages.getText("aviso"),
						Messages.getText("avisoCerrarConexion"),
						null);
			}
		}
	}
	
	/***
	 * Abre una conexión de mensajería con el número indicado y retorna si se pudo o no abrir.
	 * <b>Precondiciones:</b> ninguna.
	 * <br><b>Postcondiciones:</b> se creó una conexión de mensajería con el número indicado o 
	 * no fue posible.
	 * <br><b>Excepciones:</b> ninguna.
	 * @param address
	 * @return
	 */
	private boolean openConnection(String address) {
		try {
			connection = (MessageConnection) Connector.open(address);
			return true;
		} catch (IOException e) {
			AppNavigator.getInstance().showInfo(
					Messages.getText("aviso"),
					Messages.getText("avisoAbrirConexion"),
					null);
			// The user has been informed here; returning false makes run skip building and sending
			// the message.
			return false;
		} catch (SecurityException e) {
			
			Alert alert = new Alert(Messages.getText("aviso"));
			alert.addCommand(new Command(Messages.getText("si"), Command.SCREEN, 1));
			alert.addCommand(new Command(Messages.getText("no"), Command.SCREEN, 2));
			alert.setString(Messages.getText("canceloAlertaSeguridad"));
			alert.setTimeout(Alert.FOREVER);
			alert.setType(AlertType.WARNING);
			alert.setCommandListener(AlertController.getInstance());
			// Same resend setup as a SecurityException during send, so both paths end in the same
			// yes/no warning.
			AlertController.getInstance().state = AlertController.STATE_RESEND_ALERT;
	        AppNavigator.getInstance().showAlert(alert);
			return false;
		} catch (NullPointerException e) {
			//Tengo en cuenta este posible NPX.
			return false;
		}
	}
}
