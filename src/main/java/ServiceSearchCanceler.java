final class ServiceSearchCanceler extends Thread {

    private final BluetoothScanner discovery;

    ServiceSearchCanceler(BluetoothScanner discovery) {
        this.discovery = discovery;
    }

    public final void run() {
        // Holding the pending lock, cancel the active search, then wait until the search-end path
        // signals the same lock.
        synchronized (BluetoothScanner.getPendingLock(this.discovery)) {
            if (BluetoothScanner.getPendingIndex(this.discovery) != -1) {
                BluetoothScanner.getDiscoveryAgent(this.discovery).cancelServiceSearch(BluetoothScanner.getPendingIndex(this.discovery));
                try {
                    BluetoothScanner.getPendingLock(this.discovery).wait();
                } catch (InterruptedException e) {
                }
                // Once the cancel finishes, wake every thread waiting on the inquiry lock.
                synchronized (BluetoothScanner.getInquiryLock(this.discovery)) {
                    BluetoothScanner.getInquiryLock(this.discovery).notifyAll();
                }
            }
        }
    }
}
