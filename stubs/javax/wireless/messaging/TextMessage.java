/**
 * Stand-in for the JSR-120 Wireless Messaging API interface
 * javax.wireless.messaging.TextMessage, which no Maven registry provides; it
 * holds only the members the game's SmsSender class uses.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
