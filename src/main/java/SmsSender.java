/*
 * Sends text messages through sendSms and, as a listener, shows incoming ones.
 * notifyIncomingMessage only records the connection, counts the message and wakes run. run holds
 * the monitor throughout, receives each counted message and shows any text in an alert with no
 * timeout, pausing up to 10 seconds between alerts. Its waits release the monitor, so
 * notifications can still get in.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable, MessageListener {
	public SmsSender() {
		sendFailed = false;
	}

	public final void notifyIncomingMessage(MessageConnection incoming) {
		synchronized (this) {
			receiver = incoming;
			++pendingCount;
			this.notify();
		}
	}

	public final void run() {
		synchronized (this) {
			while (true) {
				while (pendingCount > 0) {
					--pendingCount;
					Message message = null;

					try {
						message = receiver.receive();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// A failed receive leaves message null, which fails this test, so that message
					// is skipped.
					if (!(message instanceof TextMessage)) {
						continue;
					}

					TextMessage textMessage = (TextMessage) message;
					String msgText = textMessage.getPayloadText();
					String address = textMessage.getAddress();
					if (msgText != null) {
						Alert alert;
						(alert = new Alert(address, msgText, null, null)).setTimeout(Alert.FOREVER);
						GameWorld.display.setCurrent(alert);

						try {
							// A notify from a newly arrived message ends this pause early.
							this.wait(10000L);
						} catch (InterruptedException e3) {
							sendFailed = true;
							e3.printStackTrace();
						}
					}
				}

				try {
					this.wait();
				} catch (InterruptedException e2) {
					sendFailed = true;
					e2.printStackTrace();
				}
			}
		}
	}

	public static void sendSms(String address, String body) {
		// Reset on each send, but the receive loop also sets this flag when interrupted.
		sendFailed = false;

		try {
			TextMessage textMessage;
			if (connection != null) {
				// A connection left over from an earlier call is closed before a new one is
				// opened.
				connection.close();
				connection = null;
			}

			connection = (MessageConnection) Connector.open("sms://" + address);
			textMessage = (TextMessage) connection.newMessage("text");
			textMessage.setPayloadText(body);
			connection.send(textMessage);
			connection.close();

			connection = null;
		} catch (Exception e) {
			sendFailed = true;
			e.printStackTrace();
		}

	}

	/**
	 * Static, so one count is shared by all instances, while receiver belongs to each instance.
	 */
	private static int pendingCount = 0;
	private static MessageConnection connection;
	private MessageConnection receiver;
	public static boolean sendFailed = false;
	private boolean waiting = false;
}
