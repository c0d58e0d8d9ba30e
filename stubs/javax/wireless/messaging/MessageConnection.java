/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.MessageConnection, which no
 * registry serves here. Only the members the SMS reminder calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	public static final String TEXT_MESSAGE = "text";

	public Message newMessage(String type);

	public void send(Message msg) throws IOException;
}
