/*
 * Plain stand-in for the phone's SMS service. MicroEmulator loads this class for an sms:// URL
 * given to Connector.open. It makes text messages addressed to the number it was opened with and,
 * on send, prints one line with that number and the text to standard output.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private String number;

	public javax.microedition.io.Connection open(String name) throws IOException {
		number = name.substring(name.indexOf("://") + 3);
		return this;
	}

	/**
	 * Ignores the type and always makes a text message, unlike WMA, which honours binary and
	 * multipart types.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) throws IOException {
		System.out.println("SMS to " + number + ": " + ((Text) msg).text);
	}

	public void close() throws IOException {
	}

	private static class Text implements TextMessage {

		private String text;

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
