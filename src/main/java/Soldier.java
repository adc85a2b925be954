/*
 * Soldier is a Tank subtype whose stats come from per-level tables. The constructor counts it by
 * side, marks its tile in a shared occupancy grid and adds a health-bar sprite to the layer list.
 * update freezes under pause or poison, ticks the attack cooldown and lets Tank move the soldier.
 * When moveState is 0 it also scans four directions for an opposing unit, then turns toward it or
 * fires. takeHit lowers health through setHealth and scores the hit; on death, unregister removes
 * the sprite, lowers the side count and frees the soldier's slot. spawn converts tile coordinates
 * to pixels (20 per tile) and starts the first move.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Soldier extends Tank {

    /**
     * Each table is indexed by level 1..10, and index 0 is unused. rewardScore is divided by the
     * player's attack strength on a kill, and cooldownTicks is added to attackCooldown after each
     * shot.
     */
    private static int[] attackStrength = new int[] {0, 1, 1, 1, 1, 1, 1, 3, 4, 6, 8};
    private static int[] cooldownTicks = new int[] {0, 30, 30, 20, 20, 30, 24, 35, 35, 30, 60};
    private static int[] hitPoints = new int[] {0, 8, 15, 8, 15, 15, 15, 20, 25, 35, 50};
    private static int[] allyHitPoints = new int[] {0, 5, 10, 5, 10, 10, 10, 12, 12, 15, 15};
    private static int[] rewardScore = new int[] {0, 20, 25, 25, 30, 35, 40, 45, 50, 50, 70};

    /**
     * Drops by one on each unfrozen update; firing needs it at 0 or below.
     */
    private long attackCooldown = 0;
    public int level;
    private int weaponType;
    public int health = 5;
    public int maxHealth = 0;
    private Sprite sprite;

    /**
     * Shared grid indexed by tile column and row: -1 is empty, 1 holds a friendly soldier and 0 an
     * enemy. The first soldier constructed allocates it.
     */
    public static int[][] occupancy = null;

    public static int friendlyCount = 0;
    private static int enemyCount = 0;

    private Soldier(Image image, int x, int y, int offX, int offY, boolean visible, int frameWidth, int frameHeight, int frameCount, int lvl, boolean ally) {
        super(image, x, y, 0, -3, false, 22, 26, 16);
        this.level = lvl;
        // Starting health comes from the ally table when ally is set, otherwise the base table;
        // e.g. level 2 starts at 10 or 15.
        this.health = ally ? allyHitPoints[this.level] : hitPoints[this.level];
        // Levels outside 1..10 leave weaponType at its default of 0, the same value levels 9 and
        // 10 use.
        switch (this.level) {
            case 1: weaponType = 1; break;
            case 2: weaponType = 1; break;
            case 3: weaponType = 2; break;
            case 4: weaponType = 2; break;
            case 5: weaponType = 3; break;
            case 6: weaponType = 4; break;
            case 7: weaponType = 5; break;
            case 8: weaponType = 6; break;
            case 9: weaponType = 0; break;
            case 10: weaponType = 0; break;
        }
        // The side is taken from ally; the visible argument is never read.
        friendly = ally;
        // These counters rise here and fall in unregister.
        GameWorld.soldierCount++;
        if (friendly) friendlyCount++;
        else enemyCount++;
        // Initialize static occupancy grid if needed
        if (occupancy == null) {
            occupancy = new int[GameWorld.mapWidth][GameWorld.mapHeight];
            if (occupancy == null) {
                occupancy = new int[GameWorld.mapWidth][GameWorld.mapHeight];
            }
            for (int ox = 0; ox < GameWorld.mapWidth; ox++) {
                for (int oy = 0; oy < GameWorld.mapHeight; oy++) {
                    occupancy[ox][oy] = -1;
                }
            }
        }
        // Pixel position is mapped to a tile by dividing by 20; x = 45 gives column 2.
        occupancy[x / 20][y / 20] = friendly ? 1 : 0;
        if (friendly) {
            sprite = new Sprite(GameWorld.friendlyImage, 24, 4);
        } else {
            sprite = new Sprite(GameWorld.enemyImage, 24, 4);
        }

        if (sprite != null) {
            // The health-bar sprite goes one index below the position findLayerIndex returns for
            // 6.
            int gInsert = Engine.findLayerIndex(GameWorld.layers, 6);
            GameWorld.layers.insert(sprite, gInsert - 1);
        }
        if (sprite != null) {
            // The bar sits 2 pixels left of and 7 pixels above the soldier's position.
            sprite.setPosition(x - 2, y - 7);

            // call setHealth() to update the health bar frame
            setHealth(this.health, this.health);
        }
    }

    public final void setHealth(int newHealth, int newMax) {
        this.health = newHealth;
        this.maxHealth = newMax;
        // The frame scales health to 0..11. For health 6 and max 15, 66 / 15 gives frame 4. A max
        // of 0 divides by 100 instead, and health at or below 0 clamps to frame 0.
        int frame = (this.health * 11 / (this.maxHealth == 0 ? 100 : this.maxHealth));
        if (frame > 11) frame = 11;
        else if (frame < 0) frame = 0;
        if (sprite != null) sprite.setFrame(frame);
    }

    /**
     * noEffects suppresses the spawned effect. postScore controls both the score award and the
     * health-bar target.
     */
    public final void takeHit(int hitX, int hitY, int damage, boolean noEffects, int effectType, boolean postScore) {
        if (postScore) {
            // Only hits that post score make this soldier the health bar target.
            GameWorld.gameScreen.healthBarTarget = this;
        }
        setHealth(this.health - damage, this.maxHealth);
        if (this.health <= 0) {
            // Only a kill by a hit that posts score, on a soldier of the other side from the
            // player, awards score. It is an integer division: a level 10 kill with attack
            // strength 3 gives 70 / 3 = 23.
            if (postScore && (this.friendly != GameWorld.gameScreen.player.friendly))
                GameWorld.gameScreen.player.score += (rewardScore[this.level] / GameWorld.gameScreen.player.getAttackStrength());
            if (!noEffects) Effects.spawn(posX, posY, 2);
            // A death damages the soldier's tile and shakes the screen for 20 frames with
            // amplitude 9.
            GameScreenImpl.damageTile(posX / 20, posY / 20);
            GameWorld.gameScreen.shakeFrames = 20;
            GameWorld.gameScreen.shakeAmount = 9;
            unregister();
        } else {
            // Scored damage is capped at 3 before dividing. Damage 5 with attack strength 2 gives
            // 3 / 2 = 1 point.
            if (postScore) GameWorld.gameScreen.player.score += ((damage > 2 ? 3 : damage) / GameWorld.gameScreen.player.getAttackStrength());
            if (!noEffects) Effects.spawn(hitX, hitY, effectType);
        }
    }
    /**
     * Reverses the constructor and register bookkeeping: layer, side counter, slot and health-bar
     * target.
     */
    protected final void unregister() {
        super.unregister();
        if (sprite != null) GameWorld.layers.remove(sprite);

        // decrement the soldier counters based on side
        if (friendly) {
            // The guards keep a counter from going below zero if unregister runs more than once.
            if (friendlyCount > 0) friendlyCount--;
        } else {
            if (enemyCount > 0) enemyCount--;
        }

        // find and clear from the slots array
        for (int j = 0; j < 40; j++) {
            // The slot is cleared at most once; healthBarTarget is reset only when this soldier held a
            // slot.
            if (GameWorld.soldiers[j] == this) {
                GameWorld.soldiers[j] = null;
                // also clear healthBarTarget if this was the soldier it held
                if (GameWorld.gameScreen.healthBarTarget == this) GameWorld.gameScreen.healthBarTarget = null;
                break;
            }
        }
    }

    /**
     * Places the soldier at the layer index found for 6 and takes the first free slot among the 40
     * soldier slots.
     */
    protected final void register() {
        int idx = Engine.findLayerIndex(GameWorld.layers, 6);
        GameWorld.layers.insert(this, idx);

        // try to find a free slot in GameWorld.soldiers
        boolean added = false;
        for (int j = 0; j < 40; j++) {
            if (GameWorld.soldiers[j] == null) {
                GameWorld.soldiers[j] = this;
                added = true;
                break;
            }
        }
        if (!added) {
            if (sprite != null) {
                int gInsert = Engine.findLayerIndex(GameWorld.layers, 6);
                GameWorld.layers.insert(sprite, gInsert - 1);
            }
        }
    }

    public final void update()
    {
        // Poison freezes only enemy soldiers, while pause freezes all. Both return before the
        // cooldown ticks, so a frozen soldier's cooldown also holds.
        if ((GameWorld.gameScreen.poisoned) && (!this.friendly)) return;
        if (GameWorld.gameScreen.paused) return;

        if (attackCooldown > 0) attackCooldown--;
        else attackCooldown = 0;
        super.update();
        // The sight scan runs only when moveState is 0 and frameCounter % 10 is 8, which is once
        // every 10 frames.
        if (moveState != 0 || GameScreenImpl.frameCounter % 10 != 8) return;
        int tileX = posX / 20;
        int tileY = posY / 20;
        // find first enemy in sight
        int targetDir = -1;
        int i;

        // east
        for (i = 1; i < GameWorld.sightRange; i++) {
            // A scan stops at the map edge or at a wall cell of 12 or more, and it checks tiles 1
            // to sightRange - 1. With sightRange 5, it checks four tiles.
            if (tileX + i >= GameWorld.mapWidth || GameWorld.wallLayer.getCell(tileX + i, tileY) >= 12) break;
            // The Unit.occupancy entry is an index into GameWorld.units. It is range-checked and
            // null-checked before reading friendly, and the first opposing unit found wins.
            // Directions are tried east, west, south, then north.
            if ((Unit.occupancy[tileX + i][tileY] > -1) && (Unit.occupancy[tileX + i][tileY] < GameWorld.units.size()) && ((Unit)GameWorld.units.elementAt(Unit.occupancy[tileX + i][tileY]) != null) && (((Unit)GameWorld.units.elementAt(Unit.occupancy[tileX + i][tileY])).friendly != friendly)) {
                targetDir = 3; // east
                break;
            }
        }

        // west
        if (targetDir == -1) {
            for (i = 1; i < GameWorld.sightRange; i++) {
                if (tileX - i < 0 || GameWorld.wallLayer.getCell(tileX - i, tileY) >= 12) break;
                if ((Unit.occupancy[tileX - i][tileY] > -1) && (Unit.occupancy[tileX - i][tileY] < GameWorld.units.size()) && ((Unit)GameWorld.units.elementAt(Unit.occupancy[tileX - i][tileY]) != null) && (((Unit)GameWorld.units.elementAt(Unit.occupancy[tileX - i][tileY])).friendly != friendly)) {
                    targetDir = 1; // west
                    break;
                }
            }
        }

        // south
        if (targetDir == -1) {
            for (i = 1; i < GameWorld.sightRange; i++) {
                if (tileY + i >= GameWorld.mapHeight || GameWorld.wallLayer.getCell(tileX, tileY + i) >= 12) break;
                if ((Unit.occupancy[tileX][tileY + i] > -1) && (Unit.occupancy[tileX][tileY + i] < GameWorld.units.size()) && ((Unit)GameWorld.units.elementAt(Unit.occupancy[tileX][tileY + i]) != null) && (((Unit)GameWorld.units.elementAt(Unit.occupancy[tileX][tileY + i])).friendly != friendly)) {
                    targetDir = 0; // south
                    break;
                }
            }

            // north
            if (targetDir == -1) {
                for (i = 1; i < GameWorld.sightRange; i++) {
                    if (tileY - i < 0 || GameWorld.wallLayer.getCell(tileX, tileY - i) >= 12) break;
                    if ((Unit.occupancy[tileX][tileY - i] > -1) && (Unit.occupancy[tileX][tileY - i] < GameWorld.units.size()) && ((Unit)GameWorld.units.elementAt(Unit.occupancy[tileX][tileY - i]) != null) && (((Unit)GameWorld.units.elementAt(Unit.occupancy[tileX][tileY - i])).friendly != friendly)) {
                        targetDir = 2; // north
                        break;
                    }
                }
            }
        }

        if (targetDir >= 0) {
            // The soldier fires only when it already faces the target. Otherwise it turns, and a
            // later scan can fire.
            if (targetDir == direction) {
                // fire
                if (attackCooldown <= 0) {
                    super.fire(weaponType, attackStrength[level]);
                    // The cooldown grows by the level's ticks; a level 7 shot waits 35 ticks.
                    attackCooldown += cooldownTicks[level];
                }
            }
            else {
                // turn
                requestTurn(targetDir);
            }
        }
        else if (GameWorld.randomInt(0, 5) == 0) {
            // With no target in sight, a soldier turns to a random direction only when
            // randomInt(0, 5) returns 0.
            requestTurn(GameWorld.randomInt(0, 4));
        }
    }

    public static void spawn(int lvl, int tileX, int tileY, boolean playerSpawn, int dir, boolean ally)
    {
        // The new soldier adds itself to the world through the constructor's side effects, so the
        // reference is not kept here.
        Soldier s = new Soldier(GameWorld.soldierImage, tileX * 20, tileY * 20, 0, -3, false, 22, 26, 16, lvl, ally);
        // The two branches differ only in the third startMove argument.
        if (playerSpawn)
            s.startMove(dir, 4, -10);
        else
            s.startMove(dir, 4,  -2);
    }
}
