/**
 * Stand-in for the JSR-120 Wireless Messaging API interface
 * javax.wireless.messaging.Message, which no Maven registry provides; it
 * holds only the member the game's SmsSender class uses.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();
}
