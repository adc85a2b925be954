/*
 * Draws a floating 120x80 sprite with a ground shadow for a parallax effect. The position is kept
 * in hundredths of a pixel; the shadow sits at that position, and the sprite is pushed away from
 * the camera center in proportion to its altitude. Frames come in pairs: the sprite uses frame and
 * the shadow frame + 1.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class FloatingSprite extends Sprite {
	public final int getPosX() {
		return this.x;
	}

	public final void setX(int x) {
		this.x = x;
	}

	public final int getPosY() {
		return this.y;
	}

	public final void setY(int y) {
		this.y = y;
	}

	public FloatingSprite(Image image, int frame) {
		super(image, 120, 80);
		this.shadow = null;
		this.frame = 0;
		this.x = 0;
		this.y = 0;
		this.altitude = 0;
		this.speedOffset = 0;
		this.frame = frame;
		this.setFrame(this.frame);
		GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 11));
		// The start is random over mapWidth * 20 plus half a screen width, scaled by 100.
		this.x = 100 * GameWorld.randomInt(0, GameWorld.mapWidth * 20 + GameWorld.screenWidth / 2);
		this.y = 100 * GameWorld.randomInt(0, GameWorld.mapHeight * 20 + GameWorld.screenHeight / 2);
		this.altitude = GameWorld.randomInt(50, 90);
		this.speedOffset = GameWorld.randomInt(0, 20) - 10;
		this.shadow = new Sprite(image, 120, 80);
		this.shadow.setFrame(this.frame + 1);
		this.updatePosition();
		// The shadow goes to marker 10 and the sprite to marker 11, each marker looked up after
		// the earlier insert.
		GameWorld.layers.insert(this.shadow, Engine.findLayerIndex(GameWorld.layers, 10));
	}

	public final void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public static int computeScreenX(int x, int width, int altitude) {
		// Example with screenWidth 240, width 120, altitude 70, camera 0 and x 200: 200 - 120 + 60
		// = 140, then 140 * 70 / 120 = 81, minus 25 gives 56, so the sprite draws at 256 while its
		// shadow stays at 200.
		x = x - GameWorld.gameScreen.cameraX / 10 - GameWorld.screenWidth / 2 + width / 2;
		return x * altitude / (GameWorld.screenWidth / 2) - 25;
	}

	public static int computeScreenY(int y, int height, int altitude) {
		y = y - GameWorld.gameScreen.cameraY / 10 - GameWorld.screenHeight / 2 + height / 2;
		return y * altitude / (GameWorld.screenHeight / 2) - 40;
	}

	public final void updatePosition() {
		this.setPosition(this.x / 100
				+ computeScreenX(this.x / 100, this.getWidth(), this.altitude),
				this.y / 100
						+ computeScreenY(this.y / 100, this.getHeight(),
								this.altitude));
		this.shadow.setPosition(this.x / 100, this.y / 100);
	}

	private Sprite shadow = null;
	private int frame = 0;
	private int x = 0;
	private int y = 0;
	private int altitude = 0;
	public int speedOffset = 0;
}
