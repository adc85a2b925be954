/*
 * Runs one play session of a tile-based MIDP game: it sets up a level, drives a frame loop on its
 * own thread, draws the play view with either a HUD or a minimap, and turns key events into
 * actions. startLevel, or startFromData for a map supplied as bytes, fills the world through
 * GameWorld, copies the player's starting state into the GameWorld.start* fields, sizes the
 * minimap, and then calls startLoop unless a restore was asked for. startLoop starts a thread
 * whose run method reads the pending key flags, updates units, soldiers, projectiles, decals,
 * pickups, bombs, smoke and clouds, asks menuScreen to repaint, and sleeps to hold its frame
 * budget. keyPressed and keyReleased mostly set or clear fields that run reads on its next frame,
 * though some keys act at once, such as leaving the level or opening the shop. A session ends when
 * quit is set, by exitLevel, a key handler or an end-of-mission branch in run, which then opens
 * the menu or the shop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that startLoop can hand this object to a new Thread; keyPressed and
 * keyReleased run on the caller's thread, so they only meet the game thread through the fields
 * below.
 */
public final class GameScreenImpl implements Runnable {

    /**
     * Set only after run has built the cloud mover; startLevel clears it, so each level builds a
     * fresh set of cloud sprites, while the shared cloudImage is loaded at most once as long as it
     * stays non-null.
     */
    private boolean cloudsReady = false;
    private FloatingSprite cloudSprite = null;
    /**
     * Built by run once detailLevel is 2 or more and the cloud image exists; after that run calls
     * its run method on every updated frame in place of building it again.
     */
    private SpriteMover cloudManager = null;
    
    public boolean decoyActive = false;
    /**
     * Set by exitLevel, the home-cell branch of key 12, the level code and the end-of-mission
     * branches in run, and cleared by startLoop. run tests it only at the top of each pass, so the
     * pass already under way still finishes its repaint and sleep.
     */
    public boolean quit = false;
    private boolean loadFailed = false;
    /**
     * While true, run skips the whole update step and only repaints and paces, paint lists every
     * held slot instead of the selected one, and the direction keys and keys 7 and 8 move the
     * selection; fire confirms it and back restores slotBeforeSelection.
     */
    private boolean selectingWeapon = false;
    public boolean showHud = false;
    /**
     * Set by paint when the slot list wraps to a second column, as (rowY - (borderTop + 16)) / 19.
     * Example with borderTop 0 and a 160 px screen: rows fall at 16, 35, ..., 130, the next at 149
     * passes 143, so it becomes 133 / 19 = 7. It is never reset, so it keeps the last wrap's
     * value, and it stays 0 until a wrap happens.
     */
    private int rowsPerColumn = 0;

    /**
     * Camera position kept at ten times pixel scale; run divides both values by 10 before it sets
     * the layer view window.
     */
    public int cameraX = 0;
    public int cameraY = 0;
    
    /**
     * Millisecond stamps from GameWorld.now for one pass of run. frameEndTime outlives its pass,
     * and the elapsed-time update in the next pass reads it before it is set again.
     */
    private long frameStartTime = 0L;
    private long frameEndTime = 0L;
    private long frameElapsed = 0L;
    /**
     * fps is the number of passes counted in frameCounterSinceFps during the one-second window
     * that began at lastFpsTime. lastFpsTime starts at 0, so the very first pass closes a window
     * at once and reports fps 1.
     */
    private long lastFpsTime = 0L;
    private long frameCounterSinceFps = 0L;
    private long fps = 0L;
    
    /**
     * Running sums of frameDelay and fps over at most 15 one-second samples, all taken after frame
     * 100; averageFps and averageDelay divide them by fpsSamples once it reaches 15.
     */
    private int delaySum = 0;
    private int fpsSum = 0;
    private int fpsSamples = 0;
    
    /**
     * Pacing settings. frameDelayTarget is 1000 / 28 = 35 ms by integer division, the longest
     * sleep budget, and frameDelay starts there. run compares fps against these thresholds with
     * offsets of 2, so the real trigger points are below 23 fps to slow down, 16 or less to skip
     * frames, above 20 to skip fewer, and above 28 to grow the delay again.
     */
    private int targetFps = 28;
    private int lowFpsThreshold = 25;
    private int skipFpsThreshold = 18;
    private int frameDelayTarget = 1000 / targetFps;
    private int frameDelay = frameDelayTarget;
    /**
     * Number of skipped repaints per cycle, from 0 to 5: run repaints unless frameCounter % (7 -
     * frameSkip) is 0. initLevel resets it to 0 when GameWorld.frameSkipEnabled is off.
     */
    private byte frameSkip = 0;
    
    /**
     * While enteringCode is true, keyPressed appends one digit per number key to cheatInput and
     * swallows every other key, so moving and firing stop until the code key is released;
     * keyReleased clears both origin flags before it checks the input.
     */
    private String cheatInput = "";
    private boolean enteringCode = false;
    private boolean codeFromPrimaryKey = false;
    private boolean codeFromSecondaryKey = false;
    
    /**
     * Pixel edges of the play area used by paint. Outside them it fills black, the HUD rows start
     * from borderLeft and borderTop, and the right-hand numbers align against borderRight.
     * borderRight and borderBottom are far edges, not widths, and the black bars are drawn only
     * while borderLeft or borderTop is above 0.
     */
    public int borderLeft = 0;
    public int borderRight = 0;
    public int borderTop = 0;
    public int borderBottom = 0;
    
    /**
     * Whole seconds since startTime, refreshed every 15 frames on maps not loaded by number; paint
     * shows it as minutes and seconds whenever numberedLevel is false.
     */
    private int elapsedSeconds = 0;
    private long startTime = 0L;
    
    /**
     * shakeFrames counts down once per updated frame; shakeAmount is the pixel range of the random
     * offset and shrinks to the remaining frame count, so the shake fades out before it stops.
     */
    public int shakeFrames = 0;
    public int shakeAmount = 0;
    /**
     * allyLimit and enemyLimit cap the kind-0 units of each side before run stops drawing on the
     * reserves. The eight count fields below are rebuilt by scanning GameWorld.units every 40
     * frames and again after each spawn attempt.
     */
    public char allyLimit = 4;
    /**
     * run only reads these totals, as a gate for reserve spawns; paint shows enemyReserveTotal
     * plus enemyCount0 as the enemy figure on the panel.
     */
    public int allyReserveTotal = 20;
    public short enemiesSpawned = 0;
    public char allyCount0 = 0;
    public char allyCount1 = 0;
    public char allyCount2 = 0;
    public char allyCount3 = 0;
    public char enemyLimit = 4;
    public int enemyReserveTotal = 20;
    public short alliesSpawned = 0;
    public char enemyCount0 = 0;
    private char enemyCount1 = 0;
    private char enemyCount2 = 0;
    private char enemyCount3 = 0;
    public char pendingEnemyTier = 0;
    public char pendingAllyTier = 0;
    
    /**
     * Static, so the count is shared by every instance; startLoop resets it. The periodic jobs in
     * run key off it: the mission check at frameCounter % 20 == 3, counts and spawns at % 40 == 0,
     * timeLeft at % 25 == 0 and elapsed time at % 15 == 0, while paint blinks minimap pickups at %
     * 20 < 10.
     */
    public static long frameCounter = 0L;
    public static long totalTicks = 0L;
    
    /**
     * While respawnPending is true, run ignores movement and firing and skips the mission check;
     * the respawn itself happens at the first 40-frame tick where frameCounter has reached
     * respawnFrame.
     */
    public boolean respawnPending = false;
    public long respawnFrame = 0L;
    
    /**
     * Output of findSpawnPoint, in map cells rather than pixels; positions elsewhere convert
     * pixels to cells by dividing by 20.
     */
    public int spawnX;
    public int spawnY;
    /**
     * -1 for generated or byte-loaded maps. For numbered levels it picks the victory text (1 or
     * less, 2, or higher) and the level the shop opens next, and the level code can overwrite it.
     */
    public int levelNumber;
    /**
     * True only when startLevel loaded the level by number. run uses it to choose between retry
     * and leaving after a loss and between the next level and the menu after a win; paint uses it
     * for the retry hint and for countdown versus elapsed time.
     */
    private boolean numberedLevel;
    
    /**
     * Static, so it carries across levels; key 11 cycles it 0, 1, 2, 3, 4, 0. Mode 0 hides the
     * HUD; 1 and 2 add the panel with enemies, ammo and reserve; 1, 2 and 3 show time and coins; 4
     * shows only the bars and slot. Numbers use style 0 only in mode 1 and style 2 otherwise.
     */
    private static int viewMode = 1;
    public boolean poisoned = false;
    public boolean paused = false;
    private boolean wonByTimeout = false;
    public boolean placingDecoy = false;
    public boolean placingRepair = false;
    
    /**
     * poisonTicks counts down once per unpaused updated frame while poisoned is set, and paint
     * shows poisonTicks / 25 next to the poison icon. While poisoned, timeLeft stops dropping
     * unless missionType lies in the range run exempts.
     */
    public int poisonTicks = 0;
    /**
     * Updated frames left to show messageText: 120 after a win, 40 after a code, and 20000 once
     * warningText is complete. run decrements it each updated frame and paint draws the text while
     * it is above 0.
     */
    public int messageTicks = 0;
    public String messageText = "";
    
    /**
     * Key state for run. keyPressed sets these flags and keyReleased clears the movement, fire and
     * action ones, so run treats those keys as held for every frame between press and release;
     * pendingBack and pendingReturn are cleared by keyPressed and run instead.
     */
    private boolean pendingReturn = false;
    private boolean pendingBack = false;
    private boolean pendingAttack = false;
    private boolean pendingUp = false;
    private boolean pendingDown = false;
    private boolean pendingLeft = false;
    private boolean pendingRight = false;
    private boolean pendingAction = false;
    
    /**
     * Set by the 20-frame mission check, or missionWon by a code; once either is true that check
     * stops running until startLevel or startFromData clears them.
     */
    private boolean missionWon = false;
    private boolean missionLost = false;
    
    /**
     * Toggled by key 9 when the player holds slot 20. While true, run skips the update step and
     * the pacing adjustment, and paint draws the minimap in place of the HUD.
     */
    public boolean mapShown = false;
    /**
     * Minimap layout in pixels, worked out at level start from the screen and map sizes; cellSize
     * is the side of one map cell and the origin centres the board on screen.
     */
    private int boardWidthPx = 0;
    private int boardHeightPx = 0;
    private int cellSize = 0;
    private int boardOriginX = 0;
    private int boardOriginY = 0;
    
    public Thread gameThread = null;
    /**
     * The sprite that takes movement: the player, or a Projectile while one is being steered. With
     * a Projectile here, fire, back and keys 7 and 8 act on it instead of the player, and the
     * player does not fire.
     */
    public MovingSprite controlled = null;
    private boolean showFps = false;
    
    public Unit player;
    public Unit opponent;
    /**
     * When true, startFromData sets the level up but does not start the loop.
     */
    public boolean restoring = false;
    /**
     * A Unit, Soldier or Barricade whose health paint draws in a second row under the player's
     * bar; any other type draws nothing. Cleared at level start and on retry.
     */
    public BoardSprite healthBarTarget = null;
    public Hud hud = null;
    
    /**
     * Slot that was selected when the selector opened; back puts it back unless it was 0.
     */
    private int slotBeforeSelection = 0;
    private int queuedTurns = 0;
    /**
     * Starts true at each level start and turns false only when the stored value matches the one
     * derived from GameWorld.userId. While true, run, paint and both key handlers append
     * characters to GameWorld.warningText.
     */
    private boolean hintsEnabled = false;
    /**
     * When true, loadLevelData is not called for the level. startLevel sets it when the stored
     * value is 0 and the level is 6 or higher.
     */
    private boolean cheatsDisabled = false;
    
    /**
     * Clears the flag whatever the argument is; clearHintsEnabled also ignores its argument, and
     * clearFlags clears both flags in one call.
     */
    public final void clearCheatsDisabled(boolean flag) {
        cheatsDisabled = false;
    }

    public final void clearHintsEnabled(boolean flag) {
        hintsEnabled = false;
    }

    public final void clearFlags() {
        cheatsDisabled = false;
        hintsEnabled = false;
    }

    /**
     * Draws random cells until one has no wall, no unit on it (pixel position / 20 gives the
     * cell), no soldier among the 40 slots or barricade among the 20, and an empty obstacle cell,
     * then leaves that cell in spawnX and spawnY. The loop ends only on success, so the map must
     * hold at least one such cell.
     */
    public final void findSpawnPoint() {
        spawnX = GameWorld.randomInt(0, GameWorld.mapWidth);
        spawnY = GameWorld.randomInt(0, GameWorld.mapHeight);
        boolean searching = true;
        while (searching) {
            // 1 means free so far; 0 (occupied) and -1 (wall) both reject the cell, and a wall
            // skips all three occupancy scans.
            int ok = 1;
            if (GameWorld.wallLayer.getCell(spawnX, spawnY) != 0) {
                ok = -1;
            } else {
                for (int i = 0; i < GameWorld.units.size(); i++) {
                    Unit unit = (Unit) GameWorld.units.elementAt(i);
                    if (unit.posX / 20 == spawnX && unit.posY / 20 == spawnY) {
                        ok = 0;
                        break;
                    }
                }
                if (ok == 1) {
                    for (int i = 0; i < 40; i++) {
                        if (GameWorld.soldiers[i] != null && GameWorld.soldiers[i].isAtCell(spawnX, spawnY)) {
                            ok = 0;
                            break;
                        }
                    }
                }
                if (ok == 1) {
                    for (int i = 0; i < 20; i++) {
                        if (GameWorld.barricades[i] != null && GameWorld.barricades[i].isAtCell(spawnX, spawnY)) {
                            ok = 0;
                            break;
                        }
                    }
                }
            }
            // The obstacle layer is tested only here, after the scans, so it still rejects a cell
            // whose ok value is 1.
            if (ok == 1 && GameWorld.obstacleLayer.getCell(spawnX, spawnY) == 0) {
                searching = false;
            } else {
                spawnX = GameWorld.randomInt(0, GameWorld.mapWidth);
                spawnY = GameWorld.randomInt(0, GameWorld.mapHeight);
            }
        }
    }
    
    
    /**
     * Turns a ground tile into a damaged form chosen at random from a range tied to its current
     * range; tiles off the map are ignored, and only the ground layer changes.
     */
    public static void damageTile(int tileX, int tileY) {
        int cell;

        if (tileX >= GameWorld.mapWidth || tileY >= GameWorld.mapHeight || tileX < 0
                || tileY < 0) {
            return;
        }

        cell = GameWorld.groundLayer.getCell(tileX, tileY);

        // Each group maps to one replacement range, so a tile can change again on a later hit.
        // Example: cell 35 takes a value from randomInt(50, 53); if that lies in 50..55, the next
        // hit redraws it from randomInt(53, 56), and a value in 56..60 would then move to
        // randomInt(80, 83). Cells in no group, including 0, stay as they are.
        if ((cell >= 1 && cell <= 6) || (cell >= 19 && cell <= 23)
                || (cell >= 40 && cell <= 47) || (cell >= 50 && cell <= 55)) {
            int replacement = GameWorld.randomInt(53, 56);
            GameWorld.groundLayer.setCell(tileX, tileY, replacement);
            return;
        }

        if (cell >= 34 && cell <= 39) {
            int replacement = GameWorld.randomInt(50, 53);
            GameWorld.groundLayer.setCell(tileX, tileY, replacement);
            return;
        }

        if (cell >= 56 && cell <= 60) {
            cell = GameWorld.randomInt(80, 83);
            GameWorld.groundLayer.setCell(tileX, tileY, cell);
            return;
        }
    }

    /**
     * GameWorld.initWorld runs when the screen object is created, before any level is started on
     * it.
     */
    public GameScreenImpl() {
        GameWorld.initWorld();
    }

    /**
     * `onHomeBase` is forwarded to the menu's `open`, and the menu opens only when `openMenu` is
     * true. The thread reference is dropped and the loop stops at its next check of `quit`.
     */
    public final void exitLevel(boolean onHomeBase, boolean openMenu) {
        quit = true;
        gameThread = null;
        // quit is set before cleanup, and run tests it only at the top of each pass, so the game
        // thread begins no new frame after the one already running.
        GameWorld.cleanup();
        if (openMenu) {
            GameWorld.menuScreen.open(true, false, onHomeBase);
        }
    }

    /**
     * Prepares shared state for a new level: drops the references held for the menu loop and the
     * shop cache, queues the level's music through a DelayedTask, and requests garbage collection
     * before the level loads. startFromData always calls it; startLevel skips it when restoring a
     * game.
     */
    public final void initLevel() {
        if (!GameWorld.frameSkipEnabled) {
            frameSkip = 0;
        }
        if (GameWorld.menuScreen != null) {
            GameWorld.menuScreen.loopThread = null;
        }
        if (GameWorld.shop != null) {
            GameWorld.shop.cachedData = null;
        }
        new DelayedTask(2, 0L, GameWorld.musicForLevel(levelNumber));
        System.gc();
        healthBarTarget = null;
        Engine.debug("INIT [успешно]");
    }

    /**
     * Resets the static frame counters and the start time, then starts a new thread running run.
     * The spawn, check and blink cadences all hang off frameCounter, so they restart from frame 0
     * with each new loop.
     */
    public final void startLoop() {
        quit = false;
        wonByTimeout = false;
        if (quit) {
            GameWorld.warningText = " ";
        }
        startTime = GameWorld.now();
        frameCounter = 0L;
        totalTicks = 0L;
        gameThread = new Thread(this);

        gameThread.start();
    }

    /**
     * `byNumber` selects loading level data by number; otherwise a map is generated from the
     * stored start position. With `restoreGame`, both `initLevel` and the loop start are skipped.
     */
    public final void startLevel(boolean restoreGame, boolean withEnemies, boolean withOpponent, boolean byNumber, int level) {
        cloudsReady = false;
        // A nonzero stored value is checked against userId below; when it is 0, levels 6 and up
        // set cheatsDisabled, which skips loadLevelData.
        int temp = GameWorld.loadInt("temp", 2, 0);
        // Keeps the highest level started in the options record: the stored value is raised to
        // level and written back only when level exceeds it.
        GameWorld.savedLevel = GameWorld.loadInt("options", 13, 0);
        if (level > GameWorld.savedLevel) {
            GameWorld.savedLevel = level;
            GameWorld.saveInt("options", 13, GameWorld.savedLevel);
        }
        // Both flags start from the same state on every start; only the branch below can change
        // them.
        hintsEnabled = true;
        cheatsDisabled = false;
        if (temp != 0) {
            // Only for userIdType 3. The check needs userId to have at least seven decimal digits,
            // the derived l7 at least seven and l6 at least three, and the stored value at least
            // eight characters; otherwise substring throws and the exception leaves this method.
            if (GameWorld.userIdType == 3) {
                // Derive a check value from deviceId and compare it with the stored key
                long l1 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(0, 1));
                long l2 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(1, 2));
                long l3 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(2, 3));
                long l4 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(3, 4));
                long l5 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(4, 5));
                long l6 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(5, 6));
                long l7 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(6, 7));
                // Addition and multiplication bind tighter than &, so this keeps the low 8 bits of
                // (digit sum * 321 + 213), a value 0..255 that is then XORed into each of the
                // three low bytes of userId after its XOR mask.
                l1 = (l1 + l2 + l3 + l4 + l5 + l6 + l7) * 321L + 213L
                        & 0xFF;
                long l8 = GameWorld.userId ^ 0x1C91BF;
                long l9 = l8 ^ l1;
                l9 ^= l1 * 256L;
                l9 ^= l1 * 256L * 256L;
                l9 *= 8L;
                l7 = l9 * 3L + 2129L;
                // Decimal digits 4..6 of l7 are XORed with 356, then multiplied by 40 and offset
                // by 127 (l10 * 5). The candidate is the first four digits of l7 followed by the
                // first three of l6, compared with characters 1..7 of the stored value, skipping
                // its first.
                l2 = Integer.parseInt(String.valueOf(l7).substring(4, 7)) ^ 356L;
                long l10 = l2 * 8L;
                l6 = l10 * 5L + 127L;
                String s = String.valueOf(l7).substring(0, 4)
                        + String.valueOf(l6).substring(0, 3);
                if (s.substring(0, 7).compareTo(
                        String.valueOf(temp).substring(1, 8)) == 0) {
                    hintsEnabled = false;
                }
            }
        } else if (level >= 6) {
            cheatsDisabled = true;
        }
        GameWorld.state = 2;
        pendingReturn = false;
        enteringCode = false;
        numberedLevel = byNumber;
        if (byNumber) {
            levelNumber = level;
        } else {
            levelNumber = -1;
        }
        if (!restoreGame) {
            initLevel();
        }
        // Level 0 or below starts with every saved box cleared; numbered levels above 0 keep
        // theirs.
        if (level <= 0) {
            for (int i = 0; i < GameWorld.savedBoxes.length; i++) {
                GameWorld.savedBoxes[i] = 0;
            }
        }
        // Per-level spawn state starts empty on every start, restored or not.
        decoyActive = false;
        alliesSpawned = 0;
        enemiesSpawned = 0;
        pendingEnemyTier = 0;
        pendingAllyTier = 0;
        // A generated map starts at GameWorld.startX and startY and gets withEnemies passed on; a
        // numbered level loads its map, and its data too unless cheatsDisabled is set. A failed
        // load is only printed, and setup goes on with whatever the world holds.
        if (!byNumber) {
            GameWorld.setStartPos(GameWorld.startX, GameWorld.startY);
            GameWorld.generateMap(withEnemies, true);
        } else {
            try {
                GameWorld.loadLevel(level, false);
                if (!cheatsDisabled) {
                    GameWorld.loadLevelData(level, true);
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        GameWorld.prepareLevel(restoreGame, withOpponent);
        // The player's cell becomes Creature's target and spreadCost is called three times from
        // it. From the bomb check on, player must be non-null, since prepareLevel is the only step
        // in between that can set it.
        if (player != null) {
            Creature.resetTarget((player.posX / 20),
                    (player.posY / 20));
            Creature.spreadCost(Creature.targetX, Creature.targetY);
            Creature.spreadCost(Creature.targetX, Creature.targetY);
            Creature.spreadCost(Creature.targetX, Creature.targetY);
        }
        missionWon = false;
        missionLost = false;
        messageTicks = 0;
        if (!byNumber) {
            GameWorld.gameScreen.player.prepare(true);
        }
        // Fits the map into 90% of the screen width, or of the height when that would be too tall.
        // Example on 240 x 320 with a 40 x 30 map: (240 - 24) / 40 = 5, height 150 fits under 310,
        // so the board is 200 x 150 at (20, 85). With 20 x 60 cells: 216 / 20 = 10 gives 600 px,
        // too tall, so (320 - 32) / 60 = 4, board 80 x 240 at (80, 40).
        cellSize = (GameWorld.screenWidth - GameWorld.screenWidth / 10) / GameWorld.mapWidth;
        boardHeightPx = cellSize * GameWorld.mapHeight;
        if (boardHeightPx > GameWorld.screenHeight - 10) {
            cellSize = (GameWorld.screenHeight - GameWorld.screenHeight / 10) / GameWorld.mapHeight;
        }
        boardWidthPx = cellSize * GameWorld.mapWidth;
        boardHeightPx = cellSize * GameWorld.mapHeight;
        boardOriginX = (GameWorld.screenWidth - boardWidthPx) / 2;
        boardOriginY = (GameWorld.screenHeight - boardHeightPx) / 2;
        // Hidden bombs within a Manhattan distance of 2 cells of the player become visible; others
        // stay hidden. Example: player cell (5, 5), bomb at (6, 6) gives 1 + 1 = 2 and is shown,
        // one at (7, 6) gives 3 and is not.
        for (int i = 0; i < GameWorld.maxBombs; i++)
            if (GameWorld.bombs[i] != null
                    && !GameWorld.bombs[i].isVisible()) {
                int dx = Math.abs(player.posX
                        / 20
                        - GameWorld.bombs[i].posX / 20);
                int dy = Math.abs(player.posY
                        / 20
                        - GameWorld.bombs[i].posY / 20);

                if (!GameWorld.bombs[i].isVisible()) {
                    GameWorld.bombs[i].setVisible((dx + dy) <= 2);
                }
            }
        // Snapshot of the player at level start. The retry branch in run copies it back into the
        // GameWorld.saved* fields after a loss, so the level restarts with this state.
        GameWorld.startHealth = player.health;
        GameWorld.startAmmo = player.ammo;
        GameWorld.startReserve = player.reserve;
        GameWorld.startReserveCap = player.reserveCap;
        GameWorld.startGems = player.gems;
        GameWorld.startCoins = player.coins;
        // Element copies, so later changes to the player's arrays do not reach the snapshot;
        // startSlots and startBoxes must be at least as long as the player's arrays.
        for (int i = 0; i < player.slots.length; i++) {
            GameWorld.startSlots[i] = player.slots[i];
        }
        for (int i = 0; i < player.boxes.length; i++) {
            GameWorld.startBoxes[i] = player.boxes[i];
        }
        GameWorld.startArmor = player.armor;
        GameWorld.startPower = player.power;
        GameWorld.startShield = player.shield;
        GameWorld.startShieldPips = player.shieldPips;
        GameWorld.startMaxShieldPips = player.maxShieldPips;
        GameWorld.startSelected = player.selectedIndex;
        GameWorld.startReserved = player.reserved;
        GameWorld.startExtra = player.extra;
        GameWorld.startLevel1 = player.level1;
        GameWorld.startLevel2 = player.level2;
        GameWorld.startLevel3 = player.level3;
        if (!restoreGame) {
            startLoop();
        }
    }

    /**
     * Same setup as startLevel for a map given as bytes: levelNumber becomes -1, numberedLevel
     * false, initLevel always runs, and the loop starts unless restoring is true. It returns at
     * once when GameWorld.shouldSkipLoad is true. cheatsDisabled is not reset at the start here,
     * so it keeps its last value unless the branch below sets it.
     */
    public final void startFromData(byte data[]) {
        if (GameWorld.shouldSkipLoad()) {
            return;
        }
        int temp = GameWorld.loadInt("temp", 2, 0);
        hintsEnabled = true;
        if (temp != 0) {
            if (GameWorld.userIdType == 3) {
                // Derive a check value from deviceId and compare it with the stored key
                long l1 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(0, 1));
                long l2 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(1, 2));
                long l3 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(2, 3));
                long l4 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(3, 4));
                long l5 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(4, 5));
                long l6 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(5, 6));
                long l7 = Integer.parseInt(String.valueOf(GameWorld.userId).substring(6, 7));
                l1 = (l1 + l2 + l3 + l4 + l5 + l6 + l7) * 321L + 213L
                        & 0xFF;
                long l8 = GameWorld.userId ^ 0x1C91BF;
                long l9 = l8 ^ l1;
                l9 ^= l1 * 256L;
                l9 ^= l1 * 256L * 256L;
                l9 *= 8L;
                l7 = l9 * 3L + 2129L;
                l2 = Integer.parseInt(String.valueOf(l7).substring(4, 7)) ^ 356L;
                long l10 = l2 * 8L;
                l6 = l10 * 5L + 127L;
                String s = String.valueOf(l7).substring(0, 4)
                        + String.valueOf(l6).substring(0, 3);
                if (s.substring(0, 7).compareTo(
                        String.valueOf(temp).substring(1, 8)) == 0) {
                    hintsEnabled = false;
                }
            }
        } else if (levelNumber >= 6) {
            // The test above reads levelNumber before it is set to -1 further down, so it uses the
            // number left from the previous level.
            cheatsDisabled = true;
        }
        GameWorld.state = 2;
        pendingReturn = false;
        enteringCode = false;
        initLevel();
        numberedLevel = false;
        // `levelNumber` is forced to -1 before the test below. So data started from bytes always
        // clears `GameWorld.savedBoxes`.
        levelNumber = -1;
        if (levelNumber <= 0) {
            for (int i = 0; i < GameWorld.savedBoxes.length; i++) {
                GameWorld.savedBoxes[i] = 0;
            }
        }
        decoyActive = false;
        alliesSpawned = 0;
        enemiesSpawned = 0;
        pendingEnemyTier = 0;
        pendingAllyTier = 0;
        // The bytes supply the map in place of a level load; loadLevelData is then asked for level
        // -1 unless cheatsDisabled is set.
        GameWorld.loadFromBytes(data);
        if (!cheatsDisabled) {
            GameWorld.loadLevelData(-1, true);
        }
        GameWorld.prepareLevel(false, false);
        if (player != null) {
            Creature.resetTarget((player.posX / 20),
                    (player.posY / 20));
            Creature.spreadCost(Creature.targetX, Creature.targetY);
            Creature.spreadCost(Creature.targetX, Creature.targetY);
            Creature.spreadCost(Creature.targetX, Creature.targetY);
        }
        missionWon = false;
        missionLost = false;
        messageTicks = 0;
        // `numberedLevel` was set to false just above, so `prepare(true)` always runs on this
        // path.
        if (!numberedLevel) {
            GameWorld.gameScreen.player.prepare(true);
        }
        // The minimap sizing, bomb reveal and snapshot below repeat startLevel step for step; a
        // change to one copy needs the same change in the other.
        cellSize = (GameWorld.screenWidth - GameWorld.screenWidth / 10) / GameWorld.mapWidth;
        boardHeightPx = cellSize * GameWorld.mapHeight;
        if (boardHeightPx > GameWorld.screenHeight - 10) {
            cellSize = (GameWorld.screenHeight - GameWorld.screenHeight / 10) / GameWorld.mapHeight;
        }
        boardWidthPx = cellSize * GameWorld.mapWidth;
        boardHeightPx = cellSize * GameWorld.mapHeight;
        boardOriginX = (GameWorld.screenWidth - boardWidthPx) / 2;
        boardOriginY = (GameWorld.screenHeight - boardHeightPx) / 2;
        for (int i = 0; i < GameWorld.maxBombs; i++)
            if (GameWorld.bombs[i] != null
                    && !GameWorld.bombs[i].isVisible()) {
                int dx = Math.abs(player.posX
                        / 20
                        - GameWorld.bombs[i].posX / 20);
                int dy = Math.abs(player.posY
                        / 20
                        - GameWorld.bombs[i].posY / 20);

                if (!GameWorld.bombs[i].isVisible()) {
                    GameWorld.bombs[i].setVisible((dx + dy) <= 2);
                }
            }
        GameWorld.startHealth = player.health;
        GameWorld.startAmmo = player.ammo;
        GameWorld.startReserve = player.reserve;
        GameWorld.startReserveCap = player.reserveCap;
        GameWorld.startGems = player.gems;
        GameWorld.startCoins = player.coins;
        for (int i = 0; i < player.slots.length; i++) {
            GameWorld.startSlots[i] = player.slots[i];
        }
        for (int i = 0; i < player.boxes.length; i++) {
            GameWorld.startBoxes[i] = player.boxes[i];
        }
        GameWorld.startArmor = player.armor;
        GameWorld.startPower = player.power;
        GameWorld.startShield = player.shield;
        GameWorld.startShieldPips = player.shieldPips;
        GameWorld.startMaxShieldPips = player.maxShieldPips;
        GameWorld.startSelected = player.selectedIndex;
        GameWorld.startReserved = player.reserved;
        GameWorld.startExtra = player.extra;
        GameWorld.startLevel1 = player.level1;
        GameWorld.startLevel2 = player.level2;
        GameWorld.startLevel3 = player.level3;
        // restoring plays the part of startLevel's restoreGame parameter for deciding whether the
        // loop starts.
        if (!restoring) {
            startLoop();
        }
    }

    /**
     * The frame loop. Each pass runs an update step (labelled frame, so a branch that leaves the
     * level can jump past the rest), then repaints subject to frameSkip, counts the frame, sleeps
     * out the rest of frameDelay, and once a second measures fps and adjusts frameDelay and
     * frameSkip. It ends when quit or GameWorld.terminated is set.
     */
    public final void run() {
        while (!quit && !GameWorld.terminated) {
            frameStartTime = GameWorld.now();
            frame: {
                // Weapon selection and cursor mode freeze the game update; only repaint and timing
                // keep running.
                if (!selectingWeapon && !mapShown) {
                    GameScreenImpl game = this;
                    // Screen size is read again each updated frame, so setViewWindow and the HUD
                    // follow the canvas size; the minimap cell size, set at level start, does not.
                    GameWorld.screenHeight = GameWorld.menuScreen.getHeight();
                    GameWorld.screenWidth = GameWorld.menuScreen.getWidth();

                    GameWorld.menuScreen.getKeyStates();

                    // No movement or firing while a respawn is pending or the player has finished.
                    if (!game.respawnPending && !game.player.finished) {
                        // Direct control, and vehicle kinds 15 and 24, take absolute directions:
                        // down 0, left 1, up 2, right 3. Everything else steers by turn: left
                        // moves forward, and right or the action key backs up.
                        if (!GameWorld.directControl
                                && (!(game.controlled instanceof Projectile) || (((Projectile) game.controlled).kind != 15 && ((Projectile) game.controlled).kind != 24))) {
                            // `queuedTurns` holds queued turns, one used per frame. Positive
                            // turns to direction + 1 and wraps 3 to 0; negative turns the other
                            // way. For the player, a turn waits until `stepPhase` is 0.
                            if (game.queuedTurns > 0
                                    && (game.controlled.stepPhase == 0 || game.controlled != game.player)) {
                                game.queuedTurns--;
                                // Example: direction 3 plus one gives 4, which wraps to 0; going
                                // the other way, 0 minus one gives -1, which wraps to 3.
                                int next = game.controlled.direction + 1;
                                if (next == 4) next = 0;
                                game.controlled.requestTurn(next, false);
                            } else if (game.queuedTurns < 0
                                    && (game.controlled.stepPhase == 0 || game.controlled != game.player)) {
                                game.queuedTurns++;
                                int next = game.controlled.direction - 1;
                                if (next == -1) next = 3;
                                game.controlled.requestTurn(next, false);
                            } else if (game.pendingLeft && game.controlled == game.player) {
                                // These two branches only move the player; a Projectile steered in
                                // turn mode ignores the left, right and action keys and turns only
                                // through queued turns.
                                game.controlled.requestTurn(game.controlled.direction, false);
                            } else if ((game.pendingRight || game.pendingAction)
                                    && game.controlled == game.player) {
                                game.controlled.requestTurn(game.controlled.direction, true);
                            }
                        } else if (game.pendingUp) {
                            game.controlled.requestTurn(2, false);
                        } else if (game.pendingDown) {
                            game.controlled.requestTurn(0, false);
                        } else if (game.pendingLeft) {
                            game.controlled.requestTurn(1, false);
                        } else if (game.pendingRight) {
                            game.controlled.requestTurn(3, false);
                        } else if (game.pendingAction) {
                            game.controlled.requestTurn(game.controlled.direction, true);
                        }
                        // pendingAttack stays true from press to release, so fire is called on
                        // every updated frame while the key is held; nothing fires while a
                        // Projectile is being steered.
                        if (game.pendingAttack && !game.player.finished
                                && game.controlled instanceof Unit) {
                            game.player.fire();
                        }
                    }
                    // Checked every 20 frames, at phase 3. `GameWorld.missionResult` is read three
                    // times: below zero means lost, above zero means won, and exactly 2 also sets
                    // `wonByTimeout`. Once either flag is set, this block stops running.
                    if (!game.respawnPending && frameCounter % 20L == 3L
                            && !game.missionWon && !game.missionLost) {
                        // Appends the next character of warningText
                        if (game.hintsEnabled && GameWorld.randomInt(0, 1) == 0) {
                            // Each case adds a character only when the text has exactly that
                            // length, so the text grows in a fixed order; lengths with no case
                            // here wait for the switches in paint and the key handlers to add
                            // theirs.
                            switch (GameWorld.warningText.length()) {
                                case 1:
                                    GameWorld.warningText += "l";
                                    break;

                                case 2:
                                    GameWorld.warningText += "l";
                                    break;

                                case 4:
                                    GameWorld.warningText += "g";
                                    break;

                                case 5:
                                    GameWorld.warningText += "a";
                                    break;

                                case 10:
                                    GameWorld.warningText += "g";
                                    break;

                                case 11:
                                    GameWorld.warningText += "i";
                                    break;

                                case 13:
                                    GameWorld.warningText += "t";
                                    break;

                                case 15:
                                    GameWorld.warningText += "a";
                                    break;

                                case 16:
                                    GameWorld.warningText += "t";
                                    break;

                                case 17:
                                    GameWorld.warningText += "i";
                                    break;

                                case 22:
                                    GameWorld.warningText += "e";
                                    break;

                                case 23:
                                    GameWorld.warningText += "y";
                                    break;

                                case 27:
                                    GameWorld.warningText += "Х";
                                    break;
                                case 33:
                                    GameWorld.warningText += ")";
                                    break;
                            }
                        }
                        // missionResult is called again for each test. A negative result marks a
                        // loss, which stops unit and soldier updates from then on; a positive one
                        // marks a win.
                        game.missionLost = GameWorld.missionResult() < 0;
                        game.missionWon = GameWorld.missionResult() > 0;
                        if (game.missionWon) {
                            game.wonByTimeout = GameWorld.missionResult() == 2;
                            // The win message shows for 120 updated frames, and saveStats runs
                            // once, because the check is skipped after the flag is set.
                            game.messageTicks = 120;
                            GameScreen.saveStats();
                            // For any missionType other than 'B', the text depends on levelNumber
                            // (1 or less, 2, or higher) and the victory tune is queued. Type 'B'
                            // uses its own text, raises negative ammo to 0 and queues the defeat
                            // tune.
                            if (GameWorld.missionType != 'B') {
                                if (game.levelNumber <= 1) {
                                    game.messageText = GameWorld.textVictoryFirst;
                                } else if (game.levelNumber == 2) {
                                    game.messageText = GameWorld.textVictorySecond;
                                } else {
                                    game.messageText = GameWorld.textMissionComplete;
                                }
                                new DelayedTask(2, 0L,
                                        "victory.mid");
                            } else {
                                game.messageText = GameWorld.textMissionSpecial;
                                if (game.player.ammo < 0) {
                                    game.player.ammo = 0;
                                }
                                new DelayedTask(2, 0L,
                                        "defeat.mid");
                            }
                        } else {
                            if (game.missionLost) {
                                new DelayedTask(2, 0L,
                                        "defeat.mid");
                            }
                        }
                    }
                    // After a win, a pending return skips the whole per-frame update. Play also
                    // freezes after a win because of `wonByTimeout`, or after a loss.
                    if (!game.missionWon || !game.pendingReturn) {
                        if (game.missionLost) {
                            // On a loss, the back key always leaves to the menu. The return key
                            // does the same only when `numberedLevel` is false, so it is a retry
                            // only for level play.
                            if (game.pendingBack
                                    || !game.numberedLevel
                                    && (game.pendingBack || game.pendingReturn)) {
                                // Coins are saved before leaving; if saving throws, the exception
                                // is printed and the exit goes ahead.
                                try {
                                    GameWorld.saveScore(game.player.coins);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                GameWorld.menuScreen.open(false, false, false);
                                game.quit = true;
                                // Leaves the update step at once; repaint, pacing and the frame
                                // count still run for this pass, and the loop ends at its next
                                // quit test.
                                break frame;
                            }
                            // Retry: the saved state is rebuilt from the start-of-level snapshot
                            // and the shop opens for the same levelNumber, so the level is played
                            // again as it began.
                            if (game.pendingReturn) {
                                game.healthBarTarget = null;
                                GameWorld.savedHealth = GameWorld.startHealth;
                                GameWorld.savedAmmo = GameWorld.startAmmo;
                                GameWorld.savedReserve = GameWorld.startReserve;
                                GameWorld.savedReserveCap = GameWorld.startReserveCap;
                                GameWorld.savedGems = GameWorld.startGems;
                                GameWorld.savedMoney = GameWorld.startCoins;

                                // Filled in place, so savedSlots and savedBoxes must already hold
                                // at least as many elements as the snapshot; the win branch and
                                // key 12 instead point these fields at the player's own arrays.
                                for (int i = 0; i < GameWorld.startSlots.length; i++) {
                                    GameWorld.savedSlots[i] = GameWorld.startSlots[i];
                                }

                                for (int i = 0; i < GameWorld.startBoxes.length; i++) {
                                    GameWorld.savedBoxes[i] = GameWorld.startBoxes[i];
                                }

                                GameWorld.savedArmor = GameWorld.startArmor;
                                GameWorld.savedPower = GameWorld.startPower;
                                GameWorld.savedShield = GameWorld.startShield;
                                GameWorld.savedMaxShieldPips = GameWorld.startMaxShieldPips;
                                GameWorld.savedSelected = GameWorld.startSelected;
                                GameWorld.savedReserved = GameWorld.startReserved;
                                GameWorld.savedExtra = GameWorld.startExtra;
                                GameWorld.savedLevel1 = GameWorld.startLevel1;
                                GameWorld.savedLevel2 = GameWorld.startLevel2;
                                GameWorld.savedLevel3 = GameWorld.startLevel3;
                                game.quit = true;
                                GameWorld.shop.open(game.levelNumber, false, true, false);
                            }
                        }
                        // Every 40 frames, counts units per kind 0..3, split by the `friendly` flag
                        // into the ally counters and the enemy counters. Kinds outside 0..3 are not
                        // counted.
                        if (frameCounter % 40L == 0L) {
                            game.allyCount0 = 0;
                            game.allyCount1 = 0;
                            game.allyCount2 = 0;
                            game.allyCount3 = 0;
                            game.enemyCount0 = 0;
                            game.enemyCount1 = 0;
                            game.enemyCount2 = 0;
                            game.enemyCount3 = 0;
                            for (int i = 0; i < GameWorld.units.size(); i++)
                                if (((Unit) GameWorld.units.elementAt(i)).friendly) {
                                    switch (((Unit) GameWorld.units.elementAt(i)).specialLevel) {
                                        case 0:
                                            game.allyCount0++;
                                            break;

                                        case 1:
                                            game.allyCount1++;
                                            break;

                                        case 2:
                                            game.allyCount2++;
                                            break;

                                        case 3:
                                            game.allyCount3++;
                                            break;
                                    }
                                } else {
                                    switch (((Unit) GameWorld.units.elementAt(i)).specialLevel) {
                                        case 0:
                                            game.enemyCount0++;
                                            break;

                                        case 1:
                                            game.enemyCount1++;
                                            break;

                                        case 2:
                                            game.enemyCount2++;
                                            break;

                                        case 3:
                                            game.enemyCount3++;
                                            break;
                                    }
                                }
                            if (game.hintsEnabled && GameWorld.randomInt(0, 2) == 0) {
                                switch (GameWorld.warningText.length()) {
                                    case 28:
                                        GameWorld.warningText += "У";
                                        break;

                                    case 29:
                                        GameWorld.warningText += "Й";
                                        break;
                                }
                            }
                            // At most one spawn per 40 frames from the first enemy reserve
                            // that is above zero. The counts are rebuilt afterwards so the checks
                            // below see the new unit.
                            if (game.enemyReserveTotal > 0 && game.enemyCount0 < game.enemyLimit) {
                                // The sixth argument matches the number of the first reserve above
                                // zero, checked from 1 to 6. When every reserve is 0 nothing
                                // spawns, but the counts are still rebuilt.
                                if (GameWorld.enemyReserve1 > 0) Creature.spawn(-2, -2, 24, 24, 16, 1, false, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.enemyReserve2 > 0) Creature.spawn(-2, -2, 24, 24, 16, 2, false, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.enemyReserve3 > 0) Creature.spawn(-2, -2, 24, 24, 16, 3, false, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.enemyReserve4 > 0) Creature.spawn(-2, -2, 24, 24, 16, 4, false, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.enemyReserve5 > 0) Creature.spawn(-2, -2, 24, 24, 16, 5, false, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.enemyReserve6 > 0) Creature.spawn(-2, -2, 24, 24, 16, 6, false, 0, GameWorld.iconImage, 1);
                                game.allyCount0 = 0;
                                game.allyCount1 = 0;
                                game.allyCount2 = 0;
                                game.allyCount3 = 0;
                                game.enemyCount0 = 0;
                                game.enemyCount1 = 0;
                                game.enemyCount2 = 0;
                                game.enemyCount3 = 0;
                                for (int i = 0; i < GameWorld.units.size(); i++)
                                    if (((Unit) GameWorld.units.elementAt(i)).friendly) {
                                        switch (((Unit) GameWorld.units.elementAt(i)).specialLevel) {
                                            case 0:
                                                game.allyCount0++;
                                                break;

                                            case 1:
                                                game.allyCount1++;
                                                break;

                                            case 2:
                                                game.allyCount2++;
                                                break;

                                            case 3:
                                                game.allyCount3++;
                                                break;
                                        }
                                    } else {
                                        switch (((Unit) GameWorld.units.elementAt(i)).specialLevel) {
                                            case 0:
                                                game.enemyCount0++;
                                                break;

                                            case 1:
                                                game.enemyCount1++;
                                                break;

                                            case 2:
                                                game.enemyCount2++;
                                                break;

                                            case 3:
                                                game.enemyCount3++;
                                                break;
                                        }
                                    }
                            }
                            // Picks the highest tier (3, then 2, then 1) where the player's level
                            // exceeds the friendly units of that kind. `pendingAllyTier` is not cleared
                            // here, so once set it stays set until `startLevel` resets it.
                            if (game.player.level3 > game.allyCount3)
                                game.pendingAllyTier = 3;
                            else if (game.player.level2 > game.allyCount2)
                                game.pendingAllyTier = 2;
                            else if (game.player.level1 > game.allyCount1)
                                game.pendingAllyTier = 1;
                            // A tier from `pendingAllyTier` takes priority over the ally queues. A spawn
                            // happens when there are fewer than `allyLimit` friendly kind-0 units,
                            // or when a tier is pending.
                            if ((game.allyReserveTotal > 0 && game.allyCount0 < game.allyLimit) || game.pendingAllyTier > 0) {
                                // A pending tier spawns with 0 as sixth argument and the tier as
                                // eighth; reserve spawns pass the reserve number and tier 0. Ally
                                // spawns pass true where enemy spawns pass false.
                                if (game.pendingAllyTier > 0) Creature.spawn(-2, -2, 24, 24, 16, 0, true, game.pendingAllyTier, GameWorld.iconImage, 1);
                                else if (GameWorld.allyReserve1 > 0) Creature.spawn(-2, -2, 24, 24, 16, 1, true, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.allyReserve2 > 0) Creature.spawn(-2, -2, 24, 24, 16, 2, true, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.allyReserve3 > 0) Creature.spawn(-2, -2, 24, 24, 16, 3, true, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.allyReserve4 > 0) Creature.spawn(-2, -2, 24, 24, 16, 4, true, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.allyReserve5 > 0) Creature.spawn(-2, -2, 24, 24, 16, 5, true, 0, GameWorld.iconImage, 1);
                                else if (GameWorld.allyReserve6 > 0) Creature.spawn(-2, -2, 24, 24, 16, 6, true, 0, GameWorld.iconImage, 1);
                                game.allyCount0 = 0;
                                game.allyCount1 = 0;
                                game.allyCount2 = 0;
                                game.allyCount3 = 0;
                                game.enemyCount0 = 0;
                                game.enemyCount1 = 0;
                                game.enemyCount2 = 0;
                                game.enemyCount3 = 0;
                                for (int i = 0; i < GameWorld.units.size(); i++)
                                    if (((Unit) GameWorld.units.elementAt(i)).friendly) {
                                        switch (((Unit) GameWorld.units.elementAt(i)).specialLevel) {
                                            case 0:
                                                game.allyCount0++;
                                                break;

                                            case 1:
                                                game.allyCount1++;
                                                break;

                                            case 2:
                                                game.allyCount2++;
                                                break;

                                            case 3:
                                                game.allyCount3++;
                                                break;
                                        }
                                    } else {
                                        switch (((Unit) GameWorld.units.elementAt(i)).specialLevel) {
                                            case 0:
                                                game.enemyCount0++;
                                                break;

                                            case 1:
                                                game.enemyCount1++;
                                                break;

                                            case 2:
                                                game.enemyCount2++;
                                                break;

                                            case 3:
                                                game.enemyCount3++;
                                                break;
                                        }
                                    }
                            }
                            // Checked only on 40-frame ticks, so the respawn can come up to 39
                            // frames after respawnFrame; the target is reset to the new cell and
                            // spreadCost is run twice from it.
                            if (game.respawnPending
                                    && frameCounter >= game.respawnFrame) {
                                game.player.respawn();
                                Creature.resetTarget((game.player.posX / 20),
                                        (game.player.posY / 20));
                                Creature.spreadCost(game.player.posX / 20,
                                        game.player.posY / 20);
                                Creature.spreadCost(game.player.posX / 20,
                                        game.player.posY / 20);
                            }
                            // While two or fewer pickups exist, each 40-frame tick has about a
                            // 7-in-501 chance of adding one, if the game is still running and
                            // `enemyReserveTotal` is positive.
                            if (GameWorld.orbs.size() <= 2
                                    && GameWorld.randomInt(0, 501) < 7 && !game.missionLost
                                    && !game.missionWon && game.enemyReserveTotal > 0) {
                                Orb.spawnRandom();
                            }
                            // The text is shown only at length 34, and no switch has a case for 34
                            // or more, so it grows no further; because this runs every 40 frames,
                            // messageTicks is set back to 20000 and the text stays on screen.
                            if (GameWorld.warningText.length() == 34) {
                                game.messageText = GameWorld.warningText;
                                game.messageTicks = 20000;
                            }
                        }
                        // Counts down on every updated frame, after a win or a loss as well.
                        if (game.messageTicks > 0) {
                            game.messageTicks--;
                        }
                        if (game.hud != null) {
                            game.hud.update();
                        }
                        // After a timeout win or a loss, units and soldiers stop updating, while
                        // projectiles, decals, pickups, bombs, smoke and clouds carry on.
                        if (!game.wonByTimeout && !game.missionLost) {
                            boolean removed = false;
                            // A removed unit shifts the later ones down, so i is stepped back to
                            // visit the next one. Example: with 5 units and index 2 destroyed, the
                            // unit from index 3 moves to 2, and i-- followed by i++ updates it
                            // next.
                            for (int i = 0; i < GameWorld.units.size(); i++) {
                                ((Unit) GameWorld.units.elementAt(i)).update();
                                if (((Unit) GameWorld.units.elementAt(i)).isDestroyed) {
                                    GameWorld.units.removeElement((Unit) GameWorld.units
                                            .elementAt(i));
                                    removed = true;
                                    i--;
                                }
                            }

                            // refreshUnits runs at most once per frame, after the pass, and only
                            // when a unit was removed.
                            if (removed) {
                                Unit.refreshUnits();
                            }
                            // Stops a few slots past `GameWorld.soldierCount`, so the 40-slot array is
                            // not fully scanned when the limit is low.
                            for (int i = 0; i < 40; i++) {
                                if (GameWorld.soldiers[i] != null) {
                                    GameWorld.soldiers[i].update();
                                }
                                if (i > GameWorld.soldierCount + 5) {
                                    break;
                                }
                            }
                        }
                        // Projectiles queued in removedProjectiles are taken out before the update
                        // pass and the queue is then emptied, so the pass below never changes the
                        // list it walks; anything queued after this point is removed on the next
                        // updated frame.
                        for (int i = 0; i < GameWorld.removedProjectiles.size(); i++) {
                            GameWorld.projectiles.removeElement(GameWorld.removedProjectiles
                                    .elementAt(i));
                        }

                        if (GameWorld.removedProjectiles.size() > 0) {
                            GameWorld.removedProjectiles.removeAllElements();
                        }
                        for (int i = 0; i < GameWorld.projectiles.size(); i++) {
                            Projectile vehicle = (Projectile) GameWorld.projectiles.elementAt(i);
                            vehicle.update();
                        }

                        // Decals and pickups use the same step-back removal as units, so a
                        // destroyed entry never causes the next one to be skipped.
                        for (int i = 0; i < GameWorld.decals.size(); i++) {
                            Effects decal = (Effects) GameWorld.decals.elementAt(i);
                            decal.update();
                            if (decal.isDestroyed) {
                                GameWorld.decals.removeElement((Effects) GameWorld.decals
                                        .elementAt(i));
                                i--;
                            }
                        }

                        for (int i = 0; i < GameWorld.orbs.size(); i++) {
                            Orb pickup = (Orb) GameWorld.orbs.elementAt(i);
                            pickup.update();
                            if (pickup.isDestroyed) {
                                GameWorld.orbs.removeElement((Orb) GameWorld.orbs
                                        .elementAt(i));
                                i--;
                            }
                        }

                        // Bomb slots are scanned only up to `GameWorld.bombTotal` + 5, and never past
                        // `GameWorld.maxBombs`.
                        for (int i = 0; i < GameWorld.maxBombs; i++) {
                            if (GameWorld.bombs[i] != null
                                    && GameWorld.bombs[i].active) {
                                GameWorld.bombs[i].update();
                            }
                            if (i > GameWorld.bombTotal + 5) {
                                break;
                            }
                        }
                        // Smoke runs only at detail level 3 or more; an IndexOutOfBoundsException
                        // from one animation is logged and the pass goes on with the next.
                        if (GameWorld.detailLevel >= 3) {
                            for (int i = 0; i < GameWorld.smokeList.size(); i++) {
                                Smoke animation = (Smoke) GameWorld.smokeList.elementAt(i);
                                if (animation != null) {
                                    try {
                                        animation.update();
                                    } catch (IndexOutOfBoundsException indexoutofboundsexception) {
                                        Engine.debug("error index");
                                        indexoutofboundsexception.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (GameWorld.detailLevel >= 2) {
                            // The cloud set is built once; `cloudsReady` then switches this branch
                            // to running it. If the image cannot be loaded, `detailLevel` drops to 0,
                            // which turns off clouds and animations from then on.
                            if (!game.cloudsReady) {
                                if (GameWorld.cloudImage == null) {
                                    try {
                                        GameWorld.cloudImage = Image.createImage("/clouds.png");
                                    } catch (IOException ioexception) {
                                        GameWorld.detailLevel = 0;
                                        ioexception.printStackTrace();
                                    }
                                }
                                if (GameWorld.cloudImage != null) {
                                    // The mover gets the constructor sprite plus twelve more,
                                    // whose second argument cycles 0, 2, 4 four times, and its
                                    // speed is reset to 50 before the sprites are added.
                                    game.cloudSprite = new FloatingSprite(GameWorld.cloudImage, 0);
                                    game.cloudManager = new SpriteMover(
                                            game.cloudSprite);
                                    game.cloudManager.resetSpeed(50);
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            0));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            2));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            4));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            0));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            2));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            4));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            0));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            2));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            4));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            0));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            2));
                                    game.cloudManager.addSprite(new FloatingSprite(GameWorld.cloudImage,
                                            4));
                                    game.cloudsReady = true;
                                }
                            } else {
                                game.cloudManager.run();
                            }
                        }
                        // Poison is frozen while paused; poisoned clears on the first unpaused
                        // frame after poisonTicks has reached 0.
                        if (game.poisoned && !game.paused) {
                            if (game.poisonTicks > 0) {
                                game.poisonTicks--;
                            } else {
                                game.poisoned = false;
                            }
                        }
                        // && binds tighter than ||, so poison only blocks the countdown when
                        // missionType is outside 30..42 ('\036' to '*'). One unit comes off
                        // timeLeft every 25 frames; the HUD shows it as timeLeft / 60 and timeLeft
                        // % 60, so 125 reads as 2 and 05.
                        if (frameCounter % 25L == 0L
                                && (!game.poisoned || GameWorld.missionType >= '\036'
                                && GameWorld.missionType <= '*') && !game.paused
                                && GameWorld.timeLeft > 0 && !game.missionWon) {
                            GameWorld.timeLeft--;
                        }

                        game.controlled.centerView(GameWorld.screenWidth, GameWorld.screenHeight);
                        int shakeX = 0;

                        // The offset is drawn from 0..shakeAmount and centred by subtracting half
                        // of it. Example: amount 8 and 10 frames left give offsets from
                        // randomInt(0, 8) - 4; once 7 frames remain, the amount drops to 7, then
                        // 6, and so on until the shake ends.
                        if (game.shakeFrames > 0) {
                            shakeX = GameWorld.randomInt(0, game.shakeAmount)
                                    - game.shakeAmount / 2;
                            if (game.shakeFrames < game.shakeAmount) {
                                game.shakeAmount = game.shakeFrames;
                            }
                            game.shakeFrames--;
                        }

                        // Camera values are divided by 10 to get pixels, and the same shakeX is
                        // added to both axes, so the view shakes along a diagonal.
                        GameWorld.layers.setViewWindow(game.cameraX / 10
                                + shakeX, game.cameraY / 10 + shakeX,
                                GameWorld.screenWidth, GameWorld.screenHeight);
                    } else {
                        // The return key after a win: a map not loaded by number leaves to the
                        // menu after saving the coins. Otherwise the level number advances, the player's current
                        // state is saved, and the next level opens.
                        game.pendingReturn = false;
                        game.pendingBack = false;
                        if (!game.numberedLevel) {
                            try {
                                GameWorld.saveScore(game.player.coins);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            game.quit = true;
                            GameWorld.menuScreen.open(false, false, false);
                        } else {
                            // With bonusLifeEnabled the player gains one reserve before the state
                            // is saved for the next level.
                            if (GameWorld.bonusLifeEnabled) {
                                game.player.reserve++;
                            }
                            // levelNumber advances before the shop opens, so the shop receives the
                            // next level's number.
                            game.levelNumber++;
                            GameWorld.savedHealth = game.player.health;
                            GameWorld.savedAmmo = game.player.ammo;
                            GameWorld.savedReserve = game.player.reserve;
                            GameWorld.savedReserveCap = game.player.reserveCap;
                            GameWorld.savedGems = game.player.gems;
                            GameWorld.savedMoney = game.player.coins;
                            // Assigned by reference here: savedSlots becomes the player's slots
                            // array itself and savedBoxes the boxes array of
                            // GameWorld.gameScreen.player, not copies.
                            GameWorld.savedSlots = game.player.slots;
                            GameWorld.savedBoxes = GameWorld.gameScreen.player.boxes;
                            GameWorld.savedArmor = game.player.armor;
                            GameWorld.savedPower = game.player.power;
                            GameWorld.savedShield = game.player.shield;
                            GameWorld.savedMaxShieldPips = game.player.maxShieldPips;
                            GameWorld.savedSelected = game.player.selectedIndex;
                            GameWorld.savedReserved = game.player.reserved;
                            GameWorld.savedExtra = game.player.extra;
                            GameWorld.savedLevel1 = game.player.level1;
                            GameWorld.savedLevel2 = game.player.level2;
                            GameWorld.savedLevel3 = game.player.level3;
                            game.quit = true;
                            GameWorld.shop.open(game.levelNumber, false, false,
                                    false);
                        }
                    }
                }
            }
            // With frameSkip k above 0, repaint is skipped when frameCounter % (7 - k) is 0.
            // Example: k = 1 skips one frame in 6; k = 5 skips every second frame. serviceRepaints
            // still runs every pass.
            if (frameSkip == 0) {
                GameWorld.menuScreen.repaint();
            } else if (frameCounter % (7 - frameSkip) != 0L) {
                GameWorld.menuScreen.repaint();
            }
            GameWorld.menuScreen.serviceRepaints();

            frameCounter++;
            // Updated every 15 frames on maps not loaded by number, while the player has not
            // finished and more than one unit exists. It reads frameEndTime, which is assigned
            // further down, so the value comes from the previous pass.
            if (!numberedLevel && frameCounter % 15L == 0L
                    && !player.finished && GameWorld.units.size() > 1) {
                elapsedSeconds = (int) ((frameEndTime - startTime) / 1000L);
            }

            frameCounterSinceFps++;
            Thread.yield();
            frameEndTime = GameWorld.now();
            frameElapsed = frameEndTime - frameStartTime;
            // Sleeps out the rest of the budget. Example: frameDelay 35 and a pass that took 12 ms
            // sleeps 23 ms; a pass of 35 ms or more only yields.
            if (frameElapsed < frameDelay) {
                synchronized (this) {
                    try {
                        Thread.sleep(frameDelay - frameElapsed);
                    } catch (Exception exception2) {
                        exception2.printStackTrace();
                    }
                }
            } else {
                Thread.yield();
            }
            // Closes a one-second window: fps becomes the pass count since the last window, and
            // the counter restarts.
            if (GameWorld.now() - lastFpsTime >= 1000L) {
                fps = frameCounterSinceFps;
                frameCounterSinceFps = 0L;
                lastFpsTime = GameWorld.now();
                if (!mapShown) {
                    // Low path: below 23 fps (lowFpsThreshold - 2), the sleep target drops by 5 ms
                    // per second. Only after it reaches 0 can frame skipping start. That needs fps
                    // at or below 16 (skipFpsThreshold - 2) and `GameWorld.frameSkipEnabled`, and
                    // `frameSkip` stops at 5.
                    if (fps < lowFpsThreshold - 2) {
                        frameDelay -= 5;
                        if (frameDelay <= 0) {
                            frameDelay = 0;
                            if (fps <= skipFpsThreshold - 2 && GameWorld.frameSkipEnabled
                                    && frameSkip < 5) {
                                frameSkip++;
                            }
                        }
                    } else {
                        // Recovery: above 20 fps, frameSkip drops by one each second, and only
                        // once it is 0 and fps is above 28 does frameDelay grow by 5 ms, capped at
                        // 35. Example: fps 24 with frameSkip 2 leaves skip at 1 and the delay
                        // unchanged, since 24 is not above 28.
                        if (fps > skipFpsThreshold + 2 && frameSkip > 0) {
                            frameSkip--;
                        }
                        if (fps > targetFps && frameSkip <= 0) {
                            frameDelay += 5;
                            if (frameDelay >= frameDelayTarget) {
                                frameDelay = frameDelayTarget;
                            }
                        }
                    }
                }
                // Only the first 15 seconds after frame 100 are sampled; later seconds leave the
                // sums unchanged.
                if (fpsSamples < 15 && frameCounter > 100L) {
                    fpsSamples++;
                    delaySum += frameDelay;
                    fpsSum += fps;
                }
            }
        }
    }

    /**
     * Draws an integer with the numberFont sprite, one 8 px glyph per digit; style 0, 1 or 2
     * offsets the digit frame by 0, 10 or 21, and any other style reuses the last frame set.
     * alignRight makes x the right edge of the number instead of its left edge.
     */
    public static void drawNumber(int value, Graphics g, int x, int y,
            int style,
            boolean alignRight) {
        // Among negative values only -2 and -3 draw anything: a single glyph from frame 32 or 31,
        // two higher in style 2, moved 9 px left when right-aligned. Every other negative draws
        // nothing.
        if (value < 0) {
            if (value == -2) {
                GameWorld.numberFont.setFrame(32 + (style == 2 ? 2 : 0));
                if (alignRight)
                    GameWorld.numberFont.setPosition(x - 9, y);
                else
                    GameWorld.numberFont.setPosition(x, y);
                GameWorld.numberFont.paint(g);
            } else
            if (value == -3) {
                GameWorld.numberFont.setFrame(31 + (style == 2 ? 2 : 0));
                if (alignRight)
                    GameWorld.numberFont.setPosition(x - 9, y);
                else
                    GameWorld.numberFont.setPosition(x, y);
                GameWorld.numberFont.paint(g);
            }
            return;
        }

        GameWorld.numberFont.setPosition(x, y);

        // Digits are emitted from least significant, each 8 px further left. Example: 305 at x =
        // 100 puts 5 at 92, 0 at 84 and 3 at 76. Zero draws one glyph at x - 8.
        if (alignRight) {
            int digitCount = 0;
            if (value > 0) {
                while (value > 0) {
                    digitCount++;
                    int digit = value % 10;
                    value /= 10;

                    switch (style) {
                        case 0:
                            GameWorld.numberFont.setFrame(digit);
                            break;
                        case 1:
                            GameWorld.numberFont.setFrame(digit + 10);
                            break;
                        case 2:
                            GameWorld.numberFont.setFrame(digit + 21);
                            break;
                    }
                    GameWorld.numberFont.setPosition(x - (digitCount << 3), y);
                    GameWorld.numberFont.paint(g);
                }
            } else {
                switch (style) {
                    case 0:
                        GameWorld.numberFont.setFrame(0);
                        break;
                    case 1:
                        GameWorld.numberFont.setFrame(10);
                        break;
                    case 2:
                        GameWorld.numberFont.setFrame(21);
                        break;
                }
                GameWorld.numberFont.setPosition(x - 8, y);
                GameWorld.numberFont.paint(g);
            }
            return;
        }

        // The digit count is found first, then digits are placed from the rightmost position back.
        // Example: 305 at x = 10 gives width 3, with 5 at 26, 0 at 18 and 3 at 10.
        int rest = value;
        int width = 0;

        if (rest == 0) {
            width = 1;

        } else
            while (rest > 0) {
                rest /= 10;
                width++;
            }

        for (int position = width - 1; position >= 0; position--) {
            int digit = value % 10;
            value /= 10;

            switch (style) {
                case 0:
                    GameWorld.numberFont.setFrame(digit);
                    break;
                case 1:
                    GameWorld.numberFont.setFrame(digit + 10);
                    break;
                case 2:
                    GameWorld.numberFont.setFrame(digit + 21);
                    break;
            }
            GameWorld.numberFont.setPosition(x + (position << 3), y);
            GameWorld.numberFont.paint(g);
        }
    }

    /**
     * Left margin that centres a map of 20 px cells on screen, or 0 when the map is wider.
     * Example: width 240 and 10 cells give (240 - 200) / 2 = 20; 15 cells give -30, raised to 0.
     */
    public static int leftMargin() {
        int margin;
        if ((margin = ((GameWorld.screenWidth)
                - 20 * GameWorld.mapWidth) / 2) < 0) {
            margin = 0;
        }
        return margin;
    }

    /**
     * Last pixel column of the centred map, or 0 when GameWorld.shouldSkipRightEdge is true.
     * Example: width 240 and margin 20 give 219.
     */
    public final int rightEdge() {
        if (GameWorld.shouldSkipRightEdge()) {
            return 0;
        }
        return GameWorld.screenWidth - 
                leftMargin() - 1;
    }

    /**
     * Same centring as leftMargin on the vertical axis. Example: height 320 and 12 rows give (320
     * - 240) / 2 = 40.
     */
    public static int topMargin() {
        int margin;
        if ((margin = (GameWorld.screenHeight - 20 * GameWorld.mapHeight)
                / 2) < 0) {
            margin = 0;
        }
        return margin;
    }

    /**
     * Last pixel row of the centred map. Example: height 320 and margin 40 give 279.
     */
    public final int bottomEdge() {
        return GameWorld.screenHeight - topMargin() - 1;
    }

    /**
     * Draws one frame: black borders, the tiled layers, then either the minimap or the HUD, then
     * the FPS overlay, the win or loss overlay and the current message. It reads state that run
     * and the key handlers write.
     */
    public final void paint(Graphics g) {
        // Black bars cover the strip left of borderLeft and right of borderRight, and likewise
        // above borderTop and below borderBottom; each pair is drawn only when its first edge is
        // above 0.
        if (borderLeft > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, borderLeft, GameWorld.menuScreen
                    .getHeight());
            g.fillRect(borderRight, 0, GameWorld.menuScreen.getWidth()
                    - borderRight, GameWorld.menuScreen.getHeight());
        }
        if (borderTop > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, GameWorld.menuScreen.getWidth(), borderTop);
            g.fillRect(0, borderBottom, GameWorld.menuScreen.getWidth(),
                    GameWorld.menuScreen.getHeight() - borderBottom);
        }
        // The tiled layers go first, at the origin; the view window set in run decides what part
        // of the map they show.
        GameWorld.layers.paint(g, 0, 0);

        if (mapShown) {
            // Minimap
            g.setColor(0, 0, 0);
            // A black frame 2 px wider than the board on every side sits under the cells.
            g.fillRect(boardOriginX - 2, boardOriginY - 2,
                    boardWidthPx + 3, boardHeightPx + 3);
            // Ground colour by tile range, tested in this order: 61..75, then 56 and up, 53, 34,
            // 24, 7, and below 7. Example: 58 and 80 both get the 56-and-up colour, while 70 takes
            // the 61..75 one. Wall cells are left for the next pass.
            for (int col = 0; col < GameWorld.mapWidth; col++) {
                for (int row = 0; row < GameWorld.mapHeight; row++) {
                    if (GameWorld.wallLayer.getCell(col, row) > 0) {
                        continue;
                    }
                    if (GameWorld.groundLayer.getCell(col, row) >= 61
                            && GameWorld.groundLayer.getCell(col, row) < 76) {
                        g.setColor(170, 178, 102);
                    } else if (GameWorld.groundLayer.getCell(col, row) >= 56) {
                        g.setColor(198, 198, 130);
                    } else if (GameWorld.groundLayer.getCell(col, row) >= 53) {
                        g.setColor(116, 141, 66);
                    } else if (GameWorld.groundLayer.getCell(col, row) >= 34) {
                        g.setColor(171, 171, 81);
                    } else if (GameWorld.groundLayer.getCell(col, row) >= 24) {
                        g.setColor(161, 186, 112);
                    } else if (GameWorld.groundLayer.getCell(col, row) >= 7) {
                        g.setColor(116, 141, 66);
                    } else {
                        g.setColor(128, 156, 70);
                    }
                    g.fillRect(boardOriginX + col * cellSize,
                            boardOriginY + row * cellSize,
                            cellSize, cellSize);
                }
            }
            // Second pass for blocked cells: walls 9..13 in grey, other walls in brown, and
            // obstacle cells in blue-green, each filled and then given a darker edge on every side
            // that faces an open cell.
            for (int col = 0; col < GameWorld.mapWidth; col++) {
                for (int row = 0; row < GameWorld.mapHeight; row++) {
                    boolean block = false;
                    if (GameWorld.wallLayer.getCell(col, row) > 8 && GameWorld.wallLayer.getCell(col, row) <= 13) {
                        g.setColor(64, 64, 64);
                        g.fillRect(boardOriginX + col * cellSize,
                                boardOriginY + row * cellSize,
                                cellSize, cellSize);
                        g.setColor(35, 35, 35);
                        block = true;
                    } else if (GameWorld.wallLayer.getCell(col, row) > 0) {
                        g.setColor(85, 57, 14);
                        g.fillRect(boardOriginX + col * cellSize,
                                boardOriginY + row * cellSize,
                                cellSize, cellSize);
                        g.setColor(46, 30, 8);
                        block = true;
                    } else if (GameWorld.obstacleLayer.getCell(col, row) != 0) {
                        g.setColor(57, 99, 107);
                        g.fillRect(boardOriginX + col * cellSize,
                                boardOriginY + row * cellSize,
                                cellSize, cellSize);
                        g.setColor(30, 55, 58);
                        block = true;
                    }
                    // An edge is drawn only where the neighbour is inside the map and has neither
                    // a wall nor an obstacle, so blocks along the map border get no outer edge.
                    if (block) {
                        if (col > 0 && GameWorld.wallLayer.getCell(col - 1, row) == 0 && GameWorld.obstacleLayer.getCell(col - 1, row) == 0)
                            g.drawLine(boardOriginX + col * cellSize,
                                    boardOriginY + row * cellSize,
                                    boardOriginX + col * cellSize,
                                    boardOriginY + (row + 1) * cellSize - 1);
                        if (row > 0 && GameWorld.wallLayer.getCell(col, row - 1) == 0 && GameWorld.obstacleLayer.getCell(col, row - 1) == 0)
                            g.drawLine(boardOriginX + col * cellSize,
                                    boardOriginY + row * cellSize,
                                    boardOriginX + (col + 1) * cellSize - 1,
                                    boardOriginY + row * cellSize);
                        if (col < GameWorld.mapWidth - 1 && GameWorld.wallLayer.getCell(col + 1, row) == 0 && GameWorld.obstacleLayer.getCell(col + 1, row) == 0)
                            g.drawLine(boardOriginX + (col + 1) * cellSize - 1,
                                    boardOriginY + row * cellSize,
                                    boardOriginX + (col + 1) * cellSize - 1,
                                    boardOriginY + (row + 1) * cellSize - 1);
                        if (row < GameWorld.mapHeight - 1 && GameWorld.wallLayer.getCell(col, row + 1) == 0 && GameWorld.obstacleLayer.getCell(col, row + 1) == 0)
                            g.drawLine(boardOriginX + col * cellSize,
                                    boardOriginY + (row + 1) * cellSize - 1,
                                    boardOriginX + (col + 1) * cellSize - 1,
                                    boardOriginY + (row + 1) * cellSize - 1);
                    }
                }
            }

            // Circle size is cellSize - 3 when that is even, otherwise cellSize - 4, and at least
            // 4. Example: cellSize 10 gives 6, 8 gives 4, and 5 gives 2, raised to 4.
            int circleSize = (cellSize - 3) % 2 == 0 ? cellSize - 3
                    : cellSize - 4;
            if (circleSize < 4) {
                circleSize = 4;
            }

            // A bomb is shown when the player owns it, or when slot 20 is above 1 and the bomb is
            // visible. Its colour follows the ground under it, a darker tone of the same ground
            // colour, so it reads as a mark on that tile.
            for (int i = 0; i < GameWorld.maxBombs; i++) {
                if (GameWorld.bombs[i] != null
                        && (GameWorld.bombs[i].owner == player
                        || (player.slots[20] > 1 && GameWorld.bombs[i]
                        .isVisible()))) {
                    int tileX = GameWorld.bombs[i].posX / 20;
                    int tileY = GameWorld.bombs[i].posY / 20;
                    if (GameWorld.groundLayer.getCell(tileX, tileY) >= 56) {
                        g.setColor(176, 176, 109);
                    } else if (GameWorld.groundLayer.getCell(tileX, tileY) >= 53) {
                        g.setColor(104, 121, 70);
                    } else if (GameWorld.groundLayer.getCell(tileX, tileY) >= 34) {
                        g.setColor(135, 135, 71);
                    } else if (GameWorld.groundLayer.getCell(tileX, tileY) >= 24) {
                        g.setColor(154, 185, 92);
                    } else if (GameWorld.groundLayer.getCell(tileX, tileY) >= 7) {
                        g.setColor(104, 121, 70);
                    } else {
                        g.setColor(111, 134, 64);
                    }
                    g.fillArc(boardOriginX + tileX * cellSize + 2,
                            boardOriginY + tileY * cellSize + 2,
                            circleSize, circleSize, 0, 360);
                }
            }

            // Element 0 of `GameWorld.traps` is drawn in gold with diagonal hatching. This assumes the
            // list is never empty.
            Trap base = (Trap) GameWorld.traps.elementAt(0);
            int baseX = base.posX / 20;
            int baseY = base.posY / 20;
            g.setColor(220, 170, 30);
            for (int step = 0; step < cellSize; step += 2) {
                g.drawLine(boardOriginX + baseX * cellSize + step,
                        boardOriginY + baseY * cellSize,
                        boardOriginX + baseX * cellSize,
                        boardOriginY + baseY * cellSize + step);
                g.drawLine(boardOriginX + baseX * cellSize
                        + cellSize - step - 1, boardOriginY + baseY
                        * cellSize + cellSize - 1,
                        boardOriginX + baseX * cellSize + cellSize
                                - 1,
                        boardOriginY + baseY * cellSize + cellSize
                                - step - 1);
            }

            // With slot 20 above 1 the map also shows the other traps, units, soldiers, blinking
            // pickups and the trap slots; otherwise only the terrain, bombs, the first trap and
            // the player appear.
            if (player.slots[20] > 1) {
                for (int i = 1; i < GameWorld.traps.size(); i++) {
                    Trap other = (Trap) GameWorld.traps.elementAt(i);
                    int tileX = other.posX / 20;
                    int tileY = other.posY / 20;
                    g.setColor(135, 0, 0);
                    for (int step = 0; step < cellSize; step += 2) {
                        g.drawLine(boardOriginX + tileX * cellSize
                                + step, boardOriginY + tileY * cellSize,
                                boardOriginX + tileX * cellSize,
                                boardOriginY + tileY * cellSize + step);
                        g.drawLine(boardOriginX + tileX * cellSize
                                + cellSize - step - 1, boardOriginY + tileY
                                * cellSize + cellSize - 1,
                                boardOriginX + tileX * cellSize + cellSize
                                        - 1,
                                boardOriginY + tileY * cellSize
                                        + cellSize - step - 1);
                    }
                }

                // Index 0 of GameWorld.units is skipped; friendly units are drawn green and the
                // others red, as triangles pointing in their direction.
                for (int i = 1; i < GameWorld.units.size(); i++) {
                    int tileX = ((Unit) GameWorld.units.elementAt(i)).posX / 20;
                    int tileY = ((Unit) GameWorld.units.elementAt(i)).posY / 20;
                    if (((Unit) GameWorld.units.elementAt(i)).friendly) {
                        g.setColor(90, 255, 90);
                    } else {
                        g.setColor(255, 90, 90);
                    }
                    int x1 = 0;
                    int y1 = 0;
                    int x2 = 0;
                    int y2 = 0;
                    int x3 = 0;
                    int y3 = 0;
                    // Size is cellSize made odd by dropping 1 when even, so size / 2 marks an
                    // exact middle pixel. Example: cellSize 6 gives 5 with the tip at 2. The tip
                    // points down for direction 0, left for 1, up for 2 and right for 3.
                    int size = cellSize % 2 != 0 ? cellSize
                            : cellSize - 1;
                    switch (((Unit) GameWorld.units.elementAt(i)).direction) {
                        case 0:
                            x1 = 0;
                            y1 = 0;
                            x2 = size;
                            y2 = 0;
                            x3 = size / 2;
                            y3 = size;
                            break;

                        case 1:
                            x1 = size;
                            y1 = 0;
                            x2 = size;
                            y2 = size;
                            x3 = 0;
                            y3 = size / 2;
                            break;

                        case 2:
                            x1 = 0;
                            y1 = size;
                            x2 = size;
                            y2 = size;
                            x3 = size / 2;
                            y3 = 0;
                            break;

                        case 3:
                            x1 = 0;
                            y1 = 0;
                            x2 = 0;
                            y2 = size;
                            x3 = size;
                            y3 = size / 2;
                            break;
                    }
                    g.fillTriangle(boardOriginX + tileX * cellSize + x1,
                            boardOriginY + tileY * cellSize + y1,
                            boardOriginX + tileX * cellSize + x2,
                            boardOriginY + tileY * cellSize + y2,
                            boardOriginX + tileX * cellSize + x3,
                            boardOriginY + tileY * cellSize + y3);
                }
                
                // Soldiers are squares inset 1 px and cellSize - 3 wide, red when not friendly and
                // green when friendly, with a darker outline.
                for (int i = 0; i < 40; i++) {
                    if (GameWorld.soldiers[i] != null) {
                        int tileX = GameWorld.soldiers[i].posX / 20;
                        int tileY = GameWorld.soldiers[i].posY / 20;
                        if (!GameWorld.soldiers[i].friendly) {
                            g.setColor(255, 10, 10);
                            g.fillRect(boardOriginX + tileX * cellSize + 1,
                                    boardOriginY + tileY * cellSize + 1,
                                    cellSize - 3, cellSize - 3);
                            g.setColor(150, 10, 10);
                            g.drawRect(boardOriginX + tileX * cellSize + 1,
                                    boardOriginY + tileY * cellSize + 1,
                                    cellSize - 3, cellSize - 3);
                        } else {
                            g.setColor(10, 255, 10);
                            g.fillRect(boardOriginX + tileX * cellSize + 1,
                                    boardOriginY + tileY * cellSize + 1,
                                    cellSize - 3, cellSize - 3);
                            g.setColor(10, 150, 10);
                            g.drawRect(boardOriginX + tileX * cellSize + 1,
                                    boardOriginY + tileY * cellSize + 1,
                                    cellSize - 3, cellSize - 3);
                        }
                    }
                }

                // Pickups and trap slots blink: shown while frameCounter % 20 is under 10, so 10
                // frames on, then 10 off.
                if (frameCounter % 20L < 10L) {
                    int markSize = cellSize - 4 < 1 ? 1 : cellSize - 4;
                    for (int i = 0; i < GameWorld.orbs.size(); i++) {
                        Orb pickup = (Orb) GameWorld.orbs.elementAt(i);
                        int tileX = pickup.posX / 20;
                        int tileY = pickup.posY / 20;
                        g.setColor(255, 255, 255);
                        g.fillRect(boardOriginX + tileX * cellSize + 2,
                                boardOriginY + tileY * cellSize + 2,
                                markSize, markSize);
                    }

                    // Slot 0 is drawn yellow, slot 3 red, and slots 1 to 8 other than 4 blue, each
                    // as a lower-left half-cell triangle while its sprite is visible.
                    if (GameWorld.trapSlots[0] != null
                            && GameWorld.trapSlots[0].isVisible()) {
                        int tileX = GameWorld.trapSlots[0].posX / 20;
                        int tileY = GameWorld.trapSlots[0].posY / 20;
                        g.setColor(255, 255, 100);
                        g.fillTriangle(
                                boardOriginX + tileX * cellSize,
                                boardOriginY + tileY * cellSize,
                                boardOriginX + tileX * cellSize,
                                boardOriginY + tileY * cellSize + cellSize
                                        - 1,
                                boardOriginX + tileX * cellSize + cellSize
                                        - 1,
                                boardOriginY + tileY * cellSize + cellSize
                                        - 1);
                    }

                    if (GameWorld.trapSlots[3] != null
                            && GameWorld.trapSlots[3].isVisible()) {
                        int tileX = GameWorld.trapSlots[3].posX / 20;
                        int tileY = GameWorld.trapSlots[3].posY / 20;
                        g.setColor(255, 100, 100);
                        g.fillTriangle(
                                boardOriginX + tileX * cellSize,
                                boardOriginY + tileY * cellSize,
                                boardOriginX + tileX * cellSize,
                                boardOriginY + tileY * cellSize + cellSize
                                        - 1,
                                boardOriginX + tileX * cellSize + cellSize
                                        - 1,
                                boardOriginY + tileY * cellSize + cellSize
                                        - 1);
                    }

                    for (int i = 1; i <= 8; i++) {
                        if (i != 4 && GameWorld.trapSlots[i] != null
                                && GameWorld.trapSlots[i].isVisible()) {
                            int tileX = GameWorld.trapSlots[i].posX / 20;
                            int tileY = GameWorld.trapSlots[i].posY / 20;
                            g.setColor(10, 10, 255);
                            g.fillTriangle(
                                    boardOriginX + tileX * cellSize,
                                    boardOriginY + tileY * cellSize,
                                    boardOriginX + tileX * cellSize,
                                    boardOriginY + tileY * cellSize + cellSize
                                            - 1,
                                    boardOriginX + tileX * cellSize + cellSize
                                            - 1,
                                    boardOriginY + tileY * cellSize + cellSize
                                            - 1);
                        }
                    }
                }
            }

            // The player is always drawn, in yellow, with the same direction shapes as the units;
            // for directions 1 and 2 the vertices are listed in another order but make the same
            // triangle.
            g.setColor(255, 255, 0);
            int x1 = 0;
            int y1 = 0;
            int x2 = 0;
            int y2 = 0;
            int x3 = 0;
            int y3 = 0;
            int playerX = (player.posX / 20)
                    * cellSize;
            int playerY = (player.posY / 20)
                    * cellSize;
            int size = cellSize % 2 != 0 ? cellSize : cellSize - 1;
            switch (player.direction) {
                case 0:
                    x1 = 0;
                    y1 = 0;
                    x2 = size;
                    y2 = 0;
                    x3 = size / 2;
                    y3 = size;
                    break;

                case 1:
                    x2 = size;
                    y2 = 0;
                    x1 = size;
                    y1 = size;
                    x3 = 0;
                    y3 = size / 2;
                    break;

                case 2:
                    x3 = 0;
                    y3 = size;
                    x2 = size;
                    y2 = size;
                    x1 = size / 2;
                    y1 = 0;
                    break;

                case 3:
                    x1 = 0;
                    y1 = 0;
                    x2 = 0;
                    y2 = size;
                    x3 = size;
                    y3 = size / 2;
                    break;
            }
            g.fillTriangle(boardOriginX + playerX + x1, boardOriginY + playerY
                    + y1, boardOriginX + playerX + x2, boardOriginY
                    + playerY + y2, boardOriginX + playerX + x3,
                    boardOriginY + playerY + y3);

            // A light line along the board's left and top edges, 1 px outside the cells.
            g.setColor(219, 219, 157);
            g.drawLine(boardOriginX - 1, boardOriginY - 1, boardOriginX - 1,
                    boardOriginY + boardHeightPx - 1);
            g.drawLine(boardOriginX - 1, boardOriginY - 1, boardOriginX
                    + boardWidthPx - 1, boardOriginY - 1);
                // The slot 20 icon is placed above the board only when there is 23 px of room
                // above it; frame 28 when the count is exactly 1, otherwise 29.
                if (boardOriginY - 23 >= 0) {
                    if (player.slots[20] == 1)
                        GameWorld.iconSprite.setFrame(28);
                    else
                        GameWorld.iconSprite.setFrame(29);
                    GameWorld.iconSprite.setPosition(boardOriginX, boardOriginY - 23);
                    GameWorld.iconSprite.paint(g);
                }
        } else {
                // Appends the next character of warningText
                if (hintsEnabled && frameCounter % 20L == 7L
                        && GameWorld.randomInt(0, 2) == 0) {
                    // The same length-gated growth as in run, but here on frames where
                    // frameCounter % 20 is 7 and only while the HUD is drawn, for the lengths that
                    // neither run nor the key handlers cover.
                    switch (GameWorld.warningText.length()) {
                    case 12:
                        GameWorld.warningText += "s";
                        break;

                    case 14:
                        GameWorld.warningText += "r";
                        break;

                    case 18:
                        GameWorld.warningText += "o";
                        break;

                    case 19:
                        GameWorld.warningText += "n";
                        break;

                    case 20:
                        GameWorld.warningText += " ";
                        break;

                    case 21:
                        GameWorld.warningText += "k";
                        break;
                    }
                }
            // Mode 0 hides the whole HUD, including the second health row; numberStyle is 0 in
            // mode 1 and 2 in any other mode.
            if (viewMode != 0) {
                int numberStyle = (viewMode != 1 ? 2 : 0);

                if (player != null) {
                    int barOffset = 0;
                    // The health row is drawn when the full row ends left of borderRight - 46, or
                    // when there are no shield pips; even then, pips past that limit are skipped
                    // one by one. Example: borderLeft 0 and borderRight 240 give a limit of 194;
                    // maxHealth 35 with no shield shows pips 0..31, since pip 32 would start at
                    // 198.
                    if (borderLeft + 6 + (player.maxHealth)
                            * 6 < borderRight - 5 - 34 - 7 || player.shieldPips == 0) {
                        GameWorld.barSprite.setFrame(0);

                        for (int i = 0; i < player.health; i++) {
                            GameWorld.barSprite.setPosition(borderLeft + 6 + i * 6,
                                    borderTop + 6);
                            if (borderLeft + 6 + i * 6 < borderRight - 5
                                    - 34 - 7) {
                                GameWorld.barSprite.paint(g);
                            }
                        }

                        GameWorld.barSprite.setFrame(1);

                        for (int i = player.health; i < (player.maxHealth); i++) {
                            GameWorld.barSprite.setPosition(borderLeft + 6 + i * 6,
                                    borderTop + 6);
                            if (borderLeft + 6 + i * 6 < borderRight
                                    - 5 - 34 - 7) {
                                GameWorld.barSprite.paint(g);
                            }
                        }
                        barOffset = (player.maxHealth);
                    }
                    // Shield pips follow the health pips, offset by barOffset; when the health row
                    // was not drawn, barOffset stays 0 and the shields start at the left edge.
                    if (player.maxShieldPips > 0) {
                        GameWorld.barSprite.setFrame(4);

                        int i;

                        for (i = 0; i < player.shieldPips; i++) {
                            GameWorld.barSprite.setPosition(borderLeft + 6 + (i + barOffset)
                                    * 6, borderTop + 6);
                            if (borderLeft + 6 + (i + barOffset) * 6 < borderRight
                                    - 5 - 34 - 7) {
                                GameWorld.barSprite.paint(g);
                            }
                        }

                        GameWorld.barSprite.setFrame(5);

                        for (i = player.shieldPips; i < (player.maxShieldPips); i++) {
                            GameWorld.barSprite.setPosition(borderLeft + 6 + (i + barOffset)
                                    * 6, borderTop + 6);
                            if (borderLeft + 6 + (i + barOffset) * 6 < borderRight
                                    - 5 - 34 - 7) {
                                GameWorld.barSprite.paint(g);
                            }
                        }
                    }
                    // The layout starts 16 px below borderTop and 4 px in from borderLeft, with 19
                    // px per row. lastSlot starts at 100 so the gap before slot 7 is added only
                    // when a lower slot was listed before it.
                    int rowY = borderTop + 16;
                    int colX = borderLeft + 4;
                    int lastSlot = 100;
                    if (selectingWeapon) {
                        for (int slot = 0; slot < player.slots.length; slot++) {
                            // Listed slots are those with a count above 0, plus the selected one
                            // even when empty.
                            if (player.slots[slot] > 0 || slot == player.selectedIndex) {
                                // Slots 7 and up begin after one row's gap. A row that would pass
                                // viewHeight - 17 wraps to a new column 36 px right. `rowsPerColumn`
                                // records rows per column, and the up and down keys use it to jump
                                // columns.
                                if (lastSlot < 7 && slot >= 7) {
                                    rowY += 19;
                                }
                                if (rowY > GameWorld.screenHeight
                                        - 17) {
                                    rowsPerColumn = (rowY - (borderTop + 16)) / 19;

                                    rowY = borderTop + 16;
                                    colX += 36;
                                }
                                // The selected slot gets a highlight icon, frame 14, drawn under
                                // its own icon at the same place.
                                if (slot == player.selectedIndex) {
                                    GameWorld.iconSprite.setPosition(colX, rowY);
                                    GameWorld.iconSprite.setFrame(14);
                                    GameWorld.iconSprite.paint(g);
                                }
                                // Fixed table from slot number to icon frame. Slots without a
                                // case, slot 0 or anything above 23, keep whatever frame was set
                                // last, the highlight frame when selected.
                                switch (slot) {
                                case 1:
                                    GameWorld.iconSprite.setFrame(4);
                                    break;
                                case 2:
                                    GameWorld.iconSprite.setFrame(5);
                                    break;
                                case 3:
                                    GameWorld.iconSprite.setFrame(6);
                                    break;
                                case 4:
                                    GameWorld.iconSprite.setFrame(7);
                                    
                                    break;
                                case 5:
                                    GameWorld.iconSprite.setFrame(15);
                                    break;
                                case 6:
                                    GameWorld.iconSprite.setFrame(16);
                                    break;
                                case 7:
                                    GameWorld.iconSprite.setFrame(9);
                                    break;
                                case 8:
                                    GameWorld.iconSprite.setFrame(8);
                                    break;
                                case 9:
                                    GameWorld.iconSprite.setFrame(17);
                                    break;
                                case 10:
                                    GameWorld.iconSprite.setFrame(10);
                                    break;
                                case 11:
                                    GameWorld.iconSprite.setFrame(18);
                                    break;
                                case 12:
                                    GameWorld.iconSprite.setFrame(19);
                                    break;
                                case 13:
                                    GameWorld.iconSprite.setFrame(11);
                                    break;
                                case 14:
                                    GameWorld.iconSprite.setFrame(20);
                                    break;
                                case 15:
                                    GameWorld.iconSprite.setFrame(22);
                                    break;
                                case 16:
                                    GameWorld.iconSprite.setFrame(26);
                                    break;
                                case 17:
                                    GameWorld.iconSprite.setFrame(13);
                                    break;
                                case 18:
                                    GameWorld.iconSprite.setFrame(12);
                                    break;
                                case 19:
                                    GameWorld.iconSprite.setFrame(23);
                                    break;
                                case 20:
                                    if (player.slots[slot] == 1)
                                        GameWorld.iconSprite.setFrame(28);
                                    else
                                        GameWorld.iconSprite.setFrame(29);
                                    break;
                                case 21:
                                    GameWorld.iconSprite.setFrame(27);
                                    break;
                                case 22:
                                    GameWorld.iconSprite.setFrame(27);
                                    break;
                                case 23:
                                    GameWorld.iconSprite.setFrame(27);
                                    break;
                                }
                                GameWorld.iconSprite.setPosition(colX, rowY);
                                GameWorld.iconSprite.paint(g);
                                
                                // Slot 20 shows no count; the selected slot's count uses style 1
                                // and the others style 0.
                                if (slot != 20)
                                drawNumber(player.slots[slot], g, colX + 20, rowY + 5, (slot == player.selectedIndex ? 1 : 0),
                                        false);
                                rowY += 19;
                                lastSlot = slot;
                            }
                        }
                    } else {
                                // Outside the selector only the selected slot is shown, with its
                                // count in numberStyle, followed by a poison timer row and an orb
                                // row when they apply.
                                switch (player.selectedIndex) {
                                case 1:
                                    GameWorld.iconSprite.setFrame(4);
                                    break;
                                case 2:
                                    GameWorld.iconSprite.setFrame(5);
                                    break;
                                case 3:
                                    GameWorld.iconSprite.setFrame(6);
                                    break;
                                case 4:
                                    GameWorld.iconSprite.setFrame(7);
                                    
                                    break;
                                case 5:
                                    GameWorld.iconSprite.setFrame(15);
                                    break;
                                case 6:
                                    GameWorld.iconSprite.setFrame(16);
                                    break;
                                case 7:
                                    GameWorld.iconSprite.setFrame(9);
                                    break;
                                case 8:
                                    GameWorld.iconSprite.setFrame(8);
                                    break;
                                case 9:
                                    GameWorld.iconSprite.setFrame(17);
                                    break;
                                case 10:
                                    GameWorld.iconSprite.setFrame(10);
                                    break;
                                case 11:
                                    GameWorld.iconSprite.setFrame(18);
                                    break;
                                case 12:
                                    GameWorld.iconSprite.setFrame(19);
                                    break;
                                case 13:
                                    GameWorld.iconSprite.setFrame(11);
                                    break;
                                case 14:
                                    GameWorld.iconSprite.setFrame(20);
                                    break;
                                case 15:
                                    GameWorld.iconSprite.setFrame(22);
                                    break;
                                case 16:
                                    GameWorld.iconSprite.setFrame(26);
                                    break;
                                case 17:
                                    GameWorld.iconSprite.setFrame(13);
                                    break;
                                case 18:
                                    GameWorld.iconSprite.setFrame(12);
                                    break;
                                case 19:
                                    GameWorld.iconSprite.setFrame(23);
                                    break;
                                case 20:
                                    if (player.slots[player.selectedIndex] == 1)
                                        GameWorld.iconSprite.setFrame(28);
                                    else
                                        GameWorld.iconSprite.setFrame(29);
                                    break;
                                case 21:
                                    GameWorld.iconSprite.setFrame(27);
                                    break;
                                case 22:
                                    GameWorld.iconSprite.setFrame(27);
                                    break;
                                case 23:
                                    GameWorld.iconSprite.setFrame(27);
                                    break;
                                }
                                GameWorld.iconSprite.setPosition(colX, rowY);
                                GameWorld.iconSprite.paint(g);
                                
                                if (player.selectedIndex != 20)
                                drawNumber(player.slots[player.selectedIndex], g, colX + 21, rowY + 5, numberStyle, false);
                                rowY += 19;
                                if (poisoned && poisonTicks > 0) {
                                    GameWorld.iconSprite.setFrame(12);
                                    GameWorld.iconSprite.setPosition(colX, rowY);
                                    GameWorld.iconSprite.paint(g);
                                    // Shown as poisonTicks / 25, rounded down. Example: 130 ticks
                                    // give 5.
                                    int seconds = poisonTicks / 25;
                                    drawNumber(seconds, g, colX + 21, rowY + 5, 1, false);
                                    rowY += 19;
                                }
                                if (player.hasOrb) {
                                    GameWorld.iconSprite.setFrame(13);
                                    GameWorld.iconSprite.setPosition(colX, rowY);
                                    GameWorld.iconSprite.paint(g);
                                    // Shows the timer of the first held orb of type 0 only; with
                                    // none, the icon appears without a number.
                                    for (int i = 0; i < player.orbs.size(); i++)
                                        if (((Orb) player.orbs.elementAt(i)).type == 0) {
                                            int seconds = ((Orb) player.orbs.elementAt(i)).lifeTimer / 25;
                                            drawNumber(seconds, g, colX + 21, rowY + 5, 1, false);
                                            break;
                                        }
                                    
                                }
                    }
                    // The right-hand info appears only while colX stays left of screenWidth - 80;
                    // colX moves right only when the slot list wraps into more columns.
                    if (colX < GameWorld.screenWidth - 80) {
                        int infoY = 8;
                        if (viewMode == 1 || viewMode == 2) {
                            infoY = 47;
                            g.drawImage(GameWorld.panelImage,
                                    borderRight - 5 - 34, borderTop + 5, 20);
                            // The enemy figure is the reserve total plus the kind-0 enemies now on
                            // the map.
                            drawNumber(enemyReserveTotal + enemyCount0, g, borderRight - 8, borderTop + 8, 0,
                                    true);

                            drawNumber(player.ammo, g, borderRight - 8, borderTop + 19, 0, true);
                            drawNumber(player.reserve, g, borderRight - 8, borderTop + 30, 1, true);
                        }
                        if (viewMode == 1 || viewMode == 2 || viewMode == 3) {
                            // With timeLeft above -1 the countdown is shown with coins one row
                            // lower. Example: timeLeft 125 puts 5 ending at borderRight - 5, a
                            // leading 0 at borderRight - 21, frame 20 at borderRight - 29, and 2
                            // ending at borderRight - 29.
                            if (numberedLevel) {
                                if (GameWorld.timeLeft > -1) {
                                    drawNumber(player.coins, g, borderRight - 5, borderTop
                                            + infoY + 12, numberStyle, true);
                                    drawNumber(GameWorld.timeLeft % 60, g, borderRight - 5, borderTop + infoY, 0,
                                            true);
                                    if (GameWorld.timeLeft % 60 < 10) {
                                        GameWorld.numberFont.setFrame(0);
                                        GameWorld.numberFont.setPosition(borderRight - 5 - 16,
                                                borderTop + infoY);
                                        GameWorld.numberFont.paint(g);
                                    }
                                    GameWorld.numberFont.setFrame(20);
                                    GameWorld.numberFont.setPosition(borderRight - 5
                                            - 24, borderTop + infoY);
                                    GameWorld.numberFont.paint(g);
                                    drawNumber(GameWorld.timeLeft / 60, g, borderRight - 5 - 24, borderTop
                                            + infoY, 0, true);
                                } else {
                                    // Without a timer the coins move up into the time row.
                                    drawNumber(player.coins, g, borderRight - 5, borderTop
                                            + infoY, numberStyle, true);
                                }
                            } else {
                                // Maps not loaded by number show elapsedSeconds in the same
                                // minutes and seconds layout, with the coins one row below in
                                // style 0.
                                drawNumber(player.coins, g, borderRight - 5, borderTop
                                        + infoY + 12, 0, true);
                                drawNumber(elapsedSeconds % 60, g, borderRight - 5, borderTop + infoY, 0, true);
                                if (elapsedSeconds % 60 < 10) {
                                    GameWorld.numberFont.setFrame(0);
                                    GameWorld.numberFont.setPosition(borderRight - 5 - 16,
                                            borderTop + infoY);
                                    GameWorld.numberFont.paint(g);
                                }
                                GameWorld.numberFont.setFrame(20);
                                GameWorld.numberFont.setPosition(borderRight - 5 - 24,
                                        borderTop + infoY);
                                GameWorld.numberFont.paint(g);
                                drawNumber(elapsedSeconds / 60, g, borderRight - 5 - 24, borderTop
                                        + infoY, 0, true);
                            }
                        }
                    }
                }

                // The target's health is read each frame from whichever of the three types it is;
                // for a Soldier the shield values stay 0.
                if (healthBarTarget != null) {
                    int current = 0;
                    int maximum = 0;
                    int pipsCurrent = 0;
                    int pipsMaximum = 0;
                    if (healthBarTarget instanceof Unit) {
                        current = ((Unit) healthBarTarget).health;
                        maximum = ((Unit) healthBarTarget).maxHealth;
                        pipsCurrent = ((Unit) healthBarTarget).shieldPips;
                        pipsMaximum = ((Unit) healthBarTarget).maxShieldPips;
                    } else if (healthBarTarget instanceof Soldier) {
                        // Soldier health is halved, with a nonzero remainder of 1 raised back to 1
                        // so a living soldier never shows an empty bar. Example: health 7 of 10
                        // shows 3 of 5; health 1 shows 1 instead of 0.
                        current = ((Soldier) healthBarTarget).health / 2;
                        if (current == 0
                                && ((Soldier) healthBarTarget).health > 0) {
                            current = 1;
                        }
                        maximum = ((Soldier) healthBarTarget).maxHealth / 2;
                    } else if (healthBarTarget instanceof Barricade) {
                        current = ((Barricade) healthBarTarget).health;

                        maximum = ((Barricade) healthBarTarget).maxHealth;
                    }
                    // Nothing is drawn once the target's health is 0 or below.
                    if (current > 0) {
                        int offset = 0;
                        // Rule as for the player's bar: drawn one row lower, with shield pips
                        // after the health pips.
                        if (borderLeft + 6 + maximum * 6 < borderRight
                                - 5 - 34 - 7 || pipsCurrent == 0) {
                            offset = maximum;
                            GameWorld.barSprite.setFrame(2);

                            for (int i = 0; i < current; i++) {
                                GameWorld.barSprite.setPosition(borderLeft + 6 + i * 6
                                        , borderTop + 11);
                                if (borderLeft + 6 + i * 6 < borderRight
                                        - 5 - 34 - 7) {
                                    GameWorld.barSprite.paint(g);
                                }
                            }
                            GameWorld.barSprite.setFrame(3);

                            for (int i = current; i < maximum; i++) {
                                GameWorld.barSprite.setPosition(borderLeft + 6 + i * 6
                                        , borderTop + 11);
                                if (borderLeft + 6 + i * 6 < borderRight
                                        - 5 - 34 - 7) {
                                    GameWorld.barSprite.paint(g);
                                }
                            }
                        }

                        if (pipsMaximum > 0) {
                            GameWorld.barSprite.setFrame(4);

                            int i;

                            for (i = 0; i < pipsCurrent; i++) {
                                GameWorld.barSprite.setPosition(borderLeft + 6
                                        + (i + offset) * 6, borderTop + 11);
                                if (borderLeft + 6 + (i + offset) * 6 < borderRight
                                        - 5 - 34 - 7) {
                                    GameWorld.barSprite.paint(g);
                                }
                            }

                            GameWorld.barSprite.setFrame(5);

                            for (i = pipsCurrent; i < pipsMaximum; i++) {
                                GameWorld.barSprite.setPosition(borderLeft + 6
                                        + (i + offset) * 6, borderTop + 11);
                                if (borderLeft + 6 + (i + offset) * 6 < borderRight
                                        - 5 - 34 - 7) {
                                    GameWorld.barSprite.paint(g);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Toggled by a code on key release; shows fps, frameDelay, frameSkip and
        // GameWorld.memorySize in the bottom-left corner.
        if (showFps) {

            GameWorld.drawText("FPS: " + String.valueOf(fps), g, GameWorld.screenWidth, 5,
                    GameWorld.screenHeight - 36, 0, false,
                    false);
            GameWorld.drawText("Delay: "
                    + String.valueOf(frameDelay), g, GameWorld.screenWidth, 5,
                    GameWorld.screenHeight - 24, 0, false,
                    false);
            GameWorld.drawText("SkipFr: "
                    + String.valueOf(frameSkip), g, GameWorld.screenWidth, 5,
                    GameWorld.screenHeight - 12, 0, false,
                    false);
            GameWorld.drawText("Mem: "
                    + String.valueOf(GameWorld.memorySize()) + "k", g, GameWorld.screenWidth,
                    5, GameWorld.screenHeight - 48, 0, false,
                    false);
        }

        if (missionWon) {
            if (wonByTimeout) {
                // A tiled overlay sprite is laid every 123 x 10 px: over the whole screen for
                // a win by timeout and after a loss, otherwise only along the bottom 22 px.
                for (int j = 0; j < GameWorld.menuScreen.getWidth(); j += 123) {
                    for (int j1 = 0; j1 < GameWorld.menuScreen.getHeight(); j1 += 10) {
                        GameWorld.tileSprite.setFrame(2);

                        GameWorld.tileSprite.setPosition(j, j1);
                        GameWorld.tileSprite.paint(g);
                    }

                }

            } else {
                for (int j = 0; j < GameWorld.menuScreen.getWidth(); j += 123) {
                    for (int j1 = GameWorld.menuScreen.getHeight() - 22; j1 < GameWorld.menuScreen
                            .getHeight(); j1 += 10) {
                        GameWorld.tileSprite.setFrame(1);
                        GameWorld.tileSprite.setPosition(j, j1);
                        GameWorld.tileSprite.paint(g);
                    }

                }
            }
            // Icon frame 2 in the bottom-right corner marks the key that goes on after a win.
            GameWorld.iconSprite.setFrame(2);

            GameWorld.iconSprite.setPosition(GameWorld.menuScreen.getWidth() - 21,
                    GameWorld.menuScreen.getHeight() - 20);
            GameWorld.iconSprite.paint(g);
        }

        if (missionLost) {
            // A loss covers the whole screen with tile frame 2, shows the game over text and the
            // same bottom-right icon; the retry hint and the bottom-left icon, frame 3, appear
            // only on numbered levels.
            for (int j = 0; j < GameWorld.menuScreen.getWidth(); j += 123) {
                for (int j1 = 0; j1 < GameWorld.menuScreen.getHeight(); j1 += 10) {
                    GameWorld.tileSprite.setFrame(2);

                    GameWorld.tileSprite.setPosition(j, j1);
                    GameWorld.tileSprite.paint(g);
                }

            }
            GameWorld.drawText(GameWorld.textGameOver, g, GameWorld.menuScreen.getWidth(),
                    GameWorld.menuScreen.getWidth() / 2, GameWorld.menuScreen.getHeight() / 2 - 10, 1, false, true);
            if (numberedLevel) {
                GameWorld.drawText(GameWorld.textRetryHint, g, GameWorld.menuScreen.getWidth(),
                        GameWorld.menuScreen.getWidth() / 2, GameWorld.menuScreen.getHeight() / 2 + 5, 1, false, true);
            }
            GameWorld.iconSprite.setFrame(2);

            GameWorld.iconSprite.setPosition(GameWorld.menuScreen.getWidth() - 21,
                    GameWorld.menuScreen.getHeight() - 20);
            GameWorld.iconSprite.paint(g);
            
            if (numberedLevel) {
                GameWorld.iconSprite.setFrame(3);

                GameWorld.iconSprite.setPosition(4,
                        GameWorld.menuScreen.getHeight() - 20);
                GameWorld.iconSprite.paint(g);
            }
            
        }

        if (messageTicks > 0) {
            // The message is wrapped to 140 px, or to screen width minus 10 on screens 140 px wide
            // or less, and centred just below the middle.
            GameWorld.drawText(messageText, g, GameWorld.menuScreen.getWidth() > 140 ? 140 : GameWorld.menuScreen.getWidth() - 10,
                    GameWorld.menuScreen.getWidth() / 2, GameWorld.menuScreen.getHeight() / 2 + 7, 0, true, true);
        }
    }

    /**
     * Maps each key action to a flag or an immediate action, testing each action against its
     * primary and secondary binding in a fixed order; the first match handles the key and returns
     * or skips the rest.
     */
    protected final void keyPressed(int action) {
        pendingReturn = false;
        if (pendingReturn) {
            GameWorld.warningText = " ";
        }
        // 48 to 57 are the character codes of '0' to '9'; any other key does nothing while a code
        // is being typed.
        if (enteringCode) {
            switch (action) {
                case 48:
                    cheatInput += "0";
                    break;

                case 49:
                    cheatInput += "1";
                    break;

                case 50:
                    cheatInput += "2";
                    break;

                case 51:
                    cheatInput += "3";
                    break;

                case 52:
                    cheatInput += "4";
                    break;

                case 53:
                    cheatInput += "5";
                    break;

                case 54:
                    cheatInput += "6";
                    break;

                case 55:
                    cheatInput += "7";
                    break;

                case 56:
                    cheatInput += "8";
                    break;

                case 57:
                    cheatInput += "9";
                    break;
            }
            return;
        }
        // Fire closes the selector and commits the highlighted slot; otherwise a steered
        // Projectile is activated, slots 7 and up are used as items, and lower slots set
        // pendingAttack for run.
        if (action == GameWorld.primaryFire || action == GameWorld.secondaryFire) {
            if (selectingWeapon) {
                selectingWeapon = false;
                player.selectWeapon(player
                        .selectedIndex);
            } else if (controlled instanceof Projectile) {
                ((Projectile) controlled).activate(false);
            } else if (player.selectedIndex >=
                    7) {
                player.useItem(player
                        .selectedIndex);
            } else {
                pendingAttack = true;
            }
            return;
        }
        if (action == GameWorld.primaryUp || action == GameWorld.secondaryUp) {
            pendingUp = true;
            // Turn requests queue into `queuedTurns`, limited to -2..2.
            if (!selectingWeapon && (queuedTurns > -2)) {
                queuedTurns--;
            } else if (selectingWeapon) {
                // Jumps one column back by calling cycleWeapon(false, false) rowsPerColumn times,
                // then steps forward once when the result is slot 5 or lower.
                for (int i = 0; i < rowsPerColumn; i++) {
                    player.cycleWeapon(false, false);
                }
                if ((player.selectedIndex <= 5)) {
                    player.cycleWeapon(true, false);
                }
            }
            return;
        }
        if (action == GameWorld.primaryLeft || action == GameWorld.secondaryLeft) {
            // Outside the selector left only sets pendingLeft for run; inside it, it steps the
            // selection back by one.
            pendingLeft = true;
            if (selectingWeapon) {
                player.cycleWeapon(false, true);
            }
            return;
        }
        if (action == GameWorld.primaryDown || action == GameWorld.secondaryDown) {
            pendingDown = true;
            // Outside the selector down queues a turn the other way from up, capped at 2.
            if (!selectingWeapon && queuedTurns < 2) {
                queuedTurns++;
            } else if (selectingWeapon) {
                // Jumps one column forward, with one fewer call when the selection is at slot 6 or
                // below, where paint adds a blank row before slot 7.
                for (int i = (player.selectedIndex <= 6 ? 1
                        : 0); i < rowsPerColumn; i++) {
                    player.cycleWeapon(true, false);
                }
            }
            return;
        }
        if (action == GameWorld.primaryRight || action == GameWorld.secondaryRight) {
            pendingRight = true;
            if (selectingWeapon) {
                player.cycleWeapon(true, true);
            }
            return;
        }
        if (action == GameWorld.primaryAction || action == GameWorld.secondaryAction) {
            pendingAction = true;
            return;
        }
        // Key 7 activates a steered Projectile; otherwise it opens the selector and remembers the
        // current slot, or, when already open, steps forward. Key 8 does the same but steps back.
        if (action == GameWorld.primaryKey7 || action == GameWorld.secondaryKey7) {
            if (controlled instanceof Projectile) {
                ((Projectile) controlled).activate(true);
            } else if (!selectingWeapon) {
                selectingWeapon = true;
                slotBeforeSelection = player.selectedIndex;
            } else {
                player.cycleWeapon(true, true);
            }
        } else if (action == GameWorld.primaryKey8 || action == GameWorld.secondaryKey8) {
            if (controlled instanceof Projectile) {
                ((Projectile) controlled).activate(true);
            } else if (!selectingWeapon) {
                selectingWeapon = true;
                slotBeforeSelection = player.selectedIndex;
            } else {
                player.cycleWeapon(false, true);
            }
        } else if (action == GameWorld.primaryBack || action == GameWorld.secondaryBack) {
            // Back closes the selector, restoring the remembered slot unless it was 0; after a
            // loss it sets pendingBack; with a steered Projectile it activates it; otherwise it
            // leaves the level.
            if (selectingWeapon) {
                if (slotBeforeSelection != 0) {
                    player.selectedIndex = slotBeforeSelection;
                }
                selectingWeapon = false;
            } else if (missionLost) {
                pendingBack = true;
            } else if (controlled instanceof Projectile) {
                ((Projectile) controlled).activate(true);
            } else {
                // onHomeBase is true when the player stands on the cell of element 0 of
                // GameWorld.traps, which must exist.
                int i = ((Trap) GameWorld.traps
                        .elementAt(0)).posX / 20;
                int j = ((Trap) GameWorld.traps
                        .elementAt(0)).posY / 20;
                exitLevel(player.posX / 20 == i
                        && player.posY / 20 == j,
                        true);
            }
        } else if (action == GameWorld.primaryKey9 || action == GameWorld.secondaryKey9) {
            // After a loss key 9 asks run for a retry and hides the map; after a win with the map
            // hidden it asks run to go on; otherwise it toggles the map, but only with slot 20
            // above 0.
            if (missionLost) {
                pendingReturn = true;
                mapShown = false;
            } else if (missionWon && !mapShown) {
                pendingReturn = true;
            } else
                if (player.slots[20] > 0) {
                        mapShown = !mapShown;
                }
        } else if (action == GameWorld.primaryKey10 || action == GameWorld.secondaryKey10) {
            // Starts code entry. The code is applied on release of the same E key variant that
            // started it, and cancels a pending return.
            pendingReturn = false;
            enteringCode = true;
            cheatInput = "";
            codeFromPrimaryKey = (action == GameWorld.primaryKey10);
            codeFromSecondaryKey = (action == GameWorld.secondaryKey10);
        } else if (action == GameWorld.primaryKey11 || action == GameWorld.secondaryKey11) {
            // Example: mode 4 plus one reaches 5 and wraps to 0.
            if (++GameScreenImpl.viewMode == 5)
            {
                GameScreenImpl.viewMode = 0;
            }
        } else if (action == GameWorld.primaryKey12 || action == GameWorld.secondaryKey12) {
            // On the cell of the first trap, key 12 saves the player and opens the shop at once;
            // anywhere else it uses item 16 when the player holds one.
            int homeX = ((Trap) GameWorld.traps.elementAt(0)).posX / 20;
            int homeY = ((Trap) GameWorld.traps
                    .elementAt(0)).posY / 20;
            if (player.posX / 20 == homeX
                    && player.posY / 20 == homeY) {
                // Slots and boxes are stored by reference. quit, the dropped thread and cleanup
                // match exitLevel, but the shop opens here in place of the menu.
                GameWorld.savedHealth = GameWorld.gameScreen.player.health;
                GameWorld.savedAmmo = GameWorld.gameScreen.player.ammo;
                GameWorld.savedReserve = GameWorld.gameScreen.player.reserve;
                GameWorld.savedReserveCap = GameWorld.gameScreen.player.reserveCap;
                GameWorld.savedGems = GameWorld.gameScreen.player.gems;
                GameWorld.savedMoney = GameWorld.gameScreen.player.coins;
                GameWorld.savedSlots = GameWorld.gameScreen.player.slots;
                GameWorld.savedBoxes = GameWorld.gameScreen.player.boxes;
                GameWorld.savedArmor = GameWorld.gameScreen.player.armor;
                GameWorld.savedPower = GameWorld.gameScreen.player.power;
                GameWorld.savedShield = GameWorld.gameScreen.player.shield;
                GameWorld.savedMaxShieldPips = GameWorld.gameScreen.player.maxShieldPips;
                GameWorld.savedSelected = GameWorld.gameScreen.player.selectedIndex;
                GameWorld.savedReserved = GameWorld.gameScreen.player.reserved;
                GameWorld.savedExtra = GameWorld.gameScreen.player.extra;
                GameWorld.savedLevel1 = player.level1;
                GameWorld.savedLevel2 = player.level2;
                GameWorld.savedLevel3 = player.level3;
                quit = true;
                gameThread = null;
                GameWorld.cleanup();
                GameWorld.shop.open(
                        GameWorld.gameScreen.levelNumber, true,
                        false, false);
            } else if (player.slots[16] > 0) {
                player.useItem(16);
            }
        } else if (action == -11) {
            // Handled like back, except that a steered Projectile is not activated.
            if (selectingWeapon) {
                if (slotBeforeSelection != 0) {
                    player.selectedIndex = slotBeforeSelection;
                }
                selectingWeapon = false;
            } else if (missionLost) {
                pendingBack = true;
            } else {
                int i = ((Trap) GameWorld.traps
                        .elementAt(0)).posX / 20;
                int j = ((Trap) GameWorld.traps
                        .elementAt(0)).posY / 20;
                exitLevel(player.posX / 20 == i
                        && player.posY / 20 == j,
                        true);
            }
        }
    }

    /**
     * On every release, first grows warningText, then clears the held-key flag that matches, then
     * applies a finished code, and last grows warningText again regardless of the key.
     */
    protected final void keyReleased(int action) {
        // Growth here needs level 7 or higher, hintsEnabled and no GameWorld.suppressWarning, plus
        // a randomInt(0, 5) draw of 0.
        if (levelNumber >= 7 && hintsEnabled && !GameWorld.suppressWarning) {
            if (GameWorld.randomInt(0, 5) == 0) {
                switch (GameWorld.warningText.length()) {
                    case 0:
                        GameWorld.warningText += "I";
                        break;

                    case 3:
                        GameWorld.warningText += "e";
                        break;

                    case 6:
                        GameWorld.warningText += "l";
                        break;

                    case 7:
                        GameWorld.warningText += " ";
                        break;

                    case 8:
                        GameWorld.warningText += "r";
                        break;

                    case 9:
                        GameWorld.warningText += "e";
                        break;

                    case 13:
                        GameWorld.warningText += "t";
                        break;

                    case 15:
                        GameWorld.warningText += "a";
                        break;

                    case 16:
                        GameWorld.warningText += "t";
                        break;

                    case 17:
                        GameWorld.warningText += "i";
                        break;

                    case 22:
                        GameWorld.warningText += "e";
                        break;

                    case 23:
                        GameWorld.warningText += "y";
                        break;

                    case 24:
                        GameWorld.warningText += ".";
                        break;
                }
            }
        }
        // Clears the flag that run reads as held; pendingBack and pendingReturn are not touched
        // here.
        if (action == GameWorld.primaryUp || action == GameWorld.secondaryUp) {
            pendingUp = false;
        } else if (action == GameWorld.primaryLeft
                || action == GameWorld.secondaryLeft) {
            pendingLeft = false;
        } else if (action == GameWorld.primaryDown
                || action == GameWorld.secondaryDown) {
            pendingDown = false;
        } else if (action == GameWorld.primaryRight
                || action == GameWorld.secondaryRight) {
            pendingRight = false;
        } else if (action == GameWorld.primaryFire || action == GameWorld.secondaryFire) {
            pendingAttack = false;
        } else if (action == GameWorld.primaryAction
                || action == GameWorld.secondaryAction) {
            pendingAction = false;
        } else if ((action == GameWorld.primaryKey10 && codeFromPrimaryKey)
                || (action == GameWorld.secondaryKey10 && codeFromSecondaryKey)) {
            // Both origin flags are cleared first, so a second release cannot apply the code
            // again.
            codeFromPrimaryKey = false;
            codeFromSecondaryKey = false;
            if (enteringCode) {
                enteringCode = false;
                // Codes match by prefix, so extra digits after a prefix are ignored, and they are
                // tried in this order with the first match winning; unmatched input does nothing,
                // and cheatInput is emptied either way. Messages set here show for 40 updated
                // frames.
                if (cheatInput.startsWith("5065290")) {
                    player.coins += 1000;
                    player.reserve += 30;
                    messageText = "Вы получили 1000 монет.";
                    messageTicks = 40;
                } else if (cheatInput.startsWith("3246802")) {
                    // Only sets the flag: the mission check is then skipped because missionWon is
                    // already true, so no victory tune, text or saveStats follows, and run waits
                    // for the return key as after a normal win.
                    missionWon = true;
                    messageText = "Миссия окончена.";
                    messageTicks = 40;
                } else if (cheatInput.startsWith("3474053")) {
                    // Every slot count becomes 99, including slot 20, which then exceeds 1 and
                    // unlocks the extra minimap layers.
                    for (int i = 0; i < player.slots.length; i++) {
                        player.slots[i] = 99;
                    }
                    messageText = "Вы получили всё оружие.";
                    messageTicks = 40;
                } else if (cheatInput.startsWith("2224321") && cheatInput.length() > 7) {
                    // The digits after the 7-character prefix give the target level, minus one and
                    // capped at 40. Without them the code matches nothing.
                    levelNumber =
                            Integer.parseInt(cheatInput.substring(7)) - 1;
                    // Example: digits 15 after the prefix give levelNumber 14; digits 99 give 98,
                    // capped to 40. The state is then saved by reference and the shop opens for
                    // that level.
                    if (levelNumber > 40) {
                        levelNumber = 40;
                    }
                    GameWorld.savedHealth = (player.health);
                    GameWorld.savedAmmo = (player.ammo);
                    GameWorld.savedReserve = (player.reserve);
                    GameWorld.savedReserveCap = (player.reserveCap);
                    GameWorld.savedGems = (player.gems);
                    GameWorld.savedMoney = player.coins;
                    GameWorld.savedSlots = (player.slots);
                    GameWorld.savedBoxes = GameWorld.gameScreen.player.boxes;
                    GameWorld.savedArmor = (player.armor);
                    GameWorld.savedPower = (player.power);
                    GameWorld.savedShield = (player.shield);
                    GameWorld.savedMaxShieldPips = (player.maxShieldPips);
                    GameWorld.savedSelected = (player.selectedIndex);
                    GameWorld.savedReserved = (player.reserved);
                    GameWorld.savedExtra = (player.extra);
                    GameWorld.savedLevel1 = (player.level1);
                    GameWorld.savedLevel2 = (player.level2);
                    GameWorld.savedLevel3 = (player.level3);
                    quit = true;
                    GameWorld.shop.open(
                            levelNumber,
                            false,
                            false, false);
                } else if (cheatInput.startsWith("79")) {
                    // Any input starting with the last prefix toggles the FPS overlay.
                    showFps = !showFps;
                }
                cheatInput = "";
            }
        }
        // Lengths with a case here grow on any key release, with no random draw and no level
        // check.
        if (hintsEnabled) {
            switch (GameWorld.warningText.length()) {
                case 25:
                    GameWorld.warningText += " ";
                    break;
                case 26:
                    GameWorld.warningText += "~";
                    break;

                case 30:
                    GameWorld.warningText += " ";
                    break;

                case 31:
                    GameWorld.warningText += ":";
                    break;

                case 32:
                    GameWorld.warningText += "-";
                    break;
            }
        }
    }

    /**
     * True when column i is in 0..mapWidth - 1 and row j is in 0..mapHeight - 1.
     */
    public static boolean inBounds(int i, int j) {
        if (i < 0 || j < 0 || i >= GameWorld.mapWidth
                || j >= GameWorld.mapHeight) {
            return false;
        }
        return true;
    }

    /**
     * Mean of the 15 samples once they exist, otherwise the latest one-second fps. Example: fpsSum
     * 390 over 15 samples gives 26; the integer division drops any fraction.
     */
    public final long averageFps() {
        if (fpsSamples >= 15) {
            return (long) (fpsSum / fpsSamples);
        }
        return fps;
    }

    /**
     * Mean frameDelay over the 15 samples once they exist, otherwise the current delay. Example:
     * delaySum 450 over 15 gives 30.
     */
    public final long averageDelay() {
        if (fpsSamples >= 15) {
            return (long) (delaySum / fpsSamples);
        }
        return frameDelay;
    }
}
