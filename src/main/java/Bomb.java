import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * A bomb placed on the board by a {@link Unit}.
 *
 * <p>A bomb with a running fuse ({@code active}) blinks while it counts down
 * and explodes in a diamond-shaped blast when the fuse reaches zero.  A bomb
 * that is hit forwards the hit to the other sprite.</p>
 *
 * <p>Bombs are kept both in {@link GameWorld#layers} and in the
 * {@link GameWorld#bombs} slot array.</p>
 */
public final class Bomb extends BoardSprite {

    /** The unit that placed this bomb. */
    public Unit owner;

    /**
     * Taken from the placing unit's {@code friendly} flag; the bomb is shown
     * if this or {@link #active} is set.
     */
    public boolean armed;

    /**
     * True if the bomb has a running fuse and explodes by itself.
     * Set for bomb types 12 and above.
     */
    public boolean active        = false;

    /**
     * Countdown ticks remaining before an active bomb detonates.
     */
    public int     fuse          = 100;

    /**
     * Blast power, chosen in {@link #create(Unit, int)} from the bomb type.
     */
    public int power;

    /** Whether the bomb sprite blinks on screen; otherwise it is hidden. */
    private boolean visibleFlag  = true;


    /**
     * Returns the unit that placed this bomb.
     *
     * @return the {@link #owner} Unit
     */
    public final BoardSprite findTarget() {
        return this.owner;
    }


    /**
     * Creates a bomb; {@link #create} computes the position and frame.
     *
     * @param bombImage       shared bomb sprite sheet
     * @param pixelX          pixel X (snapped to grid by caller)
     * @param pixelY          pixel Y (snapped to grid by caller)
     * @param col             unused
     * @param row             unused
     * @param width           unused
     * @param height          unused
     * @param frameIndex      initial frame in the bomb sprite sheet
     * @param owner           Unit that placed this bomb
     * @param armed           value for {@link #armed}
     * @param active          value for {@link #active}
     * @param flash           {@code true} = the bomb is drawn and blinks, {@code false} = hidden
     */
    public Bomb(Image bombImage, int pixelX, int pixelY, int col, int row,
                int width, int height, int frameIndex,
                Unit owner, boolean armed, boolean active, boolean flash) {
        super(bombImage, pixelX, pixelY, 0, 0, true,
              20, 20, 0);
        this.owner = owner;
        this.armed = armed;
        this.active = active;
        setFrame(frameIndex);
        setVisible((armed || active) && flash);
        this.visibleFlag = flash;
        this.moveState = 0;
        // Only a 2x2 area at the center of the 20 px cell collides, so a sprite hits the bomb only
        // when it overlaps the cell's center.
        defineCollisionRectangle(9, 9, 2, 2); // small collision box in the middle of the 20x20 cell
        // Every constructed bomb is counted, including one that register later drops because the
        // slot array is full.
        GameWorld.bombTotal++;
        this.fuse = 100;
    }


    /**
     * Factory method for placing a bomb on the board at the cell of a unit.
     *
     * <p>Placement is cancelled if a bomb already lies on that cell or if
     * no free slot exists in {@link GameWorld#bombs}.</p>
     *
     * @param unit                Unit placing the bomb
     * @param bombType        bomb type
     * @return new Bomb instance, or {@code null} if placement was cancelled
     */
    public static Bomb create(Unit unit, int bombType) {
        int freeSlot   = -1;
        int frame   = 0;       // frame index into the bomb sprite sheet
        int blastPower = 0;        // blast power passed to Bomb.explode()
        int cellX    = unit.posX / 20;
        int cellY    = unit.posY / 20;

        // Any bomb already on this cell cancels placement, even after a free slot has been seen.
        // The last free slot found is the one remembered.
        for (int i = 0; i < GameWorld.maxBombs; i++) {
            if (GameWorld.bombs[i] != null &&
                GameWorld.bombs[i].isAtCell(cellX, cellY)) {
                return null;
            }
            if (GameWorld.bombs[i] == null) {
                freeSlot = i;
            }
        }
        if (freeSlot == -1) {
            return null;
        }
        // Type to power and sheet frame: 10 gives power 5 and frame 1; 11 gives 9 and frame 2; 12,
        // 13 and 14 give 6, 9 and 15 with frame 3; any other type gives 3 and frame 0. Only types
        // 12 and above get a fuse.
        switch (bombType) {
        case 10:
            blastPower = 5;
            frame = 1;
            break;
        case 11:
            blastPower = 9;
            frame = 2;
            break;
        case 12:
            blastPower = 6;
            frame = 3;
            break;
        case 13:
            blastPower = 9;
            frame = 3;
            break;
        case 14:
            blastPower = 15;
            frame = 3;
            break;
        default:
            frame = 0;
            blastPower = 3;
        }
        Bomb bomb;
        (bomb = new Bomb(GameWorld.bombImage, cellX *
                         20,
                         cellY *
                         20, 0, 0,
                         20, 20, frame, unit,
                         unit.friendly,
                         bombType >= 12,
                         true)).power =
            blastPower;
        return bomb;
    }


    /**
     * Inserts this sprite into {@link GameWorld#layers} and into a free
     * slot of {@link GameWorld#bombs}.
     *
     * <p>If the array is full the sprite is removed from {@code layers}
     * again.</p>
     */
    protected final void register() {
        // The sprite is inserted at the layer position Engine.findLayerIndex gives for 3. If no slot
        // is free it is removed again, so the bomb never lives in only one of the two lists.
        GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 3));
        for (int i = 0; i < GameWorld.maxBombs; i++) {
            if (GameWorld.bombs[i] == null) {
                GameWorld.bombs[i] = this;
                return;
            }
        }
        GameWorld.layers.remove(this);
    }


    /** Removes this sprite from {@link GameWorld#layers} and from {@link GameWorld#bombs}. */
    protected final void unregister() {
        GameWorld.layers.remove(this);
        for (int i = 0; i < GameWorld.maxBombs; i++) {
            if (GameWorld.bombs[i] == this) {
                GameWorld.bombs[i] = null;
                return;
            }
        }
    }


    /**
     * Collision callback invoked when this bomb overlaps another sprite.
     *
     * <p>Unregisters the bomb, shows an explosion effect and lets the other
     * unit take damage of this bomb's power.</p>
     *
     * @param overlapX X pixel overlapping point
     * @param overlapY Y pixel overlapping point
     * @param other    the unit that was hit
     * @param grid     which collision grid layer detected the hit
     */
    protected final void onCollide(int overlapX, int overlapY, BoardSprite other, TiledLayer grid) {
        // The bomb is removed first so that it cannot collide again while the hit is handled.
        unregister();
        Effects.spawn(overlapX, overlapY, 2);
        Unit tankHit = (Unit)other;
        tankHit.takeDamage(this.power, this, overlapX, overlapY);
    }


    /**
     * Applies blast damage to all cells within Manhattan distance
     * {@code range} of the cell at world position ({@code centerX},
     * {@code centerY}).
     *
     * <p>Damage in a cell is {@code power - distance * falloffRate}.  In
     * each cell units take damage (the player is exempt while
     * {@code respawnPending} is set), projectiles other than kind 7, orbs
     * and other units' inactive bombs are removed, terrain and (with
     * {@code highPower}) decoration tiles are cleared, barricades are hit
     * and smokes are ignited with twice the cell damage.</p>
     *
     * @param centerX                  bomb world X position
     * @param centerY                  bomb world Y position
     * @param range           Manhattan radius of the blast (number of cells)
     * @param power           power rating determining damage and visual effect size
     * @param falloffRate       how much damage each cell loses per unit of Manhattan distance
     * @param highPower        if {@code true}, more terrain and decoration tiles are cleared
     */
    public static void explode(int centerX, int centerY, int range,
                               int power, int falloffRate, boolean highPower) {
        int centerCellX = centerX / 20;
        int centerCellY = centerY / 20;

        // Power 14 and above also upgrades the four orthogonal neighbours of the center cell.
        GameScreenImpl.damageTile(centerCellX, centerCellY);
        if (power >= 14) {
            GameScreenImpl.damageTile(centerCellX + 1, centerCellY);
            GameScreenImpl.damageTile(centerCellX - 1, centerCellY);
            GameScreenImpl.damageTile(centerCellX, centerCellY + 1);
            GameScreenImpl.damageTile(centerCellX, centerCellY - 1);
        }
        // Hit flags are reset so that each barricade is hit at most once per blast, even if it is
        // found at several cells.
        for (int i = 0; i < 20; i++) {
            if (GameWorld.barricades[i] != null) {
                GameWorld.barricades[i].hit = false;
            }
        }
        // The loop scans the square around the center; the distance check below keeps only the
        // diamond. With range 2 that is 13 of the 25 cells.
        for (int cellX = centerCellX - range; cellX <= centerCellX + range; cellX++) {
            for (int cellY = centerCellY - range; cellY <= centerCellY + range; cellY++) {
                int manhattanDistX = Math.abs(centerCellX - cellX);
                int manhattanDistY = Math.abs(centerCellY - cellY);
                // These checks are on distances, which are never negative. Board bounds are
                // applied further down, for terrain only, by isInBoard.
                if (manhattanDistX < GameWorld.mapWidth &&
                    manhattanDistY < GameWorld.mapHeight && manhattanDistX >= 0 &&
                    manhattanDistY >= 0 &&
                    manhattanDistX + manhattanDistY <= range) {
                    // With power 9 and falloff 1, the center takes 9 and cells at distance 2 take
                    // 7. With power 5, falloff 2 and range 2, the edge cells take 1.
                    int cellDamage = power -
                        (manhattanDistX + manhattanDistY) * falloffRate;
                    // Effect 0 marks the rim cells of a blast; powers 9, 11 and 15 use effect 2
                    // everywhere.
                    Effects.spawn(cellX * 20,
                                 cellY * 20,
                                 manhattanDistX +
                                 manhattanDistY == range &&
                                 power != 9 && power != 11 &&
                                 power != 15 ? 0 : 2);
                    for (int j = 0; j < GameWorld.units.size();
                         j++) {
                        if ((Unit)GameWorld.units.
                            elementAt(j) != null &&
                            ((Unit)GameWorld
                             .units.elementAt(j)).
                            isAtCell(cellX,
                                     cellY)) {
                            // Powers 6, 9 and 15 first take a flat 5 health, floored at 0, on top
                            // of the normal damage.
                            if (power == 6 ||
                                power == 9 ||
                                power == 15) {
                                ((Unit)GameWorld
                                 .units.
                                 elementAt(j)).
                                    health -=
                                5;
                                if (((Unit)GameWorld
                                     .units.
                                     elementAt(j)).
                                        health <
                                    0) {
                                    ((Unit)GameWorld
                                     .units.
                                     elementAt(j)).
                                            health =
                                        0;
                                }
                            }
                            // The player is spared while respawnPending is set. Every blast
                            // damage is credited to the player as source.
                            if ((Unit)GameWorld
                                        .units.
                                        elementAt(j) !=
                                GameWorld
                                .gameScreen.
                                player ||
                                !GameWorld
                                .gameScreen.
                                        respawnPending) {
                                ((Unit)GameWorld
                                 .units.
                                 elementAt(j)).
                                    takeDamage(cellDamage,
                                               GameWorld
                                               .gameScreen.
                                               player,
                                               centerX,
                                               centerY);
                            }
                        }
                    }
                    for (int j = 0; j < GameWorld.projectiles.size();
                         j++) {
                        // Projectile kind 7 survives blasts.
                        if (((Projectile)
                                GameWorld
                                .projectiles.
                                elementAt(j))
                                .isAtCell(cellX,
                                          cellY) &&
                            ((Projectile)
                                 GameWorld
                                 .projectiles.
                                 elementAt(j)).
                                    kind !=
                            7) {
                            ((Projectile)
                                GameWorld
                                .projectiles.
                                elementAt(j))
                                .unregister();
                        }
                    }
                    for (int j = 0; j < GameWorld.orbs.size();
                         j++) {
                        if (((Orb)GameWorld.orbs
                                     .elementAt(j)).
                                isAtCell(cellX,
                                         cellY)) {
                            ((Orb)GameWorld.orbs
                                .elementAt(j))
                                .unregister();
                        }
                    }
                    for (int j = 0; j < GameWorld.maxBombs;
                         j++) {
                        // Only other owners' bombs without a fuse are removed; the player's bombs
                        // and fused bombs stay.
                        if (GameWorld.bombs[j] != null &&
                            GameWorld.bombs[j]
                            .isAtCell(cellX,
                                      cellY) &&
                            GameWorld.bombs[j]
                                    .owner != GameWorld.gameScreen.player &&
                            !GameWorld.bombs[j].
                                     active) {
                            GameWorld.bombs[j]
                            .unregister();
                        }
                    }
                    if (GameScreenImpl.inBounds(cellX,
                                          cellY)) {
                        // Terrain below 9 or at 14 and above is always cleared; 11 is cleared only
                        // when highPower is set.
                        if (GameWorld.wallLayer.getCell(cellX,
                                                   cellY) < 9 ||
                            GameWorld.wallLayer.getCell(cellX,
                                                   cellY) ==
                            11 && highPower ||
                            GameWorld.wallLayer.getCell(cellX,
                                                   cellY) >=
                            14) {
                            GameWorld.wallLayer.setCell(cellX,
                                                    cellY,
                                                    0);
                        }
                        if (highPower && GameWorld.decorLayer.getCell(cellX,
                                                          cellY) !=
                            0) {
                            GameWorld.decorLayer.setCell(cellX,
                                                   cellY,
                                                   0);
                        }
                        for (int j = 0; j < 20;
                             j++) {
                            if (GameWorld.barricades[j] !=
                                null &&
                                GameWorld.barricades[j]
                                .isAtCell(cellX,
                                          cellY) &&
                                !GameWorld.barricades[j].
                                         hit) {
                                GameWorld.barricades[j]
                                .onHit(null,
                                       power);
                            }
                        }
                    }
                    for (int j = 0; j < 40; j++) {
                        if (GameWorld.soldiers[j] !=
                            null &&
                            GameWorld.soldiers[j].
                                    isAtCell(cellX,
                                              cellY)) {
                            // Smoke on the cell is ignited with double the cell damage.
                            GameWorld.soldiers[j].takeHit(cellX,
                                    cellY,
                                    cellDamage <<
                                    1,
                                    true,
                                    0,
                                    true);
                        }
                    }
                }
            }
        }
    }


    /**
     * Per-frame update.
     *
     * <p>If {@link #active} is {@code false} the method returns immediately.</p>
     *
     * <p>Otherwise, the method:</p>
     * <ol>
     *   <li>Decrements the {@code fuse} timer each frame.</li>
     *   <li>Alternates the bomb sprite between frame 3 and frame 4 every 3
     *       frames while {@code visibleFlag} is set, otherwise hides it.</li>
     *   <li>When the fuse expires, calls {@code explode()} with the bomb's power
     *       level and sets the screen-shake parameters:
     *       <ul>
     *         <li>power &lt;= 7: {@code shakeFrames = 10}</li>
     *         <li>power &lt;= 9: {@code shakeFrames = 20}</li>
     *         <li>power &gt;  9: {@code shakeFrames = 45}</li>
     *       </ul>
     *   </li>
     * </ol>
     */
    public final void update() {
        if (!active) {
            return;
        }
        // The fuse starts at 100 and is decremented once per update, so an active bomb blows after
        // 100 updates.
        this.fuse--;
        if (this.visibleFlag) {
            // Every third frame counter tick, the sprite toggles between frames 3 and 4.
            if (GameScreenImpl.frameCounter % 3L == 0L) {
                if (getFrame() == 3) {
                    setFrame(4);
                } else {
                    setFrame(3);
                }
            }
        } else if (isVisible()) {
            setVisible(false);
        }
        // The bomb is unregistered before explode, so the blast cannot remove the bomb itself.
        // Power 10 and above uses radius 3; power up to 7 falls off by 2 per cell, higher power by
        // 1.
        if (this.fuse == 0) {
            unregister();
            explode(this.posX, this.posY,
                    this.power >= 10 ? 3 : 2, this.power,
                    this.power <= 7 ? 2 : 1,
                    true);
            if (this.power <= 7) {
                GameWorld.gameScreen.shakeFrames = 10;
                GameWorld.gameScreen.shakeAmount = 10;
            } else if (this.power <= 9) {
                GameWorld.gameScreen.shakeFrames = 20;
                GameWorld.gameScreen.shakeAmount = 15;
            } else {
                GameWorld.gameScreen.shakeFrames = 45;
                GameWorld.gameScreen.shakeAmount = 35;
            }
        }
    }
}
