/**
 * Runs as a separate thread that, while holding the scanner's discovery lock, cancels the
 * scanner's current service search if its id is not -1. It then waits on that lock until notified,
 * and afterwards wakes every thread waiting on the scanner's search lock.
 */
final class ServiceSearchCanceler extends Thread {

    private final BluetoothScanner discovery;

    ServiceSearchCanceler(BluetoothScanner discovery) {
        this.discovery = discovery;
    }

    public final void run() {
        synchronized (BluetoothScanner.getDiscoveryLock(this.discovery)) {
            if (BluetoothScanner.getSearchId(this.discovery) != -1) {
                BluetoothScanner.getDiscoveryAgent(this.discovery).cancelServiceSearch(BluetoothScanner.getSearchId(this.discovery));
                try {
                    BluetoothScanner.getDiscoveryLock(this.discovery).wait();
                } catch (InterruptedException e) {
                }
                synchronized (BluetoothScanner.getSearchLock(this.discovery)) {
                    BluetoothScanner.getSearchLock(this.discovery).notifyAll();
                }
            }
        }
    }
}
