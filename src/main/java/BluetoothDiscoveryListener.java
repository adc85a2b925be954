/*
 * Queues nearby Bluetooth devices of one major class during an inquiry, then runs service searches
 * on them one at a time for the scanner's service UUID. Each completed search that found a record
 * adds the record, its connection URL and its attribute 256 value to the scanner's lists and
 * repaints the scanner. Waiters on the scanner's search lock are woken when the inquiry fails or
 * finds nothing, and in some cases when the queue runs out.
 */
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

final class BluetoothDiscoveryListener implements DiscoveryListener
{
    private ServiceRecord currentService;
    /**
     * Devices still waiting for a service search, in discovery order; searchNextDevice takes them
     * from the front.
     */
    private Vector devices;
    private final BluetoothScanner owner;
    public BluetoothDiscoveryListener(BluetoothScanner owner)
    {
        this.owner=owner;
        this.devices = new Vector();
    }
    public final void deviceDiscovered(RemoteDevice remoteDevice, DeviceClass deviceClass) {
        // Only devices whose major class is 512 are queued, and a device reported twice is kept
        // once.
        if (deviceClass.getMajorDeviceClass() != 512) return;
        if (!this.devices.contains(remoteDevice)){this.devices.addElement(remoteDevice);}
    }
    public final void inquiryCompleted(int discType) {
        // An inquiry that ended any other way, or found no device, has nothing to search, so
        // waiters are released at once.
        if (discType != INQUIRY_COMPLETED || this.devices.size() == 0) {
            synchronized (BluetoothScanner.getSearchLock(this.owner)) {
                BluetoothScanner.getSearchLock(this.owner).notifyAll();
            }
            return;
        }
        this.searchNextDevice();
    }
    // Starts a service search on the next queued device; wakes the waiting scanner when none are left
    private void searchNextDevice() {
        final UUID[] uuidSet = new UUID[1];
        uuidSet[0] = new UUID(BluetoothScanner.getServiceUuid(this.owner), false);
        final int[] attrSet = { 256 };
        RemoteDevice nextDevice = null;
        try {
            // firstElement throws on an empty queue, so the catch below is the end-of-queue path.
            nextDevice = (RemoteDevice)this.devices.firstElement();
            this.devices.removeElementAt(0);
        }
        catch (Exception ex) {
            // With records already found and a search mode other than 2, the queue ends without
            // waking the search lock.
            if (BluetoothScanner.getServiceRecords(this.owner).size() != 0 && BluetoothScanner.getSearchMode(this.owner) != 2) {
                return;
            }
            synchronized (BluetoothScanner.getSearchLock(this.owner)) {
                BluetoothScanner.getSearchLock(this.owner).notifyAll();
            }
            return;
        }
        try {
            this.currentService = null;
            BluetoothScanner.setSearchId(this.owner, BluetoothScanner.getDiscoveryAgent(this.owner).searchServices(attrSet, uuidSet, nextDevice, BluetoothScanner.getDiscoveryListener(this.owner)));
        }
        catch (BluetoothStateException ex2) {
            // A device whose search cannot start is skipped and the next one is tried.
            this.searchNextDevice();
        }
    }
    public final void serviceSearchCompleted(int transID, int respCode) {
        synchronized (BluetoothScanner.getDiscoveryLock(this.owner)) {
            BluetoothScanner.setSearchId(this.owner, -1);
            if (this.currentService != null) {
                BluetoothScanner.getServiceRecords(this.owner).addElement(this.currentService);
                BluetoothScanner.getFoundDevices(this.owner).addElement(this.currentService.getConnectionURL(0, false));
                final DataElement attributeValue = this.currentService.getAttributeValue(256);
                BluetoothScanner.getDeviceNames(this.owner).addElement(attributeValue.getValue());
                this.owner.repaint();
            }
            // On a cancelled search the pending waiters are woken and no further device is searched.
            if (respCode == SERVICE_SEARCH_TERMINATED) {
                synchronized (BluetoothScanner.getDiscoveryLock(this.owner)) {
                    BluetoothScanner.getDiscoveryLock(this.owner).notifyAll();
                }
                return;
            }
            this.searchNextDevice();
        }
    }
    public final void servicesDiscovered(int transID, ServiceRecord[] servRecord)
    {
        // Only the first record of each batch is kept, and a later batch for the same search
        // replaces it.
        this.currentService=servRecord[0];
    }
}
