import javax.microedition.rms.RecordStoreException;

public final class GameServices {
	public final ResourceReader getWorld() {
		return world;
	}

	public GameServices(Engine engine) {
		app = null;
		world = null;
		app = engine;
		DeviceInfo deviceDetector = new DeviceInfo();
		world = new ResourceReader(app);
		GameHolder controller = new GameHolder(app);
		try {
			Storage storage = new Storage();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private ResourceReader world;
	private Engine app;
}
