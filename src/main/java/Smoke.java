import javax.microedition.lcdui.Image;

/**
 * A short-lived smoke sprite on one board cell.
 *
 * <p>Each sprite lives for a fixed number of ticks; its frame advances
 * when the remaining life reaches 90, 60 and 30, and the sprite is removed
 * when the life runs out.</p>
 */
public final class Smoke extends BoardSprite {

    /** Unit that caused this smoke. */
    private Unit owner;

    /** Remaining life in ticks; the sprite expires when this reaches zero. */
    private int life;

    /** Current animation frame of the smoke sprite sheet. */
    private int frame = 0;

    /**
     * Smoke type: 0 starts at frame 0 and stops at frame 3; other types
     * start at frame 4, type 1 stopping at frame 7.
     */
    private int kind = 0;

    /**
     * Private constructor used by the {@link #create} factory.
     *
     * <p>When {@code kind} is 0 the initial frame is 0, otherwise 4.  The
     * sprite is added to {@link GameWorld#smokeList} and registered.</p>
     *
     * @param smokeImage  shared smoke sprite sheet
     * @param posX          pixel X (snapped to grid by caller)
     * @param posY          pixel Y (snapped to grid by caller)
     * @param kind          smoke type index
     * @param owner          unit that caused this sprite to spawn
     */
    private Smoke(Image smokeImage, int posX, int posY, int kind, Unit owner) {
        super(smokeImage, posX, posY, 0, 0, true, 20, 20,
              6);

        this.owner = owner;
        this.kind  = kind;
        if (kind == 0) {
            this.frame = 0;
        } else {
            this.frame = 4;
        }
        setFrame(this.frame);
        setVisible(true);
        GameWorld.smokeList.addElement(this);
        register();
        // Life is 130 at difficulty 4 and above, else 100, so the frame steps at 90, 60 and 30
        // happen at different ages.
        this.life = GameWorld.difficulty >= 4 ? 130 : 100;
    }


    /**
     * Returns the unit that caused this smoke.
     *
     * @return the {@link #owner} Unit
     */
    public final BoardSprite findTarget() {
        return this.owner;
    }


    /**
     * Places a smoke sprite on the board cell of a unit.
     *
     * @param owner          unit spawning the smoke
     * @param kind          smoke type index
     * @return new Smoke instance
     */
    public static Smoke create(Unit owner, int kind) {
        int cellX = owner.posX / 20;
        int cellY = owner.posY / 20;

        // The smoke snaps to the top-left of the unit's 20 px cell.
        return new Smoke(GameWorld.smokeImage,
                                 cellX *
                                 20,
                                 cellY *
                                 20,
                                 kind, owner);
    }


    /**
     * Inserts this sprite into {@link GameWorld#layers}.
     */
    protected final synchronized void register() {
        try {
            GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 3));
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Removes this sprite from {@link GameWorld#smokeList} and from
     * {@link GameWorld#layers}.  Called when the sprite's {@code life}
     * ticks reach zero.
     */
    protected final synchronized void unregister() {
        GameWorld.smokeList.removeElement(this);
        try {
            GameWorld.layers.remove(this);
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
        }
    }


    /**
     * Per-frame update called by the game loop.
     *
     * <p>Decrements {@link #life} each tick and advances the frame at 90, 60
     * and 30 remaining ticks, capped at 7 for {@code kind == 1} and at 3
     * otherwise.  When {@code life} reaches zero the sprite is made invisible
     * and unregistered.</p>
     */
    public final void update() {
        --this.life;
        // Frames advance only at exactly 90, 60 and 30 remaining, three steps from the start
        // frame: kind 0 reaches 3; other kinds start at 4, and kind 1 is capped at 7.
        if (this.life != 90 && this.life != 60 && this.life != 30) {
            if (this.life <= 0) {
                this.life = 0;
                setVisible(false);
                unregister();
            }
        } else {
            this.frame++;
            if (this.kind == 1) {
                if (this.frame >= 7) {
                    this.frame = 7;
                }
            } else if (this.frame >= 3) {
                this.frame = 3;
            }
            setFrame(this.frame);
        }
    }
}
