/**
 * Stand-in for the JSR-120 Wireless Messaging API interface
 * javax.wireless.messaging.MessageConnection, which no Maven registry
 * provides; it holds only the members the game's SmsSender class uses, and
 * close() comes from javax.microedition.io.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;
}
