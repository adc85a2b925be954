/*
 * Runs a Bluetooth serial-port session as either client or host, and shows progress on a
 * full-screen canvas. As client, searchDevices starts a device inquiry with a
 * BluetoothDiscoveryListener and blocks on searchLock until woken, then opens a SocketConnection
 * for each stored URL and service record pair. As host, waitForConnections publishes a btspp
 * service, starts a ServerThread and blocks on connectionLock until woken, then returns the stored
 * connections array. The static accessors at the end expose the shared vectors, locks and fields
 * to outside code such as the listener and thread that receive this scanner.
 */
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class BluetoothScanner extends GameCanvas {
	
	/**
	 * Screen states read by paint and keyPressed: 0 draws only the cancel label, 1 adds the
	 * waiting text, and 2 draws the device list, which is the only state that accepts selection
	 * keys.
	 */
	public static final int STATE_IN_PROGRESS = 0;
	public static final int STATE_WAIT_CONNECTION = 1;
	public static final int STATE_SELECT_ADDRESS = 2;
	
	private Display display;
	private LocalDevice localDevice = null;
	/**
	 * -1 means the current discoverable mode could not be read, so waitForConnections leaves the
	 * mode as it is when it finishes.
	 */
	private int previousDiscoverableMode = -1;
	private String serviceUuid = null;
	private String serviceName = null;
	private DiscoveryAgent discoveryAgent;
	private BluetoothDiscoveryListener discoveryListener;
	private int searchMode;
	private int searchId;
	/**
	 * foundDevices, serviceRecords and deviceNames are parallel, so index i refers to the same
	 * device in all three.
	 */
	private Vector foundDevices;
	private Vector serviceRecords;
	private StreamConnectionNotifier notifier;
	private SocketConnection[] connections;
	/**
	 * searchDevices waits on searchLock and the FIRE key notifies it; connectionLock plays the
	 * same part for waitForConnections.
	 */
	private Object searchLock;
	private Object discoveryLock;
	private Object connectionLock;
	private Object notifierLock;
	
	private int state = 0;
	private int selectedIndex = 0;
	private Vector deviceNames;

	public BluetoothScanner(Display display) {
		super(false);
		
		setFullScreenMode(true);
		
		this.display = display;
		searchLock = new Object();
		connectionLock = new Object();
		discoveryLock = new Object();
		notifierLock = new Object();

		try {		
			// Retrieve the local device
			localDevice = LocalDevice.getLocalDevice();
			
			// Get the maximum number of connections which the device can handle
			Integer.parseInt(LocalDevice.getProperty("bluetooth.connected.devices.max"));
		} catch (Exception e) {
			ErrorLogger.show(e.getMessage(), GameWorld.menuScreen);
			localDevice = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Holding notifierLock lets only one caller close the notifier. The field is set to null even
	 * if close throws, so later calls skip it.
	 */
	private void closeNotifier() {		
		synchronized (notifierLock) {
			if (notifier != null) {
				try {
					notifier.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				notifier = null;
			}
		}
	}
	
	/**
	 * Device rows sit 15 px apart below the title, and the selected row is drawn with style 1; for
	 * example, index 2 is drawn at y = 5 + 3 * 15 = 50.
	 */
	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		g.setColor(0xFFFFFF);
		GameWorld.drawText(GameWorld.cancelLabel, g, getWidth() / 2, 5, getHeight() - 15, 0, false, false);
		
		switch (state) {
		case STATE_IN_PROGRESS:
			break;
		case STATE_WAIT_CONNECTION:
			GameWorld.drawText(GameWorld.waitingLabel, g, getWidth() / 2, 5, 5, 0, false, false);
			break;
		case STATE_SELECT_ADDRESS:
			GameWorld.drawText(GameWorld.selectDeviceLabel, g, getWidth() / 2, 5, 5, 0, false, false);
			
			for (int i = 0; i < deviceNames.size(); i++) {
				GameWorld.drawText((String)deviceNames.elementAt(i), g, getWidth() / 2, 5, 5 + (i + 1) * 15, i == selectedIndex ? 1 : 0, false, false);
			}
			
			break;
		}
	}
	
	/**
	 * The left soft key works in every state: it cancels the inquiry, cancels any service search
	 * on a separate thread, closes the notifier and clears the display.
	 */
	protected final void keyPressed(int keyCode) {
		if (keyCode == GameWorld.leftSoftKey
				|| keyCode == GameWorld.leftSoftKeyAlt) {
			try {
				if (discoveryListener != null) {
					discoveryAgent.cancelInquiry(discoveryListener);
					ServiceSearchCanceler canceler = new ServiceSearchCanceler(this);
					canceler.start();
				}
				
				discoveryListener = null;
				closeNotifier();
				
				GameWorld.display.setCurrent(null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return;
		}
		// Only a listed device can be chosen.
		if (state != STATE_SELECT_ADDRESS || deviceNames.size() == 0) {
			return;
		}

		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				// Selection wraps around: with 3 names, UP from 0 goes to 2 and DOWN from 2 goes
				// to 0.
				if (selectedIndex == 0) {
					selectedIndex = deviceNames.size() - 1;
				} else {
					selectedIndex--;
				}
				break;
			case Canvas.DOWN:
				if (selectedIndex == deviceNames.size() - 1) {
					selectedIndex = 0;
				} else {
					selectedIndex++;
				}
				break;
			case Canvas.FIRE:
				// Both vectors are cut down to the chosen entry at index 0, so the woken
				// searchDevices opens exactly one connection.
				Object url = foundDevices.elementAt(selectedIndex); 
				foundDevices.removeAllElements();
				foundDevices.addElement(url);
				Object record = serviceRecords.elementAt(selectedIndex);
				serviceRecords.removeAllElements();
				serviceRecords.addElement(record);

				synchronized (searchLock) {
					searchLock.notifyAll();
				}
				
				break;
		}
		
		repaint();
	}

	public final void setServiceName(String name) {
		serviceName = name;
	}

	public final void setServiceUuid(String id) {
		serviceUuid = id;
	}

    /**
     * Blocks the caller until the search is notified. The vectors are created fresh before the
     * inquiry starts.
     */
    public final SocketConnection[] searchDevices(int mode) {
		try {
			searchId = -1;
			searchMode = mode;
			state = STATE_SELECT_ADDRESS;
			display.setCurrent(this);

			serviceRecords = new Vector();
			foundDevices = new Vector();
			deviceNames = new Vector();

			discoveryAgent = localDevice.getDiscoveryAgent();

			discoveryListener = new BluetoothDiscoveryListener(this);

			repaint();

			// Wait for the search to finish
			synchronized (searchLock) {
				// The inquiry starts while searchLock is held, so a notifier that also locks
				// searchLock cannot signal before wait begins.
				discoveryAgent.startInquiry(DiscoveryAgent.GIAC, discoveryListener);
				searchLock.wait();
			}

			ServiceRecord record;

			// There is one slot per remaining device, so the array is empty when nothing was
			// found.
			connections = new SocketConnection[foundDevices.size()];

			if (foundDevices.size() > 0) {
				for (int i = 0; i < foundDevices.size(); i++) {
					record = (ServiceRecord) serviceRecords.elementAt(i);
					
					// Attribute 0x0100 holds the service name
					String remoteName = (String) record.getAttributeValue(256).getValue();

					connections[i] = new SocketConnection((String) foundDevices.elementAt(i), serviceName, remoteName);
					connections[i].writeString(serviceName);
				}
			}

			// With the listener cleared, a later cancel key skips cancelInquiry.
			discoveryListener = null;

			return connections;
		} catch (Throwable t) {
			throw propagate(t);
		}
	}

    /**
     * Blocks until connectionLock is notified. The notifier URL is built from serviceUuid and
     * serviceName with authorization, authentication and encryption turned off.
     */
    public final SocketConnection[] waitForConnections() {
		try {
			try {
				previousDiscoverableMode = LocalDevice.getLocalDevice().getDiscoverable();
			} catch (Exception e) {}
			
			localDevice.setDiscoverable(DiscoveryAgent.GIAC);

			notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + serviceUuid + ";name=" + serviceName + ";authorize=false;authenticate=false;encrypt=false");

			state = STATE_WAIT_CONNECTION; 
			display.setCurrent(this);

			repaint();

			// Wait for a connection
			ServerThread thread = new ServerThread(this);

			synchronized (connectionLock) {
				thread.start();
				// The server thread starts while connectionLock is held, so it cannot notify
				// before this thread is waiting.
				connectionLock.wait();
			}

			notifier = null;

			try {
				if (previousDiscoverableMode != -1) localDevice.setDiscoverable(previousDiscoverableMode);
			} catch (Exception e) {}
			
			// Returns whatever setConnections last stored, which may be null.
			return connections;
		} catch (Throwable t) {
			throw propagate(t);
		}
	}

	static Object getSearchLock(BluetoothScanner scanner) {
		return scanner.searchLock;
	}

	static String getServiceUuid(BluetoothScanner scanner) {
		return scanner.serviceUuid;
	}

	static Vector getServiceRecords(BluetoothScanner scanner) {
		return scanner.serviceRecords;
	}

	static int getSearchMode(BluetoothScanner scanner) {
		return scanner.searchMode;
	}

	/**
	 * The setters return the stored value so callers can use them inside expressions.
	 */
	static int setSearchId(BluetoothScanner scanner, int searchId) {
		scanner.searchId = searchId;
		return searchId;
	}

	static BluetoothDiscoveryListener getDiscoveryListener(BluetoothScanner scanner) {
		return scanner.discoveryListener;
	}

	static DiscoveryAgent getDiscoveryAgent(BluetoothScanner scanner) {
		return scanner.discoveryAgent;
	}

	static Object getDiscoveryLock(BluetoothScanner scanner) {
		return scanner.discoveryLock;
	}

	static Vector getFoundDevices(BluetoothScanner scanner) {
		return scanner.foundDevices;
	}

	static Vector getDeviceNames(BluetoothScanner scanner) {
		return scanner.deviceNames;
	}

	static int getSearchId(BluetoothScanner scanner) {
		return scanner.searchId;
	}

	static SocketConnection[] setConnections(BluetoothScanner scanner, SocketConnection[] connections) {
		scanner.connections = connections;
		return connections;
	}

	static StreamConnectionNotifier getNotifier(BluetoothScanner scanner) {
		return scanner.notifier;
	}

	static SocketConnection[] getConnections(BluetoothScanner scanner) {
		return scanner.connections;
	}

	static String getServiceName(BluetoothScanner scanner) {
		return scanner.serviceName;
	}

	static void releaseNotifier(BluetoothScanner scanner) {
		scanner.closeNotifier();
	}

	static Object getConnectionLock(BluetoothScanner scanner) {
		return scanner.connectionLock;
	}

	// Rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T {
		// Because of erasure the cast is unchecked, so the original throwable passes through
		// unchanged; the RuntimeException return type only lets callers write throw propagate(t).
		throw (T) thrown;
	}
}
