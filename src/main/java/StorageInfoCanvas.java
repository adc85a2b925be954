/*
 * Shows record store statistics. The constructor opens each store once to total its size and
 * record count and to note the free space. paint then draws two summary rows with a movable cursor
 * and lists each store name, and any of the fire keys returns to the previous screen.
 */
import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class StorageInfoCanvas extends GameCanvas {

    private Displayable previous;
    private String[] storeNames = null;
    /**
     * Sum of getSize over the stores that opened.
     */
    private long totalSize = 0;
    private long availableSize = 0;
    private int recordCount = 0;
    private int selection = 0;
    
    public StorageInfoCanvas(Displayable p) {
    	super(false);
        this.setFullScreenMode(true);
        previous = p;
        GameWorld.display.setCurrent(this);
    	try {
			LocalDevice localDevice = LocalDevice.getLocalDevice();
			localDevice.getBluetoothAddress();
		} catch (BluetoothStateException e) {
			e.printStackTrace();
		}
    	RecordStore rs;
    	// listRecordStores returns null when the suite owns no store, hence the check before the
    	// loop.
    	storeNames = RecordStore.listRecordStores();
        if (storeNames != null) {
            for (int i = 0; i < storeNames.length; i++) {
            	try {
            		// Sizes and counts add up over all stores; a store that fails to open is
            		// skipped and adds nothing. The free space is shared by all, so taken once.
            		rs = RecordStore.openRecordStore(storeNames[i],false);
            		totalSize += rs.getSize();
            		availableSize = rs.getSizeAvailable();
            		recordCount += rs.getNumRecords();
            		rs.closeRecordStore();
            	} catch (RecordStoreNotOpenException e) {
            		e.printStackTrace();
            	} catch (RecordStoreException e) {
            		e.printStackTrace();
            	}
            }
        }
    	this.repaint();
    }
    
    public final void paint(Graphics g) {
        int w = this.getWidth();
        int y = GameWorld.drawFrame(g, 7 * GameWorld.lineHeight + 3, w, this.getHeight(), true, true, false);
        // With no stores the count is 0, and only the two summary rows are drawn.
        int count = storeNames == null ? 0 : storeNames.length;
        String[] rows = {count + " record stores, " + recordCount + " records",
            totalSize + " bytes used, " + availableSize + " free"};
        for (int i = 0; i < rows.length; i++) {
            if (i == selection) {
                GameWorld.drawCursor(g, w / 2 - 63, y - 3, false);
            }
            // The selected row is drawn with style 0 and the others with 1, and each drawText
            // return becomes the next y.
            y = GameWorld.drawText(rows[i], g, 120, w / 2, y, i == selection ? 0 : 1, true, true);
        }
        for (int i = 0; i < count; i++) {
            y = GameWorld.drawText(storeNames[i], g, 0, w / 2, y, 2, false, true);
        }
    }
    
    protected final void keyPressed(int k) {
        // Up and down move selection between the two rows, held at 0 and 1 at the ends.
        if (k == GameWorld.primaryUp || k == GameWorld.secondaryUp) {
        	if (this.selection != 0) {
        		this.selection--;
        	} else {
        		this.selection = 0;
        	}
        }
        if (k == GameWorld.primaryDown || k == GameWorld.secondaryDown) {
        	if (this.selection != 1) {
        		this.selection++;
        	} else {
        		this.selection = 1;
        	}
        }
        if (k == GameWorld.primaryFire || k == GameWorld.keySelectAlt || k == GameWorld.primaryAction) {
        	// Leaving returns before repaint, as this canvas is no longer shown.
        	GameWorld.display.setCurrent(previous);
        	return;
        }

    	repaint();
    }
}
