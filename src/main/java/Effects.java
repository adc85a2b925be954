import javax.microedition.lcdui.Image;

public final class Effects extends BoardSprite {
	private int framesLeft = 1;

	private Effects(Image image, int x, int y, int offsetX, int offsetY,
			boolean flag1, int width, int height, int radius, int k) {
		super(image, x, y, offsetX, offsetY, true, width, height, radius);
		setFrame(0);
	}

	public final void update() {
		super.update();
		if (getFrame() == radius - 1)
			framesLeft--;
		if (framesLeft <= 0) {
			unregister();
			return;
		}
		long l = GameScreen2.frameCounter;
		if (0L == 0L)
			nextFrame();
	}

	protected final void register() {
		if (Game.gameScreen.hud != null) {
			Game.layers.insert(Game.gameScreen.hud, Engine.findLayerIndex(
					Game.layers, 9) - 1);
			Game.layers.insert(Game.gameScreen.hud.layer, Engine.findLayerIndex(
					Game.layers, 9));
		}
		Game.layers.insert(this, Engine.findLayerIndex(Game.layers, 7));
		Game.sprites.addElement(this);
	}

	protected final void unregister() {
		super.unregister();
		isDestroyed = true;
	}

	public static void spawn(int x, int y, int effectType) {
		switch (effectType) {
		case 0:
			new Effects(Game.explosionA, x, y, 3, 3, true, 15, 15, 13, 1);
			break;
		case 1:
			new Effects(Game.explosionB, x, y, 3, 3, true, 15, 15, 13, 1);
			break;
		case 2:
			new Effects(Game.explosionC, x, y, -5, -5, true, 30, 30, 12, 1);
			break;
		case 3:
			if (Game.level >= 2) {
				if (Game.plasmaExplosion == null)
					try {
						Game.plasmaExplosion = Image
								.createImage("/expl_big_plasma.png");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				new Effects(Game.plasmaExplosion, x, y, -8, -8, true, 40, 40, 12,
						1);
				break;
			}
			new Effects(Game.explosionC, x, y, -5, -5, true, 30, 30, 12, 1);
			break;
		case 4:
			if (Game.level >= 2) {
				if (Game.redExplosion == null)
					try {
						Game.redExplosion = Image
								.createImage("/expl_big_red.png");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				new Effects(Game.redExplosion, x, y, -8, -8, true, 40, 40, 12, 1);
				break;
			}
			new Effects(Game.explosionC, x, y, -5, -5, true, 30, 30, 12, 1);
		}
	}
}
