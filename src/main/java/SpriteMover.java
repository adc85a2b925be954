/*
 * Timer task that moves a list of FloatingSprites with one shared heading and speed. On each run,
 * each non-null sprite steps along the heading. When GameScreenImpl.frameCounter is a multiple of
 * 5, the task also wraps sprites that left the area around the map and lets heading and speed
 * wander at random.
 */
import java.util.TimerTask;
import java.util.Vector;

public final class SpriteMover extends TimerTask implements Runnable {
	public final void resetSpeed(int speed) {
		this.speed = speed;
	}

	public final void addSprite(FloatingSprite sprite) {
		this.sprites.addElement(sprite);
	}

	public SpriteMover(FloatingSprite sprite) {
		this.angle = 50;
		this.drift = 0;
		this.speed = 50;
		this.speedDelta = 1;
		this.sprites = null;
		this.current = null;
		this.sprites = new Vector();
		this.sprites.addElement(sprite);
		this.current = sprite;
	}

	public final void run() {
		for (int i = 0; i < this.sprites.size(); ++i) {
			this.current = (FloatingSprite) this.sprites.elementAt(i);
			if (this.current != null) {
				if (GameScreenImpl.frameCounter % 5L == 0L) {
					// A sprite beyond the map plus half a screen on either axis is moved to the
					// opposite side.
					if (this.current.getPosX() / 100 > GameWorld.mapWidth * 20 + GameWorld.screenWidth / 2) {
						this.current.setX(-this.current.getWidth() * 100 - GameWorld.screenWidth / 2);
					}
					if (this.current.getPosY() / 100 > GameWorld.mapHeight * 20 + GameWorld.screenHeight / 2) {
						this.current.setY(-this.current.getHeight() * 100 - GameWorld.screenHeight / 2);
					}
					if (this.current.getPosX() / 100 < -this.current.getWidth() - GameWorld.screenWidth / 2) {
						this.current.setX(GameWorld.mapWidth * 20 * 100 + GameWorld.screenWidth / 2);
					}
					if (this.current.getPosY() / 100 < -this.current.getHeight() - GameWorld.screenHeight / 2) {
						this.current.setY(GameWorld.mapHeight * 20 * 100 + GameWorld.screenHeight / 2);
					}
					this.angle += this.drift;
					// The angle wraps: below 0 it jumps to 360 and above 360 to 0.
					if (this.angle < 0) {
						this.angle = 360;
					} else if (this.angle > 360) {
						this.angle = 0;
					}
					if (this.drift == 0 && GameWorld.randomInt(0, 50) == 0) {
						this.drift = GameWorld.randomInt(0, 3) - 1;
					} else if (this.drift != 0 && GameWorld.randomInt(0, 30) == 0) {
						this.drift = 0;
					}
					// Speed starts at 50 with a delta of 1, so it climbs toward the cap of 85
					// until the delta is randomly reset; the floor is 30.
					this.speed += this.speedDelta;
					if (this.speed <= 30) {
						this.speed = 30;
					} else if (this.speed > 85) {
						this.speed = 85;
					}
					if (this.speedDelta == 0 && GameWorld.randomInt(0, 20) == 0) {
						this.speedDelta = GameWorld.randomInt(0, 4) - 2;
					} else if (this.speedDelta != 0 && GameWorld.randomInt(0, 20) == 0) {
						this.speedDelta = 0;
					}
				}
				// The angle is turned into angle / 360 * 6 radians, and the step is in hundredths
				// of a pixel. Example: speed 50, offset 0 and angle 90 give 1.5 radians, sin 0.997
				// and cos 0.071, so stepX is 49 and stepY is 3 after truncation.
				Double stepX = new Double((this.speed + this.current.speedOffset) / 100.0 * Math.sin(this.angle / 360.0 * 6.0) * 100.0);
				Double stepY = new Double((this.speed + this.current.speedOffset) / 100.0 * Math.cos(this.angle / 360.0 * 6.0) * 100.0);
				this.current.moveTo(this.current.getPosX() + stepX.intValue(), this.current.getPosY() + stepY.intValue());
				this.current.updatePosition();
				this.sprites.setElementAt(this.current, i);
				this.current = null;
			}
		}
	}

	/**
	 * Shared by every sprite in the list; only speedOffset differs per sprite.
	 */
	private int angle;
	private int drift;
	private int speed;
	private int speedDelta;
	private Vector sprites;
	private FloatingSprite current;
}
