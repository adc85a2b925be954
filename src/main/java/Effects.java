/*
 * Plays a one-shot explosion on the board. spawn picks an image, frame size and offset from the
 * effect type. Each update advances one frame until the last frame is reached, and then the effect
 * unregisters itself and is marked destroyed. register places the effect at layer marker 7 and
 * adds it to the decal list.
 */
import javax.microedition.lcdui.Image;

public final class Effects extends BoardSprite {
	/**
	 * Counts passes through the last frame that are still allowed; at 1 the animation plays once.
	 */
	private int loopsLeft = 1;

	private Effects(Image image, int x, int y, int offsetX, int offsetY,
			boolean visible, int width, int height, int frameCount, int k) {
		super(image, x, y, offsetX, offsetY, true, width, height, frameCount);
		setFrame(0);
	}

	/**
	 * With 13 frames, frames 0 to 12 are shown; the update that finds frame 12 drops loopsLeft to
	 * 0 and removes the effect before any further frame step.
	 */
	public final void update() {
		super.update();
		if (getFrame() == frameCount - 1)
			loopsLeft--;
		if (loopsLeft <= 0) {
			unregister();
			return;
		}
		if (0L == 0L)
			nextFrame();
	}

	protected final void register() {
		if (GameWorld.gameScreen.hud != null) {
			// Marker 9 is looked up again before each insert, because each insert shifts the
			// indices of the layers behind it; if no marker is found, findLayerIndex yields 1.
			GameWorld.layers.insert(GameWorld.gameScreen.hud, Engine.findLayerIndex(
					GameWorld.layers, 9) - 1);
			GameWorld.layers.insert(GameWorld.gameScreen.hud.layer, Engine.findLayerIndex(
					GameWorld.layers, 9));
		}
		GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 7));
		GameWorld.decals.addElement(this);
	}

	protected final void unregister() {
		super.unregister();
		isDestroyed = true;
	}

	public static void spawn(int x, int y, int effectType) {
		switch (effectType) {
		case 0:
			new Effects(GameWorld.explosionA, x, y, 3, 3, true, 15, 15, 13, 1);
			break;
		case 1:
			new Effects(GameWorld.explosionB, x, y, 3, 3, true, 15, 15, 13, 1);
			break;
		case 2:
			new Effects(GameWorld.explosionC, x, y, -5, -5, true, 30, 30, 12, 1);
			break;
		case 3:
			// At detail level 2 and up, the big image is loaded on first use and cached in
			// GameWorld, and a load failure spawns nothing; lower levels use the 30x30 explosion
			// instead.
			if (GameWorld.detailLevel >= 2) {
				if (GameWorld.plasmaExplosion == null)
					try {
						GameWorld.plasmaExplosion = Image
								.createImage("/expl_big_plasma.png");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				new Effects(GameWorld.plasmaExplosion, x, y, -8, -8, true, 40, 40, 12,
						1);
				break;
			}
			new Effects(GameWorld.explosionC, x, y, -5, -5, true, 30, 30, 12, 1);
			break;
		case 4:
			if (GameWorld.detailLevel >= 2) {
				if (GameWorld.redExplosion == null)
					try {
						GameWorld.redExplosion = Image
								.createImage("/expl_big_red.png");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				new Effects(GameWorld.redExplosion, x, y, -8, -8, true, 40, 40, 12, 1);
				break;
			}
			new Effects(GameWorld.explosionC, x, y, -5, -5, true, 30, 30, 12, 1);
		}
	}
}
