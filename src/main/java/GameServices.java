/*
 * Builds the engine's device info, resource reader, game holder and record storage in that order,
 * keeping only the reader; a storage failure is printed and construction goes on.
 */
import javax.microedition.rms.RecordStoreException;

public final class GameServices {
	public final ResourceReader getReader() {
		return reader;
	}

	public GameServices(Engine engine) {
		app = null;
		reader = null;
		app = engine;
		new DeviceInfo();
		reader = new ResourceReader(app);
		new GameHolder(app);
		try {
			new Storage();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private ResourceReader reader;
	private Engine app;
}
