/*
 * Holds the MIDlet, its version and the GameServices built at construction, and offers helpers for
 * logging and for finding marker layers in a LayerManager.
 */
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.midlet.MIDlet;

public final class Engine {
	public static void debug(String s) {
		System.err.println("dbg: " + s);
	}

	/**
	 * Searches from the highest index down, so among several matching markers the one at the
	 * largest position wins; returns 1 when none matches.
	 */
	public static int findLayerIndex(LayerManager layerManager, int markerIndex) {
		for (int i = layerManager.getSize() - 1; i >= 0; i--) {
			if (layerManager.getLayerAt(i) instanceof ItemSprite) {
				ItemSprite itemSprite = (ItemSprite) layerManager.getLayerAt(i);
				if (itemSprite.getIndex() == markerIndex)
					return i;
			}
		}
		return 1;
	}

	public Engine() {
		initialized = false;
		bluetoothCheck = null;
		services = null;
		midlet = null;
		version = "";
		// Created last, after the fields are reset, because GameServices is handed this engine.
		services = new GameServices(this);
	}

	public final GameServices getServices() {
		return this.services;
	}

	public final MIDlet getMidlet() {
		return this.midlet;
	}

	public final void setMidlet(MIDlet midlet) {
		this.midlet = midlet;
	}

	public final String getVersion() {
		// Reads the property anew on each call; setMidlet must come first, since midlet starts out
		// null.
		this.version = this.midlet.getAppProperty("MIDlet-Version");
		return this.version;
	}

	private boolean initialized;
	private BluetoothCheck bluetoothCheck;
	private GameServices services;
	private MIDlet midlet;
	private String version;
}
