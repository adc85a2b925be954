/*
 * Host side of a connection: gives the scanner a fresh one-slot connection array, accepts one
 * client, wraps it and reads one string, which is discarded. On failure the slot is closed and set
 * to null. The notifier is then released and all waiters on the connection lock are woken, so they
 * must check slot 0 to learn the outcome.
 */
import javax.microedition.io.StreamConnection;

final class ServerThread extends Thread {
	private final BluetoothScanner owner;

	private ServerThread(BluetoothScanner owner, byte unused) {
		this.owner = owner;
	}

	public final void run() {
		BluetoothScanner.setConnections(owner,new SocketConnection[1]);
		try {
			StreamConnection conn = BluetoothScanner.getNotifier(owner).acceptAndOpen();
			SocketConnection result = new SocketConnection(conn,BluetoothScanner.getServiceName(owner),"Host");
			BluetoothScanner.getConnections(owner)[0] = result;
			result.readString();
		} catch (Exception e) {
			if (BluetoothScanner.getConnections(owner)[0] != null) BluetoothScanner.getConnections(owner)[0].close();
			BluetoothScanner.getConnections(owner)[0] = null;
		}
		BluetoothScanner.releaseNotifier(owner);
		synchronized (BluetoothScanner.getConnectionLock(owner)) {
			BluetoothScanner.getConnectionLock(owner).notifyAll();
		}
	}

	ServerThread(BluetoothScanner owner) {
		this(owner, (byte) 0);
	}
}
