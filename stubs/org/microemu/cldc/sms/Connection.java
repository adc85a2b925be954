/**
 * Stand-in for a handset's SMS stack: the class through which MicroEmulator's
 * Connector.open opens "sms://" URLs. It is a loopback SMS network inside the
 * JVM: "sms://number" or "sms://number:port" opens a sending connection whose
 * send() puts the text into the mailbox of that number, and "sms://:port"
 * opens a receiving connection whose receive() waits for the mailbox of that
 * port. The static delivered() method lets tests read what a mailbox got.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private static final String PROTOCOL = "sms://";
    private static final String LOCAL_ADDRESS = "+0000000";

    private static final Object LOCK = new Object();
    private static final Hashtable<String, Vector<Message>> queues = new Hashtable<String, Vector<Message>>();
    private static final Hashtable<String, Vector<String>> history = new Hashtable<String, Vector<String>>();

    private String url;
    private String mailbox;
    private boolean server;
    private boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (name == null || !name.startsWith(PROTOCOL)) {
            throw new IllegalArgumentException("Not an sms URL: " + name);
        }
        url = name;
        String rest = name.substring(PROTOCOL.length());
        int colon = rest.indexOf(':');
        if (colon == 0) {
            server = true;
            mailbox = rest.substring(1);
        } else {
            server = false;
            mailbox = colon > 0 ? rest.substring(0, colon) : rest;
        }
        if (mailbox.length() == 0) {
            throw new IllegalArgumentException("No number or port in " + name);
        }
        return this;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException("Unsupported message type: " + type);
        }
        return new Text(server ? null : url, null);
    }

    public void send(Message msg) throws IOException {
        if (msg == null) {
            throw new NullPointerException();
        }
        if (!(msg instanceof TextMessage)) {
            throw new IllegalArgumentException("Only text messages are supported");
        }
        String to = msg.getAddress();
        if (to == null) {
            if (server) {
                throw new IllegalArgumentException("Message has no address");
            }
            to = url;
        }
        String number = numberOf(to);
        String text = ((TextMessage) msg).getPayloadText();
        synchronized (LOCK) {
            if (closed) {
                throw new IOException("Connection closed");
            }
            // Every message shows the fixed sender LOCAL_ADDRESS, not the sending handset's number
            // as on a real network.
            mailboxOf(queues, number).addElement(new Text(PROTOCOL + LOCAL_ADDRESS, text));
            mailboxOf(history, number).addElement(text);
            LOCK.notifyAll();
        }
    }

    public Message receive() throws IOException {
        synchronized (LOCK) {
            if (!server) {
                throw new IOException("Not a server connection: " + url);
            }
            Vector<Message> queue = mailboxOf(queues, mailbox);
            while (!closed && queue.isEmpty()) {
                try {
                    LOCK.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("Interrupted while receiving");
                }
            }
            if (closed) {
                throw new IOException("Connection closed");
            }
            Message msg = queue.elementAt(0);
            queue.removeElementAt(0);
            return msg;
        }
    }

    public void close() throws IOException {
        synchronized (LOCK) {
            closed = true;
            LOCK.notifyAll();
        }
    }

    public static String[] delivered(String number) {
        synchronized (LOCK) {
            Vector<String> texts = mailboxOf(history, number);
            String[] result = new String[texts.size()];
            texts.copyInto(result);
            return result;
        }
    }

    private static String numberOf(String address) throws IOException {
        String rest = address.startsWith(PROTOCOL) ? address.substring(PROTOCOL.length()) : address;
        int colon = rest.indexOf(':');
        String number = colon >= 0 ? rest.substring(0, colon) : rest;
        if (number.length() == 0) {
            throw new IOException("No destination number in " + address);
        }
        return number;
    }

    private static <T> Vector<T> mailboxOf(Hashtable<String, Vector<T>> boxes, String number) {
        Vector<T> box = boxes.get(number);
        if (box == null) {
            box = new Vector<T>();
            boxes.put(number, box);
        }
        return box;
    }

    private static class Text implements TextMessage {
        private String address;
        private String payload;

        Text(String address, String payload) {
            this.address = address;
            this.payload = payload;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
