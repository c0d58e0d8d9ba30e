/*
 * Stand-in for the WMA (JSR 120) interface javax.wireless.messaging.Message, which no registry
 * serves here. Only what the SMS reminder uses; the phone's own WMA classes replace it on a device.
 */
package javax.wireless.messaging;

public interface Message {
}
