import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A tank-like sprite that moves from tile to tile in the direction it faces. A step ends on the
 * next tile; a sprite that nobody steers then goes on to the next one, until it is blocked.
 */
public class MovingSprite extends Tank {

    /** The direction of the turn in progress, -1 when none. */
    public int queuedDirection = -1;
    /** Pixels moved per tick. */
    public int moveSpeed = 2;
    /** Set when this tick's movement hit something; the step stops there. */
    public boolean hitObstacle;
    /** The tiled layers whose non-empty cells stop this sprite. */
    public Vector obstacles = new Vector();
    /** Pixels left of the step in progress, 0 between steps. */
    public int stepPhase;
    /** Where the step in progress ends, in pixels. */
    protected int destX, destY;

    public MovingSprite(Image img, int x, int y, int offX, int offY, boolean visible, int frameWidth, int frameHeight,
                        int frameCount) {
        super(img, x, y, offX, offY, visible, frameWidth, frameHeight, frameCount);
        destX = x;
        destY = y;
    }

    public void setSpeed(int speed) {
        moveSpeed = speed;
    }

    /**
     * A turn towards dir or, when the sprite already faces dir, a step of one tile forward (backward
     * with reverse). Returns false while the sprite moves or turns, or when the tile is blocked.
     */
    public boolean requestTurn(int dir, boolean reverse) {
        if (moveState != 0) {
            return false;
        }
        // Turning takes the whole request and returns true without moving.
        if (dir != direction) {
            queuedDirection = dir;
            requestTurn(dir);
            return true;
        }
        // Reversing moves against the facing: direction 1 goes to 3, and 2 goes to 0.
        return step(reverse ? (dir + 2) % 4 : dir);
    }

    private boolean step(int dir) {
        // A step is one 20-pixel tile. Direction 0 is +y, 1 is -x, 2 is -y and 3 is +x.
        int dx = dir == 3 ? 20 : dir == 1 ? -20 : 0;
        int dy = dir == 0 ? 20 : dir == 2 ? -20 : 0;
        if (isBlocked(posX + dx, posY + dy)) {
            return false;
        }
        destX = posX + dx;
        destY = posY + dy;
        stepPhase = 20;
        moveState = 1;
        return true;
    }

    public void update() {
        super.update();
        if (moveState != 1) {
            return;
        }
        // The move is at least 1 and never beyond the step's end. At speed 3 a step takes six
        // moves of 3, then one of 2.
        int d = Math.min(moveSpeed < 1 ? 1 : moveSpeed, stepPhase);
        posX += d * (destX > posX ? 1 : destX < posX ? -1 : 0);
        posY += d * (destY > posY ? 1 : destY < posY ? -1 : 0);
        stepPhase -= d;
        place();
        hitObstacle = false;
        checkObstacles();
        if (hitObstacle) {
            moveState = 0;
            stepPhase = 0;
            // A blocked step ends where the sprite stands, which may be between tiles.
            destX = posX;
            destY = posY;
        } else if (stepPhase == 0) {
            moveState = 0;
            onTileReached();
        }
    }

    /** Reports the obstacle layers the sprite touches, and sets off the mines a unit drives onto. */
    public void checkObstacles() {
        // The search stops once hitObstacle is set.
        for (int i = 0; i < obstacles.size() && !hitObstacle; i++) {
            TiledLayer layer = (TiledLayer) obstacles.elementAt(i);
            if (collidesWith(layer, false)) {
                onCollide(posX, posY, null, layer);
            }
        }
        if (!(this instanceof Unit)) {
            return;
        }
        for (int i = 0; i < GameWorld.maxBombs; i++) {
            Bomb b = GameWorld.bombs[i];
            // A mine never triggers for its owner. An owned mine triggers for units of the other
            // side, an ownerless one for friendly units.
            if (b != null && !b.active && b.owner != this && (b.owner == null ? friendly : b.owner.friendly != friendly)
                    && b.isAtCell((posX + 10) / 20, (posY + 10) / 20)) {
                b.onCollide(posX, posY, this, null);
            }
        }
    }

    /** Off the map, or on a non-empty cell of an obstacle layer. */
    protected boolean isBlocked(int x, int y) {
        // Off-map targets are rejected before any layer cell is read.
        if (x < 0 || y < 0 || x >= GameWorld.mapWidth * 20 || y >= GameWorld.mapHeight * 20) {
            return true;
        }
        for (int i = 0; i < obstacles.size(); i++) {
            if (((TiledLayer) obstacles.elementAt(i)).getCell(x / 20, y / 20) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The end of a step: a sprite the player steers waits, any other flies on or is removed. */
    public void onTileReached() {
        if (GameWorld.gameScreen.controlled != this && !step(direction)) {
            unregister();
        }
    }
}
