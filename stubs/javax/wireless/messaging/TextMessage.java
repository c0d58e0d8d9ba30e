/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.TextMessage, which no registry
 * serves here. Only the members the SMS reminder calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	public void setPayloadText(String data);
}
