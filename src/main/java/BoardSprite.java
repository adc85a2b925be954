import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A sprite on the board of 20-pixel tiles. Its logical position is posX/posY, normally the top-left
 * corner of a tile; it is drawn offset by the offsets given to the constructor. It registers itself
 * in the layer manager when built.
 */
public class BoardSprite extends Sprite {

    public int posX;
    public int posY;
    public int frameWidth;
    public int frameHeight;
    /** Number of frames of the sprite's animation. */
    public int frameCount;
    /** 0 idle, 1 moving, 2 turning. */
    public int moveState;
    /** The side: true for the player's, false for the enemy's. */
    public boolean friendly;
    public boolean isDestroyed;
    public boolean pendingTurn;
    /** The camera goal of a tank, in pixels. */
    protected int cameraGoalX;
    protected int cameraGoalY;
    private int offX;
    private int offY;

    public BoardSprite(Image img, int x, int y, int offX, int offY, boolean visible, int frameWidth, int frameHeight,
                       int frameCount) {
        super(img, frameWidth, frameHeight);
        this.posX = x;
        this.posY = y;
        this.offX = offX;
        this.offY = offY;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCount = frameCount;
        setVisible(visible);
        // The sprite is always drawn at its logical position shifted by offX/offY. update() and
        // place() restore the same relation after posX/posY change.
        setPosition(x + offX, y + offY);
        register();
    }

    public void update() {
        place();
    }

    /** Moves the sprite to its logical position. */
    protected final void place() {
        setPosition(posX + offX, posY + offY);
    }

    protected void register() {
        // Every board sprite goes in at the index Engine.findLayerIndex gives for marker 4. That
        // places it in the band of the layer order newMap sets up.
        GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 4));
    }

    protected void unregister() {
        GameWorld.layers.remove(this);
    }

    public boolean isAtCell(int tx, int ty) {
        // Tiles are 20 pixels, so the position is divided down to a tile. Example: posX 45 lies in
        // tile 2, which covers pixels 40..59.
        return posX / 20 == tx && posY / 20 == ty;
    }

    /** Called when a moving sprite meets this sprite or the given layer; nothing by default. */
    protected void onCollide(int x, int y, BoardSprite other, TiledLayer layer) {
    }

    /** The sprite this one acts for, if any. */
    public BoardSprite findTarget() {
        return null;
    }
}
