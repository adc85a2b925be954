import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A tank on the board: the player's and the computer's (see Creature). It drives tile by tile,
 * fires its weapons, carries items and pickups, takes damage and dies; the player then comes back
 * on the home base while lives are left.
 *
 * <p>slots holds the count of each weapon (0..6, the projectile types) and item (7 and up:
 * 7 repair kit, 8 smoke, 9 shield charge, 10..14 mines, 15 decoy, 16 field repair, 20 map).</p>
 */
public class Unit extends MovingSprite {

    /**
     * Indexed by the slot numbers in the class comment. Slot 20, the highest used, must stay below
     * this.
     */
    public static final int SLOTS = 24;
    public static final int BOXES = 8;
    public static final int START_HEALTH = 6;
    public static final int START_AMMO = 60;
    public static final int START_LIVES = 2;
    public static final int MAX_LIVES = 5;

    /** Index into GameWorld.units of the unit on each tile, -1 for none. */
    public static int[][] occupancy = new int[1][1];
    /** Frame of the last hit on the player. */
    public static long playerHitFrame;

    /**
     * Start at 1 until setAttributes or prepare sets them.
     */
    public int health = 1, maxHealth = 1;
    /** Shield pips, taken before health. */
    public int shieldPips, maxShieldPips;
    /** Shells of the main gun (weapon 1). */
    public int ammo;
    /** Lives left, and the most lives the tank can hold. */
    public int reserve, reserveCap;
    public int gems, coins, score;
    public int[] slots = new int[SLOTS];
    public int[] boxes = new int[BOXES];
    /** Upgrades: each armor level adds 2 health, power is the damage of a shot, shield gives 2 pips. */
    public int armor, power = 1, shield;
    public int selectedIndex = 1;
    public int reserved, extra;
    /** Allied heavy tanks of each tier that fight beside the player. */
    public int level1, level2, level3;
    public int tier, bonus, cooldown, energy, state, orbCount;
    public boolean finished, hasOrb;
    /** Pickups carried, which run out in time. */
    public Vector orbs = new Vector();
    /** Attributes: health, max health, armor, power, lives, reward, and the AI's difficulty. */
    public int[] stats = new int[7];
    /** The weapon the computer's tank fires. */
    public int weaponType;
    public int kind, specialLevel, waitTimer, baseSpeed;
    /** The side marker drawn beside the tank. */
    public Sprite mark;
    public Object attachedObject;
    public int cellX, cellY, moveCount, shotId;
    public Vector inbox = new Vector();
    public int weaponLevel, bonuses, kills, shots, hits, deaths, rockets, mines;

    private Projectile lastHit;

    public Unit(Image img, int x, int y, int offX, int offY, boolean visible, int frameWidth, int frameHeight,
                int frameCount, Image marks, int markFrame) {
        super(img, x, y, offX, offY, visible, frameWidth, frameHeight, frameCount);
        mark = new Sprite(marks, 8, 8);
        mark.setFrame(markFrame);
        GameWorld.layers.insert(mark, Engine.findLayerIndex(GameWorld.layers, 6));
        placeMark();
    }

    /** Rebuilds the occupancy of the tiles after units came, went or moved. */
    public static void refreshUnits() {
        // Cleared first, so tanks that left or died free their tiles.
        for (int x = 0; x < occupancy.length; x++) {
            for (int y = 0; y < occupancy[x].length; y++) {
                occupancy[x][y] = -1;
            }
        }
        for (int i = 0; i < GameWorld.units.size(); i++) {
            Unit u = (Unit) GameWorld.units.elementAt(i);
            // Uses destX/destY, so a moving tank already holds the tile it is driving to. When two
            // tanks share a tile, the later one in the list wins. Tiles are 20 pixels.
            if (!u.isDestroyed && GameScreenImpl.inBounds(u.destX / 20, u.destY / 20)) {
                occupancy[u.destX / 20][u.destY / 20] = i;
            }
        }
    }

    protected void register() {
        GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 6));
        GameWorld.units.addElement(this);
    }

    protected void unregister() {
        // isDestroyed keeps refreshUnits from placing this tank again.
        super.unregister();
        GameWorld.layers.remove(mark);
        isDestroyed = true;
    }

    /** Health, max health, armor, power, lives, reward and difficulty, from the tables. */
    public void setAttributes(int hp, int maxHp, int armorLevel, int damage, int lives, int reward, int difficulty) {
        // stats keeps the values from the tables; the live fields start from them.
        stats[0] = hp; stats[1] = maxHp; stats[2] = armorLevel; stats[3] = damage; stats[4] = lives; stats[5] = reward; stats[6] = difficulty;
        health = hp;
        maxHealth = maxHp;
        armor = armorLevel;
        power = damage;
        reserve = lives;
    }

    /** Sets the tank up for a level; fresh gives it the stats of a new tank. */
    public void prepare(boolean fresh) {
        if (fresh) {
            health = START_HEALTH;
            ammo = START_AMMO;
            reserve = START_LIVES;
            reserveCap = MAX_LIVES;
            power = 1;
            selectedIndex = 1;
            armor = shield = weaponLevel = coins = score = 0;
            level1 = level2 = level3 = 0;
            slots = new int[SLOTS];
        }
        // Armor 3 gives 6 + 6 = 12. A dead tank, or one above the new maximum, starts full.
        maxHealth = START_HEALTH + 2 * armor;
        if (health <= 0 || health > maxHealth) {
            health = maxHealth;
        }
        // Each shield level gives 2 pips, and the pips start full.
        maxShieldPips = 2 * shield;
        shieldPips = maxShieldPips;
        tier = power + armor + shield;
        finished = false;
        cooldown = 0;
        // The list is rebuilt, so blockers from an earlier level do not stay.
        obstacles.removeAllElements();
        obstacles.addElement(GameWorld.wallLayer);
        obstacles.addElement(GameWorld.obstacleLayer);
    }

    public void update() {
        if (waitTimer > 0) {
            waitTimer--;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        // Runs from the end, so an orb leaving the vector during its update does not make the loop
        // skip another.
        for (int i = orbs.size() - 1; i >= 0; i--) {
            ((Orb) orbs.elementAt(i)).update();
        }
        super.update();
        placeMark();
    }

    private void placeMark() {
        // The mark sits 14 pixels right of the tank and 4 pixels above it, and shows only while
        // the tank does.
        mark.setPosition(posX + 14, posY - 4);
        mark.setVisible(isVisible());
    }

    /** Off the map, walled, on water, or where another tank, a turret or a building stands. */
    protected boolean isBlocked(int x, int y) {
        if (super.isBlocked(x, y)) {
            return true;
        }
        int tx = x / 20, ty = y / 20;
        // A tank's own tile does not block it.
        if (occupancy[tx][ty] >= 0 && GameWorld.units.elementAt(occupancy[tx][ty]) != this) {
            return true;
        }
        // 40 soldier slots and 20 barricade slots; empty slots are skipped.
        for (int i = 0; i < 40; i++) {
            if (GameWorld.soldiers[i] != null && GameWorld.soldiers[i].isAtCell(tx, ty)) {
                return true;
            }
        }
        for (int i = 0; i < 20; i++) {
            if (GameWorld.barricades[i] != null && GameWorld.barricades[i].isAtCell(tx, ty)) {
                return true;
            }
        }
        return false;
    }

    public boolean requestTurn(int dir, boolean reverse) {
        boolean done = super.requestTurn(dir, reverse);
        // A turn can change the target tile, so the occupancy is rebuilt.
        refreshUnits();
        return done;
    }

    /** A step ended: the tile is taken, and the pickups on it are picked up. */
    public void onTileReached() {
        refreshUnits();
        // Runs from the end, so an orb leaving the vector when picked up does not make the loop
        // skip another.
        for (int i = GameWorld.orbs.size() - 1; i >= 0; i--) {
            Orb o = (Orb) GameWorld.orbs.elementAt(i);
            if (!o.isDestroyed && o.isAtCell(posX / 20, posY / 20)) {
                pickUp(o);
            }
        }
    }

    private void pickUp(Orb o) {
        o.unregister();
        bonuses++;
        switch (o.type) {
            case 0:
                // The power-up rides with the tank with a time of 600.
                o.attachTo(this, 600);
                break;
            case 1:
                // Heals 3, but never above maxHealth.
                health = Math.min(maxHealth, health + 3);
                break;
            case 2:
                coins += 25;
                break;
            case 3:
                ammo += 20;
                break;
            case 4:
                // Adds a life, but never above reserveCap.
                reserve = Math.min(reserveCap, reserve + 1);
                break;
            case 5:
                shieldPips = maxShieldPips;
                break;
            default:
                // Type 6 and any higher type give 100 coins.
                coins += 100;
        }
    }

    /**
     * Fires the weapon: the selected one for the player (the main gun takes shells from ammo, the
     * others from their slot), the table's one for the computer. A carried power-up doubles the
     * damage.
     */
    public void fire() {
        boolean player = this == GameWorld.gameScreen.player;
        int weapon = player ? selectedIndex : weaponType;
        // Only weapons 0..6 fire. A finished tank never fires.
        if (cooldown > 0 || finished || weapon < 0 || weapon > 6) {
            return;
        }
        // Only the player needs stock. The main gun counts ammo, the other weapons their slot. The
        // computer fires without stock.
        if (player && (weapon == 1 ? ammo : slots[weapon]) <= 0) {
            return;
        }
        // Power 2 with weaponLevel 1 gives 3 damage, or 6 while carrying a power-up.
        if (fire(weapon, (power + weaponLevel) * (hasOrb ? 2 : 1))) {
            // The cooldown and the stock are only spent when a shot left.
            cooldown = player ? 10 : 25;
            shots++;
            // Weapons 5 and 6 count as rockets.
            if (weapon >= 5) {
                rockets++;
            }
            if (player && weapon == 1) {
                ammo--;
            } else if (player) {
                slots[weapon]--;
            }
        }
    }

    public void onHit(int x, int y, Projectile p) {
        // A projectile that touches the tank on several frames hits it only once.
        if (p == lastHit) {
            return;
        }
        lastHit = p;
        if (p.owner instanceof Unit) {
            ((Unit) p.owner).hits++;
        }
        takeDamage(p.power, p.owner, x, y);
        // Splash projectiles stay, so they can hit other targets too.
        if (!p.splash) {
            p.unregister();
        }
    }

    /** Shield pips take the damage first, then health; a tank left with no health dies. */
    public void takeDamage(int damage, BoardSprite source, int x, int y) {
        // Zero or negative damage does nothing. A tank that is dead or finished takes no more
        // damage.
        if (finished || health <= 0 || damage <= 0) {
            return;
        }
        // With 2 pips and damage 5: pips go to 0 and health drops by 3.
        int shielded = Math.min(shieldPips, damage);
        shieldPips -= shielded;
        health -= damage - shielded;
        if (source == GameWorld.gameScreen.player && source != this) {
            GameWorld.gameScreen.healthBarTarget = this;
        }
        if (this == GameWorld.gameScreen.player) {
            playerHitFrame = GameScreenImpl.frameCounter;
            if (GameWorld.vibrationEnabled) {
                GameWorld.display.vibrate(100);
            }
        }
        if (health <= 0) {
            die(source);
        }
    }

    private void die(BoardSprite source) {
        health = 0;
        deaths++;
        Effects.spawn(posX, posY, 2);
        GameScreenImpl.damageTile(posX / 20, posY / 20);
        GameWorld.gameScreen.shakeFrames = 12;
        GameWorld.gameScreen.shakeAmount = 8;
        // Only a kill by a tank of the other side pays. It pays the reward from the table, or 10
        // when the reward is 0.
        if (source instanceof Unit && source != this && ((Unit) source).friendly != friendly) {
            Unit killer = (Unit) source;
            killer.kills++;
            killer.coins += stats[5] > 0 ? stats[5] : 10;
            killer.score += stats[5] > 0 ? stats[5] : 10;
        }
        if (this != GameWorld.gameScreen.player) {
            unregister();
        } else if (--reserve >= 0) {
            setVisible(false);
            GameWorld.gameScreen.respawnPending = true;
            // The player comes back 75 frames later.
            GameWorld.gameScreen.respawnFrame = GameScreenImpl.frameCounter + 75;
        } else {
            reserve = 0;
            finished = true;
        }
    }

    /** Back on the home base after a death, repaired. */
    public void respawn() {
        GameWorld.gameScreen.respawnPending = false;
        // The home base is the first trap.
        Trap home = (Trap) GameWorld.traps.elementAt(0);
        setPosition(0, 0, home);
        health = maxHealth;
        shieldPips = maxShieldPips;
        setVisible(true);
    }

    /** Puts the tank dx, dy pixels from the given sprite (or at dx, dy when there is none). */
    public void setPosition(int dx, int dy, BoardSprite at) {
        // destX/destY are set too, so no move is left pending. update then places the mark.
        posX = destX = (at == null ? 0 : at.posX) + dx;
        posY = destY = (at == null ? 0 : at.posY) + dy;
        moveState = 0;
        stepPhase = 0;
        refreshUnits();
        update();
    }

    public void setHealth(int h) {
        health = h;
    }

    /** The divisor of the score a turret is worth. */
    public int getAttackStrength() {
        // Never 0, since the result is used as a divisor.
        return power < 1 ? 1 : power;
    }

    /** Back to the normal turning speed after steering an item, with the given bonus. */
    public void refresh(int bonus) {
        speed = baseSpeed + bonus;
    }

    public void selectWeapon(int index) {
        selectedIndex = index;
    }

    /** Moves the selection to the next (or previous) weapon or item the tank has; wrap goes round. */
    public void cycleWeapon(boolean forward, boolean wrap) {
        int i = selectedIndex;
        // At most SLOTS steps. Without wrap, the selection stays put at either end.
        for (int n = 0; n < SLOTS; n++) {
            i += forward ? 1 : -1;
            if (i < 0 || i >= SLOTS) {
                if (!wrap) {
                    return;
                }
                i = forward ? 0 : SLOTS - 1;
            }
            // The main gun can always be picked, because its shells are counted in ammo, not
            // slots.
            if (slots[i] > 0 || i == 1) {
                selectedIndex = i;
                return;
            }
        }
    }

    /** Uses an item: a repair kit, smoke, a shield charge, a mine, or a decoy or repair marker to steer. */
    public void useItem(int item) {
        // The cooldown of the gun blocks items too.
        if (slots[item] <= 0 || cooldown > 0) {
            return;
        }
        switch (item) {
            case 7:
                health = maxHealth;
                break;
            case 8:
                Smoke.create(this, 0);
                break;
            case 9:
                shieldPips = maxShieldPips;
                break;
            case 10: case 11: case 12: case 13: case 14:
                // If no mine was laid, the item is kept.
                if (Bomb.create(this, item) == null) {
                    return;
                }
                mines++;
                break;
            case 15: case 16:
                // The marker is steered while the game is paused. The return skips the slot count
                // below.
                GameWorld.gameScreen.controlled = Projectile.spawn(posX, posY, 0, item == 15 ? 15 : 24, 4,
                        direction, this, true, true);
                GameWorld.gameScreen.placingDecoy = item == 15;
                GameWorld.gameScreen.placingRepair = item == 16;
                GameWorld.gameScreen.paused = true;
                return;
            default:
                return;
        }
        slots[item]--;
    }

    /** The other player's status in a two-player game: the weapon it fires. */
    public void setStatus(int status) {
        weaponType = status;
    }
}
