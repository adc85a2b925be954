import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreenImpl implements Runnable {

    private boolean loading = false;
    private Cloud cloudSprite = null;
    private CloudManager cloudManager = null;
    
    public boolean hasSelection = false;
    public boolean quit = false;
    private boolean loadFailed = false;
    private boolean selectingTarget = false;
    public boolean showHud = false;
    private int moveCount = 0;

    public int cameraX = 0;
    public int cameraY = 0;
    
    private long frameStartTime = 0L;
    private long frameEndTime = 0L;
    private long frameElapsed = 0L;
    private long lastFpsTime = 0L;
    private long frameCounterSinceFps = 0L;
    private long fps = 0L;
    
    private int delaySum = 0;
    private int fpsSum = 0;
    private int fpsSamples = 0;
    
    private int targetFps = 28;
    private int lowFpsThreshold = 25;
    private int highFpsThreshold = 18;
    /**
     * Integer division gives 1000 / 28 = 35 ms per frame. This is both the starting delay and the
     * ceiling the adaptive delay climbs back to.
     */
    private int frameDelayTarget = 1000 / targetFps;
    private int frameDelay = frameDelayTarget;
    private byte frameSkip = 0;
    
    private String cheatInput = "";
    private boolean enteringCode = false;
    private boolean cheatOptionA = false;
    private boolean cheatOptionB = false;
    
    public int borderLeft = 0;
    public int borderRight = 0;
    public int borderTop = 0;
    public int borderBottom = 0;
    
    private int elapsedSeconds = 0;
    private long startTime = 0L;
    
    public int shakeFrames = 0;
    public int shakeAmount = 0;
    public char minCountA = 4;
    public int minCountB = 20;
    public char stateB = 0;
    public char countA0 = 0;
    public char countA1 = 0;
    public char countA2 = 0;
    public char countA3 = 0;
    public char threshold1 = 4;
    public int countD = 20;
    public char stateH = 0;
    public char countC0 = 0;
    private char countC1 = 0;
    private char countC2 = 0;
    private char countC3 = 0;
    public char stateJ = 0;
    public char stateK = 0;
    
    public static long frameCounter = 0L;
    public static long totalTicks = 0L;
    
    public boolean timedEventActive = false;
    public long timedEventTime = 0L;
    
    public int spawnX;
    public int spawnY;
    public int levelNumber;
    private boolean loadedFromSave;
    
    private static int viewMode = 1;
    public boolean poisoned = false;
    public boolean paused = false;
    private boolean fastForward = false;
    public boolean soundOn = false;
    public boolean musicOn = false;
    
    public int poisonTicks = 0;
    public int messageTicks = 0;
    public String messageText = "";
    
    private boolean pendingReturn = false;
    private boolean pendingBack = false;
    private boolean pendingAttack = false;
    private boolean pendingUp = false;
    private boolean pendingDown = false;
    private boolean pendingLeft = false;
    private boolean pendingRight = false;
    private boolean pendingFire = false;
    
    private boolean missionWon = false;
    private boolean missionLost = false;
    
    public boolean cursorMode = false;
    private int boardWidthPx = 0;
    private int boardHeightPx = 0;
    private int cellSize = 0;
    private int boardOriginX = 0;
    private int boardOriginY = 0;
    
    public Thread tm = null;
    public Actor currentScreen = null;
    private boolean showFps = false;
    
    public Unit player;
    public Unit opponent;
    public boolean restoring = false;
    public GameObject overlay = null;
    public Hud hud = null;
    
    private int selectedSlot = 0;
    private int scrollOffset = 0;
    private boolean hintsEnabled = false;
    private boolean cheatsDisabled = false;
    
    /**
     * The argument is ignored; the flag is always cleared.
     */
    public final void clearCheatsDisabled(boolean flag) {
        cheatsDisabled = false;
    }

    /**
     * The argument is ignored; the flag is always cleared.
     */
    public final void clearHintsEnabled(boolean flag) {
        hintsEnabled = false;
    }

    public final void clearFlags() {
        cheatsDisabled = false;
        hintsEnabled = false;
    }

    /**
     * Draws random tiles until one is free: no ground cell, no water, no unit (pixel / 20 gives
     * the tile), and no soldier or obstacle slot covering it. The loop has no other exit.
     */
    public final void findSpawnPoint() {
        spawnX = Game.randomInt(0, Game.mapWidth);
        spawnY = Game.randomInt(0, Game.mapHeight);
        boolean carry = true;
        while (carry) {
            int ok = 1;
            if (Game.groundMap.getCell(spawnX, spawnY) != 0) {
                ok = -1;
            } else {
                for (int i = 0; i < Game.units.size(); i++) {
                    Unit unit = (Unit) Game.units.elementAt(i);
                    if (unit.x / 20 == spawnX && unit.y / 20 == spawnY) {
                        ok = 0;
                        break;
                    }
                }
                if (ok == 1) {
                    for (int i = 0; i < 40; i++) {
                        if (Game.soldierSlots[i] != null && Game.soldierSlots[i].occupies(spawnX, spawnY)) {
                            ok = 0;
                            break;
                        }
                    }
                }
                if (ok == 1) {
                    for (int i = 0; i < 20; i++) {
                        if (Game.obstacleSlots[i] != null && Game.obstacleSlots[i].occupies(spawnX, spawnY)) {
                            ok = 0;
                            break;
                        }
                    }
                }
            }
            if (ok == 1 && Game.waterMap.getCell(spawnX, spawnY) == 0) {
                carry = false;
            } else {
                spawnX = Game.randomInt(0, Game.mapWidth);
                spawnY = Game.randomInt(0, Game.mapHeight);
            }
        }
    }
    
    
    /**
     * Tile coordinates outside the map are ignored. The terrain ranges 1-6, 19-23, 40-47 and 50-55
     * become a random pick from 53 upward; 34-39 from 50 upward; 56-60 from 80 upward. Any other
     * cell is left unchanged.
     */
    public static void damageTile(int tileX, int tileY) {
        int cell;

        if (tileX >= Game.mapWidth || tileY >= Game.mapHeight || tileX < 0
                || tileY < 0) {
            return;
        }

        cell = Game.terrainMap.getCell(tileX, tileY);

        if ((cell >= 1 && cell <= 6) || (cell >= 19 && cell <= 23)
                || (cell >= 40 && cell <= 47) || (cell >= 50 && cell <= 55)) {
            int replacement = Game.randomInt(53, 56);
            Game.terrainMap.setCell(tileX, tileY, replacement);
            return;
        }

        if (cell >= 34 && cell <= 39) {
            int replacement = Game.randomInt(50, 53);
            Game.terrainMap.setCell(tileX, tileY, replacement);
            return;
        }

        if (cell >= 56 && cell <= 60) {
            cell = Game.randomInt(80, 83);
            Game.terrainMap.setCell(tileX, tileY, cell);
            return;
        }
    }

    public GameScreenImpl() {
        Game.initWorld();
    }

    /**
     * `flag` is forwarded to `showMenu`, and the menu opens only when `flag2` is true. The thread
     * reference is dropped and the loop stops at its next check of `quit`.
     */
    public final void exitLevel(boolean flag, boolean flag2) {
        quit = true;
        tm = null;
        Game.cleanup();
        if (flag2) {
            Game.canvas.showMenu(true, false, flag);
        }
    }

    /**
     * Drops the canvas loop thread and screen cache, then starts the level music. `frameSkip` is
     * reset only when frame skipping is turned off.
     */
    public final void initLevel() {
        if (!Game.frameSkipEnabled) {
            frameSkip = 0;
        }
        if (Game.canvas != null) {
            Game.canvas.loopThread = null;
        }
        if (Game.screen != null) {
            Game.screen.cachedData = null;
        }
        new SoundPlayer(2, 0L, Game.levelMusic(levelNumber));
        System.gc();
        overlay = null;
        Log.print("INIT [успешно]");
    }

    /**
     * Resets the frame counters before starting the thread, because `run` uses them for all
     * periodic ticks. `quit` is cleared first, so the test right after it never fires.
     */
    public final void startLoop() {
        quit = false;
        fastForward = false;
        if (quit) {
            Game.warningText = " ";
        }
        startTime = Game.now();
        frameCounter = 0L;
        totalTicks = 0L;
        tm = new Thread(this);

        GameScreenImpl game = this;

        game.tm.start();
    }

    /**
     * `isNewGame` selects loading level data by number; otherwise a map is generated from the
     * stored start position. With `restoreGame`, both `initLevel` and the loop start are skipped.
     */
    public final void startLevel(boolean restoreGame, boolean startSection2, boolean startSection3, boolean isNewGame, int level) {
        loading = false;
        int temp = Game.readSetting("temp", 2, 0);
        Game.maxLevel = Game.readSetting("options", 13, 0);
        if (level > Game.maxLevel) {
            Game.maxLevel = level;
            Game.writeSetting("options", 13, Game.maxLevel);
        }
        hintsEnabled = true;
        if (temp != 0) {
            if (Game.keyCheckMode == 3) {
                // Derive a check value from deviceId and compare it with the stored key
                long l1 = Integer.parseInt(String.valueOf(Game.deviceId).substring(0, 1));
                long l2 = Integer.parseInt(String.valueOf(Game.deviceId).substring(1, 2));
                long l3 = Integer.parseInt(String.valueOf(Game.deviceId).substring(2, 3));
                long l4 = Integer.parseInt(String.valueOf(Game.deviceId).substring(3, 4));
                long l5 = Integer.parseInt(String.valueOf(Game.deviceId).substring(4, 5));
                long l6 = Integer.parseInt(String.valueOf(Game.deviceId).substring(5, 6));
                long l7 = Integer.parseInt(String.valueOf(Game.deviceId).substring(6, 7));
                // Adds the seven digits, multiplies by 321, adds 213 and keeps the low 8 bits. So
                // `l1` is in 0..255 and is XORed into the three low bytes below.
                l1 = (l1 + l2 + l3 + l4 + l5 + l6 + l7) * 321L + 213L
                        & 0xFF;
                long l8 = Game.deviceId ^ 0x1C91BF;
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
        } else if (level >= 6) {
            cheatsDisabled = true;
        }
        Game.gameState = 2;
        pendingReturn = false;
        enteringCode = false;
        if (!restoreGame) {
            initLevel();
        }
        loadedFromSave = isNewGame;
        if (isNewGame) {
            levelNumber = level;
        } else {
            levelNumber = -1;
        }
        // A level number of zero or below clears the saved boxes.
        if (level <= 0) {
            for (int i = 0; i < Game.savedBoxes.length; i++) {
                Game.savedBoxes[i] = 0;
            }
        }
        hasSelection = false;
        stateH = 0;
        stateB = 0;
        stateJ = 0;
        stateK = 0;
        if (!isNewGame) {
            Game.setStartPos(Game.startX, Game.startY);
            Game.generateMap(startSection2, true);
        } else {
            try {
                Game.loadLevel(level, false);
                if (!cheatsDisabled) {
                    Game.loadLevelData(level, true);
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
        Game.prepareLevel(restoreGame, startSection3);
        if (player != null) {
            // Centres the level on the player's tile and grows it three times around that point.
            Level.setOrigin((player.x / 20),
                    (player.y / 20));
            Level.expand(Level.originX, Level.originY);
            Level.expand(Level.originX, Level.originY);
            Level.expand(Level.originX, Level.originY);
        }
        missionWon = false;
        missionLost = false;
        messageTicks = 0;
        if (!isNewGame) {
            Game.gameScreen.player.prepare(true);
        }
        // Worked example: view 240 x 200 with a 30 x 30 map gives cell (240 - 24) / 30 = 7. The
        // board is then 210 high, more than 190, so the cell becomes (200 - 20) / 30 = 6 and the
        // board is 180 x 180.
        cellSize = (Game.viewWidth - Game.viewWidth / 10) / Game.mapWidth;
        boardHeightPx = cellSize * Game.mapHeight;
        if (boardHeightPx > Game.viewHeight - 10) {
            cellSize = (Game.viewHeight - Game.viewHeight / 10) / Game.mapHeight;
        }
        boardWidthPx = cellSize * Game.mapWidth;
        boardHeightPx = cellSize * Game.mapHeight;
        // Centres the minimap on screen.
        boardOriginX = (Game.viewWidth - boardWidthPx) / 2;
        boardOriginY = (Game.viewHeight - boardHeightPx) / 2;
        // Hidden bombs within a Manhattan distance of 2 tiles of the player become visible. For
        // example, dx 1 and dy 1 reveal the bomb; dx 2 and dy 1 do not.
        for (int i = 0; i < Game.bombCount; i++)
            if (Game.bombSlots[i] != null
                    && !Game.bombSlots[i].isVisible()) {
                int dx = Math.abs(player.x
                        / 20
                        - ((Bomb) Game.bombSlots[i]).x / 20);
                int dy = Math.abs(player.y
                        / 20
                        - Game.bombSlots[i].y / 20);

                if (!Game.bombSlots[i].isVisible()) {
                    Game.bombSlots[i].setVisible((dx + dy) <= 2);
                }
            }
        // Start-of-level snapshot, restored when the player retries after a loss. The arrays are
        // copied element by element, so `startSlots` and `startBoxes` must be at least as long as
        // the player's arrays.
        Game.startCount = player.count;
        Game.startAmmo = player.ammo;
        Game.startReserve = player.reserve;
        Game.startReserveCap = player.reserveCap;
        Game.startGems = player.gems;
        Game.startCoins = player.coins;
        for (int i = 0; i < player.slots.length; i++) {
            Game.startSlots[i] = player.slots[i];
        }
        for (int i = 0; i < player.boxes.length; i++) {
            Game.startBoxes[i] = player.boxes[i];
        }
        Game.startArmor = player.armor;
        Game.startPower = player.power;
        Game.startShield = player.shield;
        Game.startLoaded = player.loaded;
        Game.startMaxLoaded = player.maxLoaded;
        Game.startSelected = player.selectedIndex;
        Game.startReserved = player.reserved;
        Game.startExtra = player.extra;
        Game.startLevel1 = player.level1;
        Game.startLevel2 = player.level2;
        Game.startLevel3 = player.level3;
        if (!restoreGame) {
            startLoop();
        }
    }

    public final void startFromData(byte data[]) {
        if (Game.shouldSkipLoad()) {
            return;
        }
        int temp = Game.readSetting("temp", 2, 0);
        hintsEnabled = true;
        if (temp != 0) {
            if (Game.keyCheckMode == 3) {
                // Derive a check value from deviceId and compare it with the stored key
                long l1 = Integer.parseInt(String.valueOf(Game.deviceId).substring(0, 1));
                long l2 = Integer.parseInt(String.valueOf(Game.deviceId).substring(1, 2));
                long l3 = Integer.parseInt(String.valueOf(Game.deviceId).substring(2, 3));
                long l4 = Integer.parseInt(String.valueOf(Game.deviceId).substring(3, 4));
                long l5 = Integer.parseInt(String.valueOf(Game.deviceId).substring(4, 5));
                long l6 = Integer.parseInt(String.valueOf(Game.deviceId).substring(5, 6));
                long l7 = Integer.parseInt(String.valueOf(Game.deviceId).substring(6, 7));
                l1 = (l1 + l2 + l3 + l4 + l5 + l6 + l7) * 321L + 213L
                        & 0xFF;
                long l8 = Game.deviceId ^ 0x1C91BF;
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
            cheatsDisabled = true;
        }
        Game.gameState = 2;
        pendingReturn = false;
        enteringCode = false;
        initLevel();
        loadedFromSave = false;
        // `levelNumber` is forced to -1 before the test below. So data started from bytes always
        // clears `Game.savedBoxes`.
        levelNumber = -1;
        if (levelNumber <= 0) {
            for (int i = 0; i < Game.savedBoxes.length; i++) {
                Game.savedBoxes[i] = 0;
            }
        }
        hasSelection = false;
        stateH = 0;
        stateB = 0;
        stateJ = 0;
        stateK = 0;
        Game.loadFromBytes(data);
        if (!cheatsDisabled) {
            Game.loadLevelData(-1, true);
        }
        Game.prepareLevel(false, false);
        if (player != null) {
            Level.setOrigin((player.x / 20),
                    (player.y / 20));
            Level.expand(Level.originX, Level.originY);
            Level.expand(Level.originX, Level.originY);
            Level.expand(Level.originX, Level.originY);
        }
        missionWon = false;
        missionLost = false;
        messageTicks = 0;
        // `loadedFromSave` was set to false just above, so `prepare(true)` always runs on this
        // path.
        if (!loadedFromSave) {
            Game.gameScreen.player.prepare(true);
        }
        cellSize = (Game.viewWidth - Game.viewWidth / 10) / Game.mapWidth;
        boardHeightPx = cellSize * Game.mapHeight;
        if (boardHeightPx > Game.viewHeight - 10) {
            cellSize = (Game.viewHeight - Game.viewHeight / 10) / Game.mapHeight;
        }
        boardWidthPx = cellSize * Game.mapWidth;
        boardHeightPx = cellSize * Game.mapHeight;
        boardOriginX = (Game.viewWidth - boardWidthPx) / 2;
        boardOriginY = (Game.viewHeight - boardHeightPx) / 2;
        for (int i = 0; i < Game.bombCount; i++)
            if (Game.bombSlots[i] != null
                    && !Game.bombSlots[i].isVisible()) {
                int dx = Math.abs(player.x
                        / 20
                        - ((Bomb) Game.bombSlots[i]).x / 20);
                int dy = Math.abs(player.y
                        / 20
                        - Game.bombSlots[i].y / 20);

                if (!Game.bombSlots[i].isVisible()) {
                    Game.bombSlots[i].setVisible((dx + dy) <= 2);
                }
            }
        Game.startCount = player.count;
        Game.startAmmo = player.ammo;
        Game.startReserve = player.reserve;
        Game.startReserveCap = player.reserveCap;
        Game.startGems = player.gems;
        Game.startCoins = player.coins;
        for (int i = 0; i < player.slots.length; i++) {
            Game.startSlots[i] = player.slots[i];
        }
        for (int i = 0; i < player.boxes.length; i++) {
            Game.startBoxes[i] = player.boxes[i];
        }
        Game.startArmor = player.armor;
        Game.startPower = player.power;
        Game.startShield = player.shield;
        Game.startLoaded = player.loaded;
        Game.startMaxLoaded = player.maxLoaded;
        Game.startSelected = player.selectedIndex;
        Game.startReserved = player.reserved;
        Game.startExtra = player.extra;
        Game.startLevel1 = player.level1;
        Game.startLevel2 = player.level2;
        Game.startLevel3 = player.level3;
        // Unlike `startLevel`, this path keys the loop start off the `restoring` field rather than
        // a parameter.
        if (!restoring) {
            startLoop();
        }
    }

    public final void run() {
        while (!quit && !Game.terminated) {
            frameStartTime = Game.now();
            frame: {
                // Target selection and cursor mode freeze the game update; only repaint and timing
                // keep running.
                if (!selectingTarget && !cursorMode) {
                    GameScreenImpl game = this;
                    // The view size is re-read every frame, so a canvas resize takes effect
                    // without restarting the level.
                    Game.viewHeight = Game.canvas.getHeight();
                    Game.viewWidth = Game.canvas.getWidth();

                    Game.canvas.getKeyStates();

                    if (!game.timedEventActive && !game.player.finished) {
                        // Direct control, and vehicle kinds 15 and 24, take absolute directions:
                        // right 0, up 1, left 2, down 3. Everything else steers by turn: left
                        // moves forward, and right or fire moves and shoots.
                        if (!Game.directControl
                                && (!(game.currentScreen instanceof Vehicle) || (((Vehicle) game.currentScreen).kind != 15 && ((Vehicle) game.currentScreen).kind != 24))) {
                            // `scrollOffset` holds queued turns, one used per frame. Positive
                            // turns to direction + 1 and wraps 3 to 0; negative turns the other
                            // way. For the player, a turn waits until `stepPhase` is 0.
                            if (game.scrollOffset > 0
                                    && (game.currentScreen.stepPhase == 0 || game.currentScreen != game.player)) {
                                game.scrollOffset--;
                                int next = game.currentScreen.direction + 1;
                                if (next == 4) next = 0;
                                game.currentScreen.control(next, false);
                            } else if (game.scrollOffset < 0
                                    && (game.currentScreen.stepPhase == 0 || game.currentScreen != game.player)) {
                                game.scrollOffset++;
                                int next = game.currentScreen.direction - 1;
                                if (next == -1) next = 3;
                                game.currentScreen.control(next, false);
                            } else if (game.pendingLeft && game.currentScreen == game.player) {
                                game.currentScreen.control(game.currentScreen.direction, false);
                            } else if ((game.pendingRight || game.pendingFire)
                                    && game.currentScreen == game.player) {
                                game.currentScreen.control(game.currentScreen.direction, true);
                            }
                        } else if (game.pendingUp) {
                            game.currentScreen.control(1, false);
                        } else if (game.pendingDown) {
                            game.currentScreen.control(3, false);
                        } else if (game.pendingLeft) {
                            game.currentScreen.control(2, false);
                        } else if (game.pendingRight) {
                            game.currentScreen.control(0, false);
                        } else if (game.pendingFire) {
                            game.currentScreen.control(game.currentScreen.direction, true);
                        }
                        // Firing needs the attack key still held and a `Unit` under control.
                        if (game.pendingAttack && !game.player.finished
                                && game.currentScreen instanceof Unit) {
                            game.player.fire();
                        }
                    }
                    // Checked every 20 frames, at phase 3. `Game.readDirection` is read three
                    // times: below zero means lost, above zero means won, and exactly 2 also turns
                    // on fast-forward. Once either flag is set, this block stops running.
                    if (!game.timedEventActive && frameCounter % 20L == 3L
                            && !game.missionWon && !game.missionLost) {
                        // Appends the next character of warningText
                        if (game.hintsEnabled && Game.randomInt(0, 1) == 0) {
                            switch (Game.warningText.length()) {
                                case 1:
                                    Game.warningText += "l";
                                    break;

                                case 2:
                                    Game.warningText += "l";
                                    break;

                                case 4:
                                    Game.warningText += "g";
                                    break;

                                case 5:
                                    Game.warningText += "a";
                                    break;

                                case 10:
                                    Game.warningText += "g";
                                    break;

                                case 11:
                                    Game.warningText += "i";
                                    break;

                                case 13:
                                    Game.warningText += "t";
                                    break;

                                case 15:
                                    Game.warningText += "a";
                                    break;

                                case 16:
                                    Game.warningText += "t";
                                    break;

                                case 17:
                                    Game.warningText += "i";
                                    break;

                                case 22:
                                    Game.warningText += "e";
                                    break;

                                case 23:
                                    Game.warningText += "y";
                                    break;

                                case 27:
                                    Game.warningText += "Х";
                                    break;
                                case 33:
                                    Game.warningText += ")";
                                    break;
                            }
                        }
                        game.missionLost = Game.readDirection() < 0;
                        game.missionWon = Game.readDirection() > 0;
                        if (game.missionWon) {
                            game.fastForward = Game.readDirection() == 2;
                            game.messageTicks = 120;
                            Progress.onVictory();
                            // Mission type 'B' takes the special message and the defeat tune on a
                            // win. It also lifts negative ammo to 0.
                            if (Game.missionType != 'B') {
                                if (game.levelNumber <= 1) {
                                    game.messageText = Game.textVictoryFirst;
                                } else if (game.levelNumber == 2) {
                                    game.messageText = Game.textVictorySecond;
                                } else {
                                    game.messageText = Game.textMissionComplete;
                                }
                                new SoundPlayer(2, 0L,
                                        "victory.mid");
                            } else {
                                game.messageText = Game.textMissionSpecial;
                                if (game.player.ammo < 0) {
                                    game.player.ammo = 0;
                                }
                                new SoundPlayer(2, 0L,
                                        "defeat.mid");
                            }
                        } else {
                            if (game.missionLost) {
                                new SoundPlayer(2, 0L,
                                        "defeat.mid");
                            }
                        }
                    }
                    // After a win, a pending return skips the whole per-frame update. Play also
                    // freezes after a win because of `fastForward`, or after a loss.
                    if (!game.missionWon || !game.pendingReturn) {
                        if (game.missionLost) {
                            // On a loss, the back key always leaves to the menu. The return key
                            // does the same only when `loadedFromSave` is false, so it is a retry
                            // only for level play.
                            if (game.pendingBack
                                    || !game.loadedFromSave
                                    && (game.pendingBack || game.pendingReturn)) {
                                try {
                                    Game.saveScore(game.player.coins);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }
                                Game.canvas.showMenu(false, false, false);
                                game.quit = true;
                                break frame;
                            }
                            // Retry restores the snapshot taken in `startLevel` and reopens the
                            // same level. It does not carry over the state at the moment of loss.
                            if (game.pendingReturn) {
                                game.overlay = null;
                                Game.savedCount = Game.startCount;
                                Game.savedAmmo = Game.startAmmo;
                                Game.savedReserve = Game.startReserve;
                                Game.savedReserveCap = Game.startReserveCap;
                                Game.savedGems = Game.startGems;
                                Game.savedScore = Game.startCoins;

                                for (int i = 0; i < Game.startSlots.length; i++) {
                                    Game.savedSlots[i] = Game.startSlots[i];
                                }

                                for (int i = 0; i < Game.startBoxes.length; i++) {
                                    Game.savedBoxes[i] = Game.startBoxes[i];
                                }

                                Game.savedArmor = Game.startArmor;
                                Game.savedPower = Game.startPower;
                                Game.savedShield = Game.startShield;
                                // The saved fields are filled one position off from their names:
                                // `savedLoaded` gets max-loaded, `savedCapacity` gets the selected
                                // index, and so on up to `savedLevel2`, which gets level3. Every
                                // save site in this class uses the same mapping, so a change here
                                // must be made at all of them.
                                Game.savedLoaded = Game.startMaxLoaded;
                                Game.savedCapacity = Game.startSelected;
                                Game.savedSelected = Game.startReserved;
                                Game.savedReserved = Game.startExtra;
                                Game.savedExtra = Game.startLevel1;
                                Game.savedLevel1 = Game.startLevel2;
                                Game.savedLevel2 = Game.startLevel3;
                                game.quit = true;
                                Game.screen.openLevel(game.levelNumber, false, true, false);
                            }
                        }
                        // Every 40 frames, counts units per kind 0..3, split by the `flagged` flag
                        // into the A counters and the C counters. Kinds outside 0..3 are not
                        // counted.
                        if (frameCounter % 40L == 0L) {
                            game.countA0 = 0;
                            game.countA1 = 0;
                            game.countA2 = 0;
                            game.countA3 = 0;
                            game.countC0 = 0;
                            game.countC1 = 0;
                            game.countC2 = 0;
                            game.countC3 = 0;
                            for (int i = 0; i < Game.units.size(); i++)
                                if (((Unit) Game.units.elementAt(i)).flagged) {
                                    switch (((Unit) Game.units.elementAt(i)).kind) {
                                        case 0:
                                            game.countA0++;
                                            break;

                                        case 1:
                                            game.countA1++;
                                            break;

                                        case 2:
                                            game.countA2++;
                                            break;

                                        case 3:
                                            game.countA3++;
                                            break;
                                    }
                                } else {
                                    switch (((Unit) Game.units.elementAt(i)).kind) {
                                        case 0:
                                            game.countC0++;
                                            break;

                                        case 1:
                                            game.countC1++;
                                            break;

                                        case 2:
                                            game.countC2++;
                                            break;

                                        case 3:
                                            game.countC3++;
                                            break;
                                    }
                                }
                            if (game.hintsEnabled && Game.randomInt(0, 2) == 0) {
                                switch (Game.warningText.length()) {
                                    case 28:
                                        Game.warningText += "У";
                                        break;

                                    case 29:
                                        Game.warningText += "Й";
                                        break;
                                }
                            }
                            // At most one spawn per 40 frames from the first `keyHeld` counter
                            // that is above zero. The counts are rebuilt afterwards so the checks
                            // below see the new unit.
                            if (game.countD > 0 && game.countC0 < game.threshold1) {
                                if (Game.keyHeld1 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 1, false, 0, Game.iconImage, 1);
                                else if (Game.keyHeld2 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 2, false, 0, Game.iconImage, 1);
                                else if (Game.keyHeld3 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 3, false, 0, Game.iconImage, 1);
                                else if (Game.keyHeld4 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 4, false, 0, Game.iconImage, 1);
                                else if (Game.keyHeld5 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 5, false, 0, Game.iconImage, 1);
                                else if (Game.keyHeld6 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 6, false, 0, Game.iconImage, 1);
                                game.countA0 = 0;
                                game.countA1 = 0;
                                game.countA2 = 0;
                                game.countA3 = 0;
                                game.countC0 = 0;
                                game.countC1 = 0;
                                game.countC2 = 0;
                                game.countC3 = 0;
                                for (int i = 0; i < Game.units.size(); i++)
                                    if (((Unit) Game.units.elementAt(i)).flagged) {
                                        switch (((Unit) Game.units.elementAt(i)).kind) {
                                            case 0:
                                                game.countA0++;
                                                break;

                                            case 1:
                                                game.countA1++;
                                                break;

                                            case 2:
                                                game.countA2++;
                                                break;

                                            case 3:
                                                game.countA3++;
                                                break;
                                        }
                                    } else {
                                        switch (((Unit) Game.units.elementAt(i)).kind) {
                                            case 0:
                                                game.countC0++;
                                                break;

                                            case 1:
                                                game.countC1++;
                                                break;

                                            case 2:
                                                game.countC2++;
                                                break;

                                            case 3:
                                                game.countC3++;
                                                break;
                                        }
                                    }
                            }
                            // Picks the highest tier (3, then 2, then 1) where the player's level
                            // exceeds the flagged units of that kind. `stateK` is not cleared
                            // here, so once set it stays set until `startLevel` resets it.
                            if (game.player.level3 > game.countA3)
                                game.stateK = 3;
                            else if (game.player.level2 > game.countA2)
                                game.stateK = 2;
                            else if (game.player.level1 > game.countA1)
                                game.stateK = 1;
                            // A tier from `stateK` takes priority over the ally queues. A spawn
                            // happens when there are fewer than `minCountA` flagged kind-0 units,
                            // or when a tier is pending.
                            if ((game.minCountB > 0 && game.countA0 < game.minCountA) || game.stateK > 0) {
                                if (game.stateK > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 0, true, game.stateK, Game.iconImage, 1);
                                else if (Game.allyQueue1 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 1, true, 0, Game.iconImage, 1);
                                else if (Game.allyQueue2 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 2, true, 0, Game.iconImage, 1);
                                else if (Game.allyQueue3 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 3, true, 0, Game.iconImage, 1);
                                else if (Game.allyQueue4 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 4, true, 0, Game.iconImage, 1);
                                else if (Game.allyQueue5 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 5, true, 0, Game.iconImage, 1);
                                else if (Game.allyQueue6 > 0) Level.spawnUnit(-2, -2, 24, 24, 16, 6, true, 0, Game.iconImage, 1);
                                game.countA0 = 0;
                                game.countA1 = 0;
                                game.countA2 = 0;
                                game.countA3 = 0;
                                game.countC0 = 0;
                                game.countC1 = 0;
                                game.countC2 = 0;
                                game.countC3 = 0;
                                for (int i = 0; i < Game.units.size(); i++)
                                    if (((Unit) Game.units.elementAt(i)).flagged) {
                                        switch (((Unit) Game.units.elementAt(i)).kind) {
                                            case 0:
                                                game.countA0++;
                                                break;

                                            case 1:
                                                game.countA1++;
                                                break;

                                            case 2:
                                                game.countA2++;
                                                break;

                                            case 3:
                                                game.countA3++;
                                                break;
                                        }
                                    } else {
                                        switch (((Unit) Game.units.elementAt(i)).kind) {
                                            case 0:
                                                game.countC0++;
                                                break;

                                            case 1:
                                                game.countC1++;
                                                break;

                                            case 2:
                                                game.countC2++;
                                                break;

                                            case 3:
                                                game.countC3++;
                                                break;
                                        }
                                    }
                            }
                            // Respawns the player and re-centres and grows the level around the
                            // new tile, twice. It is checked only on the 40-frame tick.
                            if (game.timedEventActive
                                    && frameCounter >= game.timedEventTime) {
                                game.player.respawn();
                                Level.setOrigin((game.player.x / 20),
                                        (game.player.y / 20));
                                Level.expand(game.player.x / 20,
                                        game.player.y / 20);
                                Level.expand(game.player.x / 20,
                                        game.player.y / 20);
                            }
                            // While two or fewer pickups exist, each 40-frame tick has about a
                            // 7-in-501 chance of adding one, if the game is still running and
                            // `countD` is positive.
                            if (Game.trapList.size() <= 2
                                    && Game.randomInt(0, 501) < 7 && !game.missionLost
                                    && !game.missionWon && game.countD > 0) {
                                Pickup.spawnRandom();
                            }
                            // When the assembled text reaches 34 characters, it becomes the
                            // on-screen message. It holds for 20000 ticks, far longer than the 40
                            // to 120 ticks of other messages.
                            if (Game.warningText.length() == 34) {
                                game.messageText = Game.warningText;
                                game.messageTicks = 20000;
                            }
                        }
                        if (game.messageTicks > 0) {
                            game.messageTicks--;
                        }
                        if (game.hud != null) {
                            game.hud.update();
                        }
                        if (!game.fastForward && !game.missionLost) {
                            boolean restored = false;
                            // Stepping the index back after a removal keeps the next unit from
                            // being skipped. `refreshUnits` runs once, after the whole pass, and
                            // only if something was removed.
                            for (int i = 0; i < Game.units.size(); i++) {
                                ((Unit) Game.units.elementAt(i)).update();
                                if (((Unit) Game.units.elementAt(i)).removed) {
                                    Game.units.removeElement((Unit) Game.units
                                            .elementAt(i));
                                    restored = true;
                                    i--;
                                }
                            }

                            if (restored) {
                                Unit.refreshUnits();
                            }
                            // Stops a few slots past `Game.soldierLimit`, so the 40-slot array is
                            // not fully scanned when the limit is low.
                            for (int i = 0; i < 40; i++) {
                                if (Game.soldierSlots[i] != null) {
                                    Game.soldierSlots[i].update();
                                }
                                if (i > Game.soldierLimit + 5) {
                                    break;
                                }
                            }
                        }
                        // Removal is deferred to this point so that vehicle updates can queue
                        // removals without changing the list being walked below.
                        for (int i = 0; i < Game.vehiclesToRemove.size(); i++) {
                            Game.vehicles.removeElement(Game.vehiclesToRemove
                                    .elementAt(i));
                        }

                        if (Game.vehiclesToRemove.size() > 0) {
                            Game.vehiclesToRemove.removeAllElements();
                        }
                        for (int i = 0; i < Game.vehicles.size(); i++) {
                            Vehicle vehicle = (Vehicle) Game.vehicles.elementAt(i);
                            vehicle.update();
                        }

                        // The index steps back after each removal, as in the unit pass.
                        for (int i = 0; i < Game.decals.size(); i++) {
                            Decal decal = (Decal) Game.decals.elementAt(i);
                            decal.update();
                            if (decal.removed) {
                                Game.decals.removeElement((Decal) Game.decals
                                        .elementAt(i));
                                i--;
                            }
                        }

                        for (int i = 0; i < Game.trapList.size(); i++) {
                            Pickup pickup = (Pickup) Game.trapList.elementAt(i);
                            pickup.update();
                            if (pickup.removed) {
                                Game.trapList.removeElement((Pickup) Game.trapList
                                        .elementAt(i));
                                i--;
                            }
                        }

                        // Bomb slots are scanned only up to `Game.bombLimit` + 5, and never past
                        // `Game.bombCount`.
                        for (int i = 0; i < Game.bombCount; i++) {
                            if (Game.bombSlots[i] != null
                                    && Game.bombSlots[i].active) {
                                Game.bombSlots[i].update();
                            }
                            if (i > Game.bombLimit + 5) {
                                break;
                            }
                        }
                        if (Game.detailLevel >= 3) {
                            for (int i = 0; i < Game.animations.size(); i++) {
                                Animation animation = (Animation) Game.animations.elementAt(i);
                                if (animation != null) {
                                    // An out-of-range error in one animation is logged and
                                    // skipped, so it does not stop the game thread.
                                    try {
                                        animation.update();
                                    } catch (IndexOutOfBoundsException indexoutofboundsexception) {
                                        Log.print("error index");
                                        indexoutofboundsexception.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (Game.detailLevel >= 2) {
                            // The cloud set is built once; `loading` then switches this branch to
                            // running it. If the image cannot be loaded, `detailLevel` drops to 0,
                            // which turns off clouds and animations from then on.
                            if (!game.loading) {
                                if (Game.cloudImage == null) {
                                    try {
                                        Game.cloudImage = Image.createImage("/clouds.png");
                                    } catch (IOException ioexception) {
                                        Game.detailLevel = 0;
                                        ioexception.printStackTrace();
                                    }
                                }
                                if (Game.cloudImage != null) {
                                    game.cloudSprite = new Cloud(Game.cloudImage, 0);
                                    game.cloudManager = new CloudManager(
                                            game.cloudSprite);
                                    game.cloudManager.setInterval(50);
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            0));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            2));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            4));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            0));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            2));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            4));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            0));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            2));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            4));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            0));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            2));
                                    game.cloudManager.add(new Cloud(Game.cloudImage,
                                            4));
                                    game.loading = true;
                                }
                            } else {
                                game.cloudManager.run();
                            }
                        }
                        if (game.poisoned && !game.paused) {
                            if (game.poisonTicks > 0) {
                                game.poisonTicks--;
                            } else {
                                game.poisoned = false;
                            }
                        }
                        // The level timer drops by one every 25 frames. Poison pauses it, except
                        // for mission types 30 ('\036') to 42 ('*'). It also pauses while paused,
                        // at zero, or after a win.
                        if (frameCounter % 25L == 0L
                                && (!game.poisoned || Game.missionType >= '\036'
                                && Game.missionType <= '*') && !game.paused
                                && Game.timeLeft > 0 && !game.missionWon) {
                            Game.timeLeft--;
                        }

                        game.currentScreen.updateCamera(Game.viewWidth, Game.viewHeight);
                        int shakeX = 0;

                        // The offset is random within [0, shakeAmount] minus half the amount. The
                        // amount shrinks to the frames left, so the shake fades out. For example,
                        // amount 8 with 3 frames left becomes amount 3.
                        if (game.shakeFrames > 0) {
                            shakeX = Game.randomInt(0, game.shakeAmount)
                                    - game.shakeAmount / 2;
                            if (game.shakeFrames < game.shakeAmount) {
                                game.shakeAmount = game.shakeFrames;
                            }
                            game.shakeFrames--;
                        }

                        // Camera values are stored in tenths of a pixel. The same shake offset is
                        // applied to both axes.
                        Game.viewport.setViewWindow(game.cameraX / 10
                                + shakeX, game.cameraY / 10 + shakeX,
                                Game.viewWidth, Game.viewHeight);
                    } else {
                        // The return key after a win: level play leaves to the menu after saving
                        // the coins. Otherwise the level number advances, the player's current
                        // state is saved, and the next level opens.
                        game.pendingReturn = false;
                        game.pendingBack = false;
                        if (!game.loadedFromSave) {
                            try {
                                Game.saveScore(game.player.coins);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            game.quit = true;
                            Game.canvas.showMenu(false, false, false);
                        } else {
                            if (Game.bonusLifeEnabled) {
                                game.player.reserve++;
                            }
                            game.levelNumber++;
                            Game.savedCount = game.player.count;
                            Game.savedAmmo = game.player.ammo;
                            Game.savedReserve = game.player.reserve;
                            Game.savedReserveCap = game.player.reserveCap;
                            Game.savedGems = game.player.gems;
                            Game.savedScore = game.player.coins;
                            // Assigns the player's arrays themselves, not copies, unlike the
                            // element-by-element snapshot in `startLevel`.
                            Game.savedSlots = game.player.slots;
                            Game.savedBoxes = Game.gameScreen.player.boxes;
                            Game.savedArmor = game.player.armor;
                            Game.savedPower = game.player.power;
                            Game.savedShield = game.player.shield;
                            Game.savedLoaded = game.player.maxLoaded;
                            Game.savedCapacity = game.player.selectedIndex;
                            Game.savedSelected = game.player.reserved;
                            Game.savedReserved = game.player.extra;
                            Game.savedExtra = game.player.level1;
                            Game.savedLevel1 = game.player.level2;
                            Game.savedLevel2 = game.player.level3;
                            game.quit = true;
                            Game.screen.openLevel(game.levelNumber, false, false,
                                    false);
                        }
                    }
                }
            }
            // With skip level k, a frame is not repainted when frameCounter % (7 - k) == 0. For k
            // = 1 that drops one frame in six; for k = 5 it drops every other frame. `frameSkip`
            // never exceeds 5, so the modulus never reaches zero.
            if (frameSkip == 0) {
                Game.canvas.repaint();
            } else if (frameCounter % (7 - frameSkip) != 0L) {
                Game.canvas.repaint();
            }
            Game.canvas.serviceRepaints();

            frameCounter++;
            if (!loadedFromSave && frameCounter % 15L == 0L
                    && !player.finished && Game.units.size() > 1) {
                // Uses `frameEndTime` from the previous frame, so the shown seconds lag by at most
                // one frame. It updates every 15 frames, and only while more than one unit exists.
                elapsedSeconds = (int) ((frameEndTime - startTime) / 1000L);
            }

            frameCounterSinceFps++;
            Thread.yield();
            frameEndTime = Game.now();
            frameElapsed = frameEndTime - frameStartTime;
            // Sleeps only for what is left of the frame budget. An overrunning frame just yields,
            // so a late frame is never paid back by a shorter next one.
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
            // Runs once per second. It turns the frames counted since the last check into `fps`,
            // then retunes `frameDelay` and `frameSkip` from that figure. Cursor mode leaves both
            // values unchanged.
            if (Game.now() - lastFpsTime >= 1000L) {
                fps = frameCounterSinceFps;
                frameCounterSinceFps = 0L;
                lastFpsTime = Game.now();
                if (!cursorMode) {
                    // Low path: below 23 fps (lowFpsThreshold - 2), the sleep target drops by 5 ms
                    // per second. Only after it reaches 0 can frame skipping start. That needs fps
                    // at or below 16 (highFpsThreshold - 2) and `Game.frameSkipEnabled`, and
                    // `frameSkip` stops at 5.
                    if (fps < lowFpsThreshold - 2) {
                        frameDelay -= 5;
                        if (frameDelay <= 0) {
                            frameDelay = 0;
                            if (fps <= highFpsThreshold - 2 && Game.frameSkipEnabled
                                    && frameSkip < 5) {
                                frameSkip++;
                            }
                        }
                    } else {
                        // Recovery path: above 20 fps, one level of skipping is removed per
                        // second. Only with no skipping left, and above 28 fps, does the delay
                        // grow back by 5 ms, capped at `frameDelayTarget`.
                        if (fps > highFpsThreshold + 2 && frameSkip > 0) {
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
                // Averaging starts only after 100 frames, so start-up frames are left out. It
                // takes one sample per second, 15 in all; `averageFps` and `averageDelay` use the
                // sums only once all 15 are in.
                if (fpsSamples < 15 && frameCounter > 100L) {
                    fpsSamples++;
                    delaySum += frameDelay;
                    fpsSum += fps;
                }
            }
        }
    }

    /**
     * Draws a non-negative number with the digit sprite: 8 px per digit, with style 0 using frames
     * 0-9, style 1 frames 10-19 and style 2 frames 21-30. -2 and -3 draw one special glyph each;
     * other negative values draw nothing.
     */
    public static void drawNumber(int value, Graphics g, int x, int y,
            int style,
            boolean alignRight) {
        if (value < 0) {
            if (value == -2) {
                Game.numberFont.setFrame(32 + (style == 2 ? 2 : 0));
                if (alignRight)
                    Game.numberFont.setPosition(x - 9, y);
                else
                    Game.numberFont.setPosition(x, y);
                Game.numberFont.paint(g);
            } else
            if (value == -3) {
                Game.numberFont.setFrame(31 + (style == 2 ? 2 : 0));
                if (alignRight)
                    Game.numberFont.setPosition(x - 9, y);
                else
                    Game.numberFont.setPosition(x, y);
                Game.numberFont.paint(g);
            }
            return;
        }

        Game.numberFont.setPosition(x, y);

        if (alignRight) {
            int digitCount = 0;
            // Right-aligned digits are drawn from the last one leftward, ending 8 px left of `x`.
            // For 305 at x = 100: 5 at 92, 0 at 84, 3 at 76.
            if (value > 0) {
                while (value > 0) {
                    digitCount++;
                    int digit = value % 10;
                    value /= 10;

                    switch (style) {
                        case 0:
                            Game.numberFont.setFrame(digit);
                            break;
                        case 1:
                            Game.numberFont.setFrame(digit + 10);
                            break;
                        case 2:
                            Game.numberFont.setFrame(digit + 21);
                            break;
                    }
                    Game.numberFont.setPosition(x - (digitCount << 3), y);
                    Game.numberFont.paint(g);
                }
            } else {
                switch (style) {
                    case 0:
                        Game.numberFont.setFrame(0);
                        break;
                    case 1:
                        Game.numberFont.setFrame(10);
                        break;
                    case 2:
                        Game.numberFont.setFrame(21);
                        break;
                }
                Game.numberFont.setPosition(x - 8, y);
                Game.numberFont.paint(g);
            }
            return;
        }

        int rest = value;
        int width = 0;

        // Left-aligned: counts the digits first so each one lands at x + 8 * position. For 305 at
        // x = 0: 3 at 0, 0 at 8, 5 at 16. Zero counts as one digit.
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
                    Game.numberFont.setFrame(digit);
                    break;
                case 1:
                    Game.numberFont.setFrame(digit + 10);
                    break;
                case 2:
                    Game.numberFont.setFrame(digit + 21);
                    break;
            }
            Game.numberFont.setPosition(x + (position << 3), y);
            Game.numberFont.paint(g);
        }
    }

    /**
     * Left margin that centres a map of 20 px tiles, never below 0. For example, width 240 with 10
     * columns gives (240 - 200) / 2 = 20.
     */
    public static int leftMargin() {
        int margin;
        if ((margin = ((Game.viewWidth)
                - 20 * Game.mapWidth) / 2) < 0) {
            margin = 0;
        }
        return margin;
    }

    public final int rightEdge() {
        if (Game.shouldSkipRightEdge()) {
            return 0;
        }
        return Game.viewWidth - 
                leftMargin() - 1;
    }

    /**
     * Same rule vertically, using 20 px rows.
     */
    public static int topMargin() {
        int margin;
        if ((margin = (Game.viewHeight - 20 * Game.mapHeight)
                / 2) < 0) {
            margin = 0;
        }
        return margin;
    }

    public final int bottomEdge() {
        return Game.viewHeight - topMargin() - 1;
    }

    public final void paint(Graphics g) {
        if (borderLeft > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, borderLeft, Game.canvas
                    .getHeight());
            g.fillRect(borderRight, 0, Game.canvas.getWidth()
                    - borderRight, Game.canvas.getHeight());
        }
        if (borderTop > 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, Game.canvas.getWidth(), borderTop);
            g.fillRect(0, borderBottom, Game.canvas.getWidth(),
                    Game.canvas.getHeight() - borderBottom);
        }
        Game.viewport.paint(g, 0, 0);

        // Minimap: first paints open cells by terrain range, then outlines ground and water cells.
        // Each outline edge is drawn only where the neighbour is open, so adjacent blocks merge.
        if (cursorMode) {
            // Minimap
            g.setColor(0, 0, 0);
            g.fillRect(boardOriginX - 2, boardOriginY - 2,
                    boardWidthPx + 3, boardHeightPx + 3);
            for (int col = 0; col < Game.mapWidth; col++) {
                for (int row = 0; row < Game.mapHeight; row++) {
                    if (Game.groundMap.getCell(col, row) > 0) {
                        continue;
                    }
                    if (Game.terrainMap.getCell(col, row) >= 61
                            && Game.terrainMap.getCell(col, row) < 76) {
                        g.setColor(170, 178, 102);
                    } else if (Game.terrainMap.getCell(col, row) >= 56) {
                        g.setColor(198, 198, 130);
                    } else if (Game.terrainMap.getCell(col, row) >= 53) {
                        g.setColor(116, 141, 66);
                    } else if (Game.terrainMap.getCell(col, row) >= 34) {
                        g.setColor(171, 171, 81);
                    } else if (Game.terrainMap.getCell(col, row) >= 24) {
                        g.setColor(161, 186, 112);
                    } else if (Game.terrainMap.getCell(col, row) >= 7) {
                        g.setColor(116, 141, 66);
                    } else {
                        g.setColor(128, 156, 70);
                    }
                    g.fillRect(boardOriginX + col * cellSize,
                            boardOriginY + row * cellSize,
                            cellSize, cellSize);
                }
            }
            for (int col = 0; col < Game.mapWidth; col++) {
                for (int row = 0; row < Game.mapHeight; row++) {
                    boolean block = false;
                    // Ground values 9-13 draw grey and other positive ground values brown; water
                    // draws only where there is no ground.
                    if (Game.groundMap.getCell(col, row) > 8 && Game.groundMap.getCell(col, row) <= 13) {
                        g.setColor(64, 64, 64);
                        g.fillRect(boardOriginX + col * cellSize,
                                boardOriginY + row * cellSize,
                                cellSize, cellSize);
                        g.setColor(35, 35, 35);
                        block = true;
                    } else if (Game.groundMap.getCell(col, row) > 0) {
                        g.setColor(85, 57, 14);
                        g.fillRect(boardOriginX + col * cellSize,
                                boardOriginY + row * cellSize,
                                cellSize, cellSize);
                        g.setColor(46, 30, 8);
                        block = true;
                    } else if (Game.waterMap.getCell(col, row) != 0) {
                        g.setColor(57, 99, 107);
                        g.fillRect(boardOriginX + col * cellSize,
                                boardOriginY + row * cellSize,
                                cellSize, cellSize);
                        g.setColor(30, 55, 58);
                        block = true;
                    }
                    if (block) {
                        if (col > 0 && Game.groundMap.getCell(col - 1, row) == 0 && Game.waterMap.getCell(col - 1, row) == 0)
                            g.drawLine(boardOriginX + col * cellSize,
                                    boardOriginY + row * cellSize,
                                    boardOriginX + col * cellSize,
                                    boardOriginY + (row + 1) * cellSize - 1);
                        if (row > 0 && Game.groundMap.getCell(col, row - 1) == 0 && Game.waterMap.getCell(col, row - 1) == 0)
                            g.drawLine(boardOriginX + col * cellSize,
                                    boardOriginY + row * cellSize,
                                    boardOriginX + (col + 1) * cellSize - 1,
                                    boardOriginY + row * cellSize);
                        if (col < Game.mapWidth - 1 && Game.groundMap.getCell(col + 1, row) == 0 && Game.waterMap.getCell(col + 1, row) == 0)
                            g.drawLine(boardOriginX + (col + 1) * cellSize - 1,
                                    boardOriginY + row * cellSize,
                                    boardOriginX + (col + 1) * cellSize - 1,
                                    boardOriginY + (row + 1) * cellSize - 1);
                        if (row < Game.mapHeight - 1 && Game.groundMap.getCell(col, row + 1) == 0 && Game.waterMap.getCell(col, row + 1) == 0)
                            g.drawLine(boardOriginX + col * cellSize,
                                    boardOriginY + (row + 1) * cellSize - 1,
                                    boardOriginX + (col + 1) * cellSize - 1,
                                    boardOriginY + (row + 1) * cellSize - 1);
                    }
                }
            }

            // Keeps the marker diameter even and at least 4 px. A cell of 7 gives 4; a cell of 8
            // gives 4, via 8 - 4.
            int circleSize = (cellSize - 3) % 2 == 0 ? cellSize - 3
                    : cellSize - 4;
            if (circleSize < 4) {
                circleSize = 4;
            }

            for (int i = 0; i < Game.bombCount; i++) {
                // The player's own bombs always show. Other visible bombs show only when
                // `slots[20]` is above 1.
                if (Game.bombSlots[i] != null
                        && (Game.bombSlots[i].owner == player
                        || (player.slots[20] > 1 && Game.bombSlots[i]
                        .isVisible()))) {
                    int tileX = ((Bomb) Game.bombSlots[i]).x / 20;
                    int tileY = Game.bombSlots[i].y / 20;
                    if (Game.terrainMap.getCell(tileX, tileY) >= 56) {
                        g.setColor(176, 176, 109);
                    } else if (Game.terrainMap.getCell(tileX, tileY) >= 53) {
                        g.setColor(104, 121, 70);
                    } else if (Game.terrainMap.getCell(tileX, tileY) >= 34) {
                        g.setColor(135, 135, 71);
                    } else if (Game.terrainMap.getCell(tileX, tileY) >= 24) {
                        g.setColor(154, 185, 92);
                    } else if (Game.terrainMap.getCell(tileX, tileY) >= 7) {
                        g.setColor(104, 121, 70);
                    } else {
                        g.setColor(111, 134, 64);
                    }
                    g.fillArc(boardOriginX + tileX * cellSize + 2,
                            boardOriginY + tileY * cellSize + 2,
                            circleSize, circleSize, 0, 360);
                }
            }

            // Element 0 of `Game.bases` is drawn in gold with diagonal hatching. This assumes the
            // list is never empty.
            Marker base = (Marker) Game.bases.elementAt(0);
            int baseX = ((GameObject) base).x / 20;
            int baseY = ((GameObject) base).y / 20;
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

            // Other bases, units, soldiers and traps appear only when `slots[20]` is above 1.
            if (player.slots[20] > 1) {
                for (int i = 1; i < Game.bases.size(); i++) {
                    Marker other = (Marker) Game.bases.elementAt(i);
                    int tileX = ((GameObject) other).x / 20;
                    int tileY = ((GameObject) other).y / 20;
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

                // Starts at 1, so unit 0 is not drawn in this pass; the player triangle is drawn
                // separately below.
                for (int i = 1; i < Game.units.size(); i++) {
                    int tileX = ((Unit) Game.units.elementAt(i)).x / 20;
                    int tileY = ((Unit) Game.units.elementAt(i)).y / 20;
                    if (((Unit) Game.units.elementAt(i)).flagged) {
                        g.setColor(90, 255, 90);
                    } else {
                        g.setColor(255, 90, 90);
                    }
                    int right = 0;
                    int midDown = 0;
                    int midUp = 0;
                    int left = 0;
                    int up = 0;
                    int down = 0;
                    // An odd triangle size keeps the midpoint (size / 2) on a whole pixel.
                    int size = cellSize % 2 != 0 ? cellSize
                            : cellSize - 1;
                    switch (((Unit) Game.units.elementAt(i)).direction) {
                        case 0:
                            right = 0;
                            midDown = 0;
                            midUp = size;
                            left = 0;
                            up = size / 2;
                            down = size;
                            break;

                        case 1:
                            right = size;
                            midDown = 0;
                            midUp = size;
                            left = size;
                            up = 0;
                            down = size / 2;
                            break;

                        case 2:
                            right = 0;
                            midDown = size;
                            midUp = size;
                            left = size;
                            up = size / 2;
                            down = 0;
                            break;

                        case 3:
                            right = 0;
                            midDown = 0;
                            midUp = 0;
                            left = size;
                            up = size;
                            down = size / 2;
                            break;
                    }
                    g.fillTriangle(boardOriginX + tileX * cellSize + right,
                            boardOriginY + tileY * cellSize + midDown,
                            boardOriginX + tileX * cellSize + midUp,
                            boardOriginY + tileY * cellSize + left,
                            boardOriginX + tileX * cellSize + up,
                            boardOriginY + tileY * cellSize + down);
                }
                
                for (int i = 0; i < 40; i++) {
                    if (Game.soldierSlots[i] != null) {
                        int tileX = ((Soldier) Game.soldierSlots[i]).x / 20;
                        int tileY = Game.soldierSlots[i].y / 20;
                        if (!Game.soldierSlots[i].flagged) {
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

                // Traps and pickups blink: visible in 10 frames out of every 20.
                if (frameCounter % 20L < 10L) {
                    int markSize = cellSize - 4 < 1 ? 1 : cellSize - 4;
                    for (int i = 0; i < Game.trapList.size(); i++) {
                        Pickup pickup = (Pickup) Game.trapList.elementAt(i);
                        int tileX = ((GameObject) pickup).x / 20;
                        int tileY = ((GameObject) pickup).y / 20;
                        g.setColor(255, 255, 255);
                        g.fillRect(boardOriginX + tileX * cellSize + 2,
                                boardOriginY + tileY * cellSize + 2,
                                markSize, markSize);
                    }

                    if (Game.trapSlots[0] != null
                            && Game.trapSlots[0].isVisible()) {
                        int tileX = ((GameObject) Game.trapSlots[0]).x / 20;
                        int tileY = ((GameObject) Game.trapSlots[0]).y / 20;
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

                    if (Game.trapSlots[3] != null
                            && Game.trapSlots[3].isVisible()) {
                        int tileX = ((GameObject) Game.trapSlots[3]).x / 20;
                        int tileY = ((GameObject) Game.trapSlots[3]).y / 20;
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

                    // Trap slots 1 to 8 draw blue, except 4. Slots 0 and 3 have their own colours
                    // above.
                    for (int i = 1; i <= 8; i++) {
                        if (i != 4 && Game.trapSlots[i] != null
                                && Game.trapSlots[i].isVisible()) {
                            int tileX = ((GameObject) Game.trapSlots[i]).x / 20;
                            int tileY = ((GameObject) Game.trapSlots[i]).y / 20;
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

            g.setColor(255, 255, 0);
            int dir1_1 = 0;
            int dir2_1 = 0;
            int dir1_2 = 0;
            int dir2_2 = 0;
            int dir1_3 = 0;
            int dir2_3 = 0;
            int playerX = (player.x / 20)
                    * cellSize;
            int playerY = (player.y / 20)
                    * cellSize;
            int size = cellSize % 2 != 0 ? cellSize : cellSize - 1;
            switch (player.direction) {
                case 0:
                    dir1_1 = 0;
                    dir2_1 = 0;
                    dir1_2 = size;
                    dir2_2 = 0;
                    dir1_3 = size / 2;
                    dir2_3 = size;
                    break;

                case 1:
                    dir1_2 = size;
                    dir2_2 = 0;
                    dir1_1 = size;
                    dir2_1 = size;
                    dir1_3 = 0;
                    dir2_3 = size / 2;
                    break;

                case 2:
                    dir1_3 = 0;
                    dir2_3 = size;
                    dir1_2 = size;
                    dir2_2 = size;
                    dir1_1 = size / 2;
                    dir2_1 = 0;
                    break;

                case 3:
                    dir1_1 = 0;
                    dir2_1 = 0;
                    dir1_2 = 0;
                    dir2_2 = size;
                    dir1_3 = size;
                    dir2_3 = size / 2;
                    break;
            }
            g.fillTriangle(boardOriginX + playerX + dir1_1, boardOriginY + playerY
                    + dir2_1, boardOriginX + playerX + dir1_2, boardOriginY
                    + playerY + dir2_2, boardOriginX + playerX + dir1_3,
                    boardOriginY + playerY + dir2_3);

            g.setColor(219, 219, 157);
            g.drawLine(boardOriginX - 1, boardOriginY - 1, boardOriginX - 1,
                    boardOriginY + boardHeightPx - 1);
            g.drawLine(boardOriginX - 1, boardOriginY - 1, boardOriginX
                    + boardWidthPx - 1, boardOriginY - 1);
                // The icon is drawn above the board only if 23 px fit there.
                if (boardOriginY - 23 >= 0) {
                    if (player.slots[20] == 1)
                        Game.iconSprite.setFrame(28);
                    else
                        Game.iconSprite.setFrame(29);
                    Game.iconSprite.setPosition(boardOriginX, boardOriginY - 23);
                    Game.iconSprite.paint(g);
                }
        } else {
                // Appends the next character of warningText
                if (hintsEnabled && frameCounter % 20L == 7L
                        && Game.randomInt(0, 2) == 0) {
                    switch (Game.warningText.length()) {
                    case 12:
                        Game.warningText += "s";
                        break;

                    case 14:
                        Game.warningText += "r";
                        break;

                    case 18:
                        Game.warningText += "o";
                        break;

                    case 19:
                        Game.warningText += "n";
                        break;

                    case 20:
                        Game.warningText += " ";
                        break;

                    case 21:
                        Game.warningText += "k";
                        break;
                    }
                }
            if (viewMode != 0) {
                // View modes 1 and 2 select number style 0, and the others style 2. Mode 0 hides
                // the whole HUD.
                int sub = (viewMode != 1 ? 2 : 0);

                if (player != null) {
                    int barOffset = 0;
                    // Pips are 6 px apart. The bar is cut off before the 34 px right panel and its
                    // 12 px of margins; pips past that point are skipped.
                    if (borderLeft + 6 + (player.maxCount)
                            * 6 < borderRight - 5 - 34 - 7 || player.loaded == 0) {
                        Game.barSprite.setFrame(0);

                        for (int i = 0; i < player.count; i++) {
                            Game.barSprite.setPosition(borderLeft + 6 + i * 6,
                                    borderTop + 6);
                            if (borderLeft + 6 + i * 6 < borderRight - 5
                                    - 34 - 7) {
                                Game.barSprite.paint(g);
                            }
                        }

                        Game.barSprite.setFrame(1);

                        for (int i = player.count; i < (player.maxCount); i++) {
                            Game.barSprite.setPosition(borderLeft + 6 + i * 6,
                                    borderTop + 6);
                            if (borderLeft + 6 + i * 6 < borderRight
                                    - 5 - 34 - 7) {
                                Game.barSprite.paint(g);
                            }
                        }
                        barOffset = (player.maxCount);
                    }
                    if (player.maxLoaded > 0) {
                        Game.barSprite.setFrame(4);

                        int i;

                        for (i = 0; i < player.loaded; i++) {
                            Game.barSprite.setPosition(borderLeft + 6 + (i + barOffset)
                                    * 6, borderTop + 6);
                            if (borderLeft + 6 + (i + barOffset) * 6 < borderRight
                                    - 5 - 34 - 7) {
                                Game.barSprite.paint(g);
                            }
                        }

                        Game.barSprite.setFrame(5);

                        for (i = player.loaded; i < (player.maxLoaded); i++) {
                            Game.barSprite.setPosition(borderLeft + 6 + (i + barOffset)
                                    * 6, borderTop + 6);
                            if (borderLeft + 6 + (i + barOffset) * 6 < borderRight
                                    - 5 - 34 - 7) {
                                Game.barSprite.paint(g);
                            }
                        }
                    }
                    int rowY = borderTop + 16;
                    int colX = borderLeft + 4;
                    int lastSlot = 100;
                    if (selectingTarget) {
                        for (int slot = 0; slot < player.slots.length; slot++) {
                            if (player.slots[slot] > 0 || slot == player.selectedIndex) {
                                // Slots 7 and up begin after one row's gap. A row that would pass
                                // viewHeight - 17 wraps to a new column 36 px right. `moveCount`
                                // records rows per column, and the up and down keys use it to jump
                                // columns.
                                if (lastSlot < 7 && slot >= 7) {
                                    rowY += 19;
                                }
                                if (rowY > Game.viewHeight
                                        - 17) {
                                    moveCount = (rowY - (borderTop + 16)) / 19;

                                    rowY = borderTop + 16;
                                    colX += 36;
                                }
                                if (slot == player.selectedIndex) {
                                    Game.iconSprite.setPosition(colX, rowY);
                                    Game.iconSprite.setFrame(14);
                                    Game.iconSprite.paint(g);
                                }
                                switch (slot) {
                                case 1:
                                    Game.iconSprite.setFrame(4);
                                    break;
                                case 2:
                                    Game.iconSprite.setFrame(5);
                                    break;
                                case 3:
                                    Game.iconSprite.setFrame(6);
                                    break;
                                case 4:
                                    Game.iconSprite.setFrame(7);
                                    
                                    break;
                                case 5:
                                    Game.iconSprite.setFrame(15);
                                    break;
                                case 6:
                                    Game.iconSprite.setFrame(16);
                                    break;
                                case 7:
                                    Game.iconSprite.setFrame(9);
                                    break;
                                case 8:
                                    Game.iconSprite.setFrame(8);
                                    break;
                                case 9:
                                    Game.iconSprite.setFrame(17);
                                    break;
                                case 10:
                                    Game.iconSprite.setFrame(10);
                                    break;
                                case 11:
                                    Game.iconSprite.setFrame(18);
                                    break;
                                case 12:
                                    Game.iconSprite.setFrame(19);
                                    break;
                                case 13:
                                    Game.iconSprite.setFrame(11);
                                    break;
                                case 14:
                                    Game.iconSprite.setFrame(20);
                                    break;
                                case 15:
                                    Game.iconSprite.setFrame(22);
                                    break;
                                case 16:
                                    Game.iconSprite.setFrame(26);
                                    break;
                                case 17:
                                    Game.iconSprite.setFrame(13);
                                    break;
                                case 18:
                                    Game.iconSprite.setFrame(12);
                                    break;
                                case 19:
                                    Game.iconSprite.setFrame(23);
                                    break;
                                case 20:
                                    if (player.slots[slot] == 1)
                                        Game.iconSprite.setFrame(28);
                                    else
                                        Game.iconSprite.setFrame(29);
                                    break;
                                case 21:
                                    Game.iconSprite.setFrame(27);
                                    break;
                                case 22:
                                    Game.iconSprite.setFrame(27);
                                    break;
                                case 23:
                                    Game.iconSprite.setFrame(27);
                                    break;
                                }
                                Game.iconSprite.setPosition(colX, rowY);
                                Game.iconSprite.paint(g);
                                
                                // Slot 20 shows only its icon, whose frame depends on the count
                                // being 1.
                                if (slot != 20)
                                drawNumber(player.slots[slot], g, colX + 20, rowY + 5, (slot == player.selectedIndex ? 1 : 0),
                                        false);
                                rowY += 19;
                                lastSlot = slot;
                            }
                        }
                    } else {
                                switch (player.selectedIndex) {
                                case 1:
                                    Game.iconSprite.setFrame(4);
                                    break;
                                case 2:
                                    Game.iconSprite.setFrame(5);
                                    break;
                                case 3:
                                    Game.iconSprite.setFrame(6);
                                    break;
                                case 4:
                                    Game.iconSprite.setFrame(7);
                                    
                                    break;
                                case 5:
                                    Game.iconSprite.setFrame(15);
                                    break;
                                case 6:
                                    Game.iconSprite.setFrame(16);
                                    break;
                                case 7:
                                    Game.iconSprite.setFrame(9);
                                    break;
                                case 8:
                                    Game.iconSprite.setFrame(8);
                                    break;
                                case 9:
                                    Game.iconSprite.setFrame(17);
                                    break;
                                case 10:
                                    Game.iconSprite.setFrame(10);
                                    break;
                                case 11:
                                    Game.iconSprite.setFrame(18);
                                    break;
                                case 12:
                                    Game.iconSprite.setFrame(19);
                                    break;
                                case 13:
                                    Game.iconSprite.setFrame(11);
                                    break;
                                case 14:
                                    Game.iconSprite.setFrame(20);
                                    break;
                                case 15:
                                    Game.iconSprite.setFrame(22);
                                    break;
                                case 16:
                                    Game.iconSprite.setFrame(26);
                                    break;
                                case 17:
                                    Game.iconSprite.setFrame(13);
                                    break;
                                case 18:
                                    Game.iconSprite.setFrame(12);
                                    break;
                                case 19:
                                    Game.iconSprite.setFrame(23);
                                    break;
                                case 20:
                                    if (player.slots[player.selectedIndex] == 1)
                                        Game.iconSprite.setFrame(28);
                                    else
                                        Game.iconSprite.setFrame(29);
                                    break;
                                case 21:
                                    Game.iconSprite.setFrame(27);
                                    break;
                                case 22:
                                    Game.iconSprite.setFrame(27);
                                    break;
                                case 23:
                                    Game.iconSprite.setFrame(27);
                                    break;
                                }
                                Game.iconSprite.setPosition(colX, rowY);
                                Game.iconSprite.paint(g);
                                
                                if (player.selectedIndex != 20)
                                drawNumber(player.slots[player.selectedIndex], g, colX + 21, rowY + 5, sub, false);
                                rowY += 19;
                                if (poisoned && poisonTicks > 0) {
                                    Game.iconSprite.setFrame(12);
                                    Game.iconSprite.setPosition(colX, rowY);
                                    Game.iconSprite.paint(g);
                                    // Ticks divided by 25 give the seconds shown; 60 ticks show 2.
                                    int seconds = poisonTicks / 25;
                                    drawNumber(seconds, g, colX + 21, rowY + 5, 1, false);
                                    rowY += 19;
                                }
                                if (player.active) {
                                    Game.iconSprite.setFrame(13);
                                    Game.iconSprite.setPosition(colX, rowY);
                                    Game.iconSprite.paint(g);
                                    for (int i = 0; i < player.pickups.size(); i++)
                                        if (((Pickup) player.pickups.elementAt(i)).type == 0) {
                                            // Only the first pickup of type 0 supplies the timer
                                            // shown.
                                            int seconds = ((Pickup) player.pickups.elementAt(i)).timer / 25;
                                            drawNumber(seconds, g, colX + 21, rowY + 5, 1, false);
                                            break;
                                        }
                                    
                                }
                    }
                    // The right-hand panel is skipped when the item column has been pushed to
                    // within 80 px of the right edge.
                    if (colX < Game.viewWidth - 80) {
                        int infoY = 8;
                        if (viewMode == 1 || viewMode == 2) {
                            infoY = 47;
                            g.drawImage(Game.panelImage,
                                    borderRight - 5 - 34, borderTop + 5, 20);
                            drawNumber(countD + countC0, g, borderRight - 8, borderTop + 8, 0,
                                    true);

                            drawNumber(player.ammo, g, borderRight - 8, borderTop + 19, 0, true);
                            drawNumber(player.reserve, g, borderRight - 8, borderTop + 30, 1, true);
                        }
                        if (viewMode == 1 || viewMode == 2 || viewMode == 3) {
                            if (loadedFromSave) {
                                if (Game.timeLeft > -1) {
                                    drawNumber(player.coins, g, borderRight - 5, borderTop
                                            + infoY + 12, sub, true);
                                    // Time shows as m:ss. A leading 0 is drawn at -16 for seconds
                                    // under 10, the colon glyph (frame 20) at -24, and the minutes
                                    // right-aligned before it. 125 s shows 2:05.
                                    drawNumber(Game.timeLeft % 60, g, borderRight - 5, borderTop + infoY, 0,
                                            true);
                                    if (Game.timeLeft % 60 < 10) {
                                        Game.numberFont.setFrame(0);
                                        Game.numberFont.setPosition(borderRight - 5 - 16,
                                                borderTop + infoY);
                                        Game.numberFont.paint(g);
                                    }
                                    Game.numberFont.setFrame(20);
                                    Game.numberFont.setPosition(borderRight - 5
                                            - 24, borderTop + infoY);
                                    Game.numberFont.paint(g);
                                    drawNumber(Game.timeLeft / 60, g, borderRight - 5 - 24, borderTop
                                            + infoY, 0, true);
                                } else {
                                    drawNumber(player.coins, g, borderRight - 5, borderTop
                                            + infoY, sub, true);
                                }
                            } else {
                                drawNumber(player.coins, g, borderRight - 5, borderTop
                                        + infoY + 12, 0, true);
                                drawNumber(elapsedSeconds % 60, g, borderRight - 5, borderTop + infoY, 0, true);
                                if (elapsedSeconds % 60 < 10) {
                                    Game.numberFont.setFrame(0);
                                    Game.numberFont.setPosition(borderRight - 5 - 16,
                                            borderTop + infoY);
                                    Game.numberFont.paint(g);
                                }
                                Game.numberFont.setFrame(20);
                                Game.numberFont.setPosition(borderRight - 5 - 24,
                                        borderTop + infoY);
                                Game.numberFont.paint(g);
                                drawNumber(elapsedSeconds / 60, g, borderRight - 5 - 24, borderTop
                                        + infoY, 0, true);
                            }
                        }
                    }
                }

                if (overlay != null) {
                    int current = 0;
                    int maximum = 0;
                    int loadedCurrent = 0;
                    int loadedMaximum = 0;
                    if (overlay instanceof Unit) {
                        current = ((Unit) overlay).count;
                        maximum = ((Unit) overlay).maxCount;
                        loadedCurrent = ((Unit) overlay).loaded;
                        loadedMaximum = ((Unit) overlay).maxLoaded;
                    } else if (overlay instanceof Soldier) {
                        // Soldier health is shown at half scale, with at least one pip while
                        // health is above zero. Health 1 shows 1 pip.
                        current = ((Soldier) overlay).health / 2;
                        if (current == 0
                                && ((Soldier) overlay).health > 0) {
                            current = 1;
                        }
                        maximum = ((Soldier) overlay).maxHealth / 2;
                    } else if (overlay instanceof Building) {
                        current = ((Building) overlay).hp;

                        maximum = ((Building) overlay).maxHp;
                    }
                    if (current > 0) {
                        int offset = 0;
                        // Rule as for the player's bar: drawn one row lower, with loaded pips
                        // after the health pips.
                        if (borderLeft + 6 + maximum * 6 < borderRight
                                - 5 - 34 - 7 || loadedCurrent == 0) {
                            offset = maximum;
                            Game.barSprite.setFrame(2);

                            for (int i = 0; i < current; i++) {
                                Game.barSprite.setPosition(borderLeft + 6 + i * 6
                                        , borderTop + 11);
                                if (borderLeft + 6 + i * 6 < borderRight
                                        - 5 - 34 - 7) {
                                    Game.barSprite.paint(g);
                                }
                            }
                            Game.barSprite.setFrame(3);

                            for (int i = current; i < maximum; i++) {
                                Game.barSprite.setPosition(borderLeft + 6 + i * 6
                                        , borderTop + 11);
                                if (borderLeft + 6 + i * 6 < borderRight
                                        - 5 - 34 - 7) {
                                    Game.barSprite.paint(g);
                                }
                            }
                        }

                        if (loadedMaximum > 0) {
                            Game.barSprite.setFrame(4);

                            int i;

                            for (i = 0; i < loadedCurrent; i++) {
                                Game.barSprite.setPosition(borderLeft + 6
                                        + (i + offset) * 6, borderTop + 11);
                                if (borderLeft + 6 + (i + offset) * 6 < borderRight
                                        - 5 - 34 - 7) {
                                    Game.barSprite.paint(g);
                                }
                            }

                            Game.barSprite.setFrame(5);

                            for (i = loadedCurrent; i < loadedMaximum; i++) {
                                Game.barSprite.setPosition(borderLeft + 6
                                        + (i + offset) * 6, borderTop + 11);
                                if (borderLeft + 6 + (i + offset) * 6 < borderRight
                                        - 5 - 34 - 7) {
                                    Game.barSprite.paint(g);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (showFps) {

            Game.drawText("FPS: " + String.valueOf(fps), g, Game.viewWidth, 5,
                    Game.viewHeight - 36, 0, false,
                    false);
            Game.drawText("Delay: "
                    + String.valueOf(frameDelay), g, Game.viewWidth, 5,
                    Game.viewHeight - 24, 0, false,
                    false);
            Game.drawText("SkipFr: "
                    + String.valueOf(frameSkip), g, Game.viewWidth, 5,
                    Game.viewHeight - 12, 0, false,
                    false);
            Game.drawText("Mem: "
                    + String.valueOf(Game.freeMemoryKb()) + "k", g, Game.viewWidth,
                    5, Game.viewHeight - 48, 0, false,
                    false);
        }

        if (missionWon) {
            if (fastForward) {
                // A tiled overlay sprite is laid every 123 x 10 px: over the whole screen for
                // fast-forward and after a loss, otherwise only along the bottom 22 px.
                for (int j = 0; j < Game.canvas.getWidth(); j += 123) {
                    for (int j1 = 0; j1 < Game.canvas.getHeight(); j1 += 10) {
                        Game.tileSprite.setFrame(2);

                        Game.tileSprite.setPosition(j, j1);
                        Game.tileSprite.paint(g);
                    }

                }

            } else {
                for (int j = 0; j < Game.canvas.getWidth(); j += 123) {
                    for (int j1 = Game.canvas.getHeight() - 22; j1 < Game.canvas
                            .getHeight(); j1 += 10) {
                        Game.tileSprite.setFrame(1);
                        Game.tileSprite.setPosition(j, j1);
                        Game.tileSprite.paint(g);
                    }

                }
            }
            Game.iconSprite.setFrame(2);

            Game.iconSprite.setPosition(Game.canvas.getWidth() - 21,
                    Game.canvas.getHeight() - 20);
            Game.iconSprite.paint(g);
        }

        if (missionLost) {
            for (int j = 0; j < Game.canvas.getWidth(); j += 123) {
                for (int j1 = 0; j1 < Game.canvas.getHeight(); j1 += 10) {
                    Game.tileSprite.setFrame(2);

                    Game.tileSprite.setPosition(j, j1);
                    Game.tileSprite.paint(g);
                }

            }
            Game.drawText(Game.textGameOver, g, Game.canvas.getWidth(),
                    Game.canvas.getWidth() / 2, Game.canvas.getHeight() / 2 - 10, 1, false, true);
            if (loadedFromSave) {
                Game.drawText(Game.textRetryHint, g, Game.canvas.getWidth(),
                        Game.canvas.getWidth() / 2, Game.canvas.getHeight() / 2 + 5, 1, false, true);
            }
            Game.iconSprite.setFrame(2);

            Game.iconSprite.setPosition(Game.canvas.getWidth() - 21,
                    Game.canvas.getHeight() - 20);
            Game.iconSprite.paint(g);
            
            if (loadedFromSave) {
                Game.iconSprite.setFrame(3);

                Game.iconSprite.setPosition(4,
                        Game.canvas.getHeight() - 20);
                Game.iconSprite.paint(g);
            }
            
        }

        if (messageTicks > 0) {
            Game.drawText(messageText, g, Game.canvas.getWidth() > 140 ? 140 : Game.canvas.getWidth() - 10,
                    Game.canvas.getWidth() / 2, Game.canvas.getHeight() / 2 + 7, 0, true, true);
        }
    }

    /**
     * While a code is being entered, only the key codes 48..57 (the characters '0' to '9') are
     * taken as digits. Every other key is swallowed.
     */
    protected final void keyPressed(int action) {
        // Cleared first, so the following test never fires.
        pendingReturn = false;
        if (pendingReturn) {
            Game.warningText = " ";
        }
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
        // OK confirms a selection, leaves a vehicle, uses items from slot 7 up, or otherwise
        // starts an attack. The attack lasts until OK is released.
        if (action == Game.keyOk || action == Game.keyOkAlt) {
            if (selectingTarget) {
                selectingTarget = false;
                player.selectWeapon(player
                        .selectedIndex);
            } else if (currentScreen instanceof Vehicle) {
                ((Vehicle) currentScreen).release(false);
            } else if (player.selectedIndex >=
                    7) {
                player.useItem(player
                        .selectedIndex);
            } else {
                pendingAttack = true;
            }
            return;
        }
        if (action == Game.keyUp || action == Game.keyUpAlt) {
            pendingUp = true;
            // Turn requests queue into `scrollOffset`, limited to -2..2.
            if (!selectingTarget && (scrollOffset > -2)) {
                scrollOffset--;
            } else if (selectingTarget) {
                // In selection, up moves back one column and then one more item if that leaves
                // index 5 or lower.
                for (int i = 0; i < moveCount; i++) {
                    player.cycleWeapon(false, false);
                }
                if ((player.selectedIndex <= 5)) {
                    player.cycleWeapon(true, false);
                }
            }
            return;
        }
        if (action == Game.keyLeft || action == Game.keyLeftAlt) {
            pendingLeft = true;
            if (selectingTarget) {
                player.cycleWeapon(false, true);
            }
            return;
        }
        if (action == Game.keyDown || action == Game.keyDownAlt) {
            pendingDown = true;
            if (!selectingTarget && scrollOffset < 2) {
                scrollOffset++;
            } else if (selectingTarget) {
                for (int i = (player.selectedIndex <= 6 ? 1
                        : 0); i < moveCount; i++) {
                    player.cycleWeapon(true, false);
                }
            }
            return;
        }
        if (action == Game.keyRight || action == Game.keyRightAlt) {
            pendingRight = true;
            if (selectingTarget) {
                player.cycleWeapon(true, true);
            }
            return;
        }
        if (action == Game.keyFire || action == Game.keyFireAlt) {
            pendingFire = true;
            return;
        }
        if (action == Game.keyA || action == Game.keyAAlt) {
            if (currentScreen instanceof Vehicle) {
                ((Vehicle) currentScreen).release(true);
            } else if (!selectingTarget) {
                selectingTarget = true;
                selectedSlot = player.selectedIndex;
            } else {
                player.cycleWeapon(true, true);
            }
        } else if (action == Game.keyB || action == Game.keyBAlt) {
            if (currentScreen instanceof Vehicle) {
                ((Vehicle) currentScreen).release(true);
            } else if (!selectingTarget) {
                selectingTarget = true;
                selectedSlot = player.selectedIndex;
            } else {
                player.cycleWeapon(false, true);
            }
        } else if (action == Game.keyC || action == Game.keyCAlt) {
            if (selectingTarget) {
                if (selectedSlot != 0) {
                    player.selectedIndex = selectedSlot;
                }
                selectingTarget = false;
            } else if (missionLost) {
                pendingBack = true;
            } else if (currentScreen instanceof Vehicle) {
                ((Vehicle) currentScreen).release(true);
            } else {
                int i = ((Marker) Game.bases
                        .elementAt(0)).x / 20;
                int j = ((Marker) Game.bases
                        .elementAt(0)).y / 20;
                // The flag passed on is true only when the player stands on the home base tile.
                exitLevel(player.x / 20 == i
                        && player.y / 20 == j,
                        true);
            }
        } else if (action == Game.keyD || action == Game.keyDAlt) {
            // D retries after a loss, returns after a win, or otherwise toggles the minimap if
            // `slots[20]` is above 0.
            if (missionLost) {
                pendingReturn = true;
                cursorMode = false;
            } else if (missionWon && !cursorMode) {
                pendingReturn = true;
            } else
                if (player.slots[20] > 0) {
                        cursorMode = !cursorMode;
                }
        } else if (action == Game.keyE || action == Game.keyEAlt) {
            // Starts code entry. The code is applied on release of the same E key variant that
            // started it.
            pendingReturn = true;
            enteringCode = true;
            cheatInput = "";
            cheatOptionA = (action == Game.keyE);
            cheatOptionB = (action == Game.keyEAlt);
        } else if (action == Game.keyF || action == Game.keyFAlt) {
            // View mode cycles 1, 2, 3, 4, 0.
            if (++GameScreenImpl.viewMode == 5)
            {
                GameScreenImpl.viewMode = 0;
            }
        } else if (action == Game.keyG || action == Game.keyGAlt) {
            int i1 = ((Marker) Game.bases.elementAt(0)).x / 20;
            int j1 = ((Marker) Game.bases
                    .elementAt(0)).y / 20;
            // On the home base tile this saves the player's state and reopens the current level.
            // Elsewhere it uses item 16 if the player has any.
            if (player.x / 20 == i1
                    && player.y / 20 == j1) {
                Game.savedCount = Game.gameScreen.player.count;
                Game.savedAmmo = Game.gameScreen.player.ammo;
                Game.savedReserve = Game.gameScreen.player.reserve;
                Game.savedReserveCap = Game.gameScreen.player.reserveCap;
                Game.savedGems = Game.gameScreen.player.gems;
                Game.savedScore = Game.gameScreen.player.coins;
                Game.savedSlots = Game.gameScreen.player.slots;
                Game.savedBoxes = Game.gameScreen.player.boxes;
                Game.savedArmor = Game.gameScreen.player.armor;
                Game.savedPower = Game.gameScreen.player.power;
                Game.savedShield = Game.gameScreen.player.shield;
                Game.savedLoaded = Game.gameScreen.player.maxLoaded;
                Game.savedCapacity = Game.gameScreen.player.selectedIndex;
                Game.savedSelected = Game.gameScreen.player.reserved;
                Game.savedReserved = Game.gameScreen.player.extra;
                Game.savedExtra = player.level1;
                Game.savedLevel1 = player.level2;
                Game.savedLevel2 = player.level3;
                quit = true;
                tm = null;
                Game.cleanup();
                Game.screen.openLevel(
                        Game.gameScreen.levelNumber, true,
                        false, false);
            } else if (player.slots[16] > 0) {
                player.useItem(16);
            }
        } else if (action == -11) {
            if (selectingTarget) {
                if (selectedSlot != 0) {
                    player.selectedIndex = selectedSlot;
                }
                selectingTarget = false;
            } else if (missionLost) {
                pendingBack = true;
            } else {
                int i = ((Marker) Game.bases
                        .elementAt(0)).x / 20;
                int j = ((Marker) Game.bases
                        .elementAt(0)).y / 20;
                exitLevel(player.x / 20 == i
                        && player.y / 20 == j,
                        true);
            }
        }
    }

    protected final void keyReleased(int action) {
        // From level 7 on, each key release has a chance to append the next character, while hints
        // are on and warnings are not suppressed.
        if (levelNumber >= 7 && hintsEnabled && !Game.suppressWarning) {
            if (Game.randomInt(0, 5) == 0) {
                switch (Game.warningText.length()) {
                    case 0:
                        Game.warningText += "I";
                        break;

                    case 3:
                        Game.warningText += "e";
                        break;

                    case 6:
                        Game.warningText += "l";
                        break;

                    case 7:
                        Game.warningText += " ";
                        break;

                    case 8:
                        Game.warningText += "r";
                        break;

                    case 9:
                        Game.warningText += "e";
                        break;

                    case 13:
                        Game.warningText += "t";
                        break;

                    case 15:
                        Game.warningText += "a";
                        break;

                    case 16:
                        Game.warningText += "t";
                        break;

                    case 17:
                        Game.warningText += "i";
                        break;

                    case 22:
                        Game.warningText += "e";
                        break;

                    case 23:
                        Game.warningText += "y";
                        break;

                    case 24:
                        Game.warningText += ".";
                        break;
                }
            }
        }
        if (action == Game.keyUp || action == Game.keyUpAlt) {
            pendingUp = false;
        } else if (action == Game.keyLeft
                || action == Game.keyLeftAlt) {
            pendingLeft = false;
        } else if (action == Game.keyDown
                || action == Game.keyDownAlt) {
            pendingDown = false;
        } else if (action == Game.keyRight
                || action == Game.keyRightAlt) {
            pendingRight = false;
        } else if (action == Game.keyOk || action == Game.keyOkAlt) {
            pendingAttack = false;
        } else if (action == Game.keyFire
                || action == Game.keyFireAlt) {
            pendingFire = false;
        } else if ((action == Game.keyE && cheatOptionA)
                || (action == Game.keyEAlt && cheatOptionB)) {
            cheatOptionA = false;
            cheatOptionB = false;
            if (enteringCode) {
                enteringCode = false;
                // Codes match by prefix, and extra digits are ignored, except for the level-jump
                // code.
                if (cheatInput.startsWith("5065290")) {
                    player.coins += 1000;
                    player.reserve += 30;
                    messageText = "Вы получили 1000 монет.";
                    messageTicks = 40;
                } else if (cheatInput.startsWith("3246802")) {
                    missionWon = true;
                    messageText = "Миссия окончена.";
                    messageTicks = 40;
                } else if (cheatInput.startsWith("3474053")) {
                    for (int i = 0; i < player.slots.length; i++) {
                        player.slots[i] = 99;
                    }
                    messageText = "Вы получили всё оружие.";
                    messageTicks = 40;
                } else if (cheatInput.startsWith("2224321")) {
                    // The digits after the 7-character prefix give the target level, minus one and
                    // capped at 40. A missing or non-numeric suffix throws
                    // `NumberFormatException`.
                    levelNumber =
                            Integer.parseInt(cheatInput.substring(7)) - 1;
                    if (levelNumber > 40) {
                        levelNumber = 40;
                    }
                    Game.savedCount = (player.count);
                    Game.savedAmmo = (player.ammo);
                    Game.savedReserve = (player.reserve);
                    Game.savedReserveCap = (player.reserveCap);
                    Game.savedGems = (player.gems);
                    Game.savedScore = player.coins;
                    Game.savedSlots = (player.slots);
                    Game.savedBoxes = Game.gameScreen.player.boxes;
                    Game.savedArmor = (player.armor);
                    Game.savedPower = (player.power);
                    Game.savedShield = (player.shield);
                    Game.savedLoaded = (player.maxLoaded);
                    Game.savedCapacity = (player.selectedIndex);
                    Game.savedSelected = (player.reserved);
                    Game.savedReserved = (player.extra);
                    Game.savedExtra = (player.level1);
                    Game.savedLevel1 = (player.level2);
                    Game.savedLevel2 = (player.level3);
                    quit = true;
                    Game.screen.openLevel(
                            levelNumber,
                            false,
                            false, false);
                } else if (cheatInput.startsWith("79")) {
                    showFps = !showFps;
                }
                cheatInput = "";
            }
        }
        // Unlike the block above, these appends run on every key release, with no chance roll and
        // no level condition.
        if (hintsEnabled) {
            switch (Game.warningText.length()) {
                case 25:
                    Game.warningText += " ";
                    break;
                case 26:
                    Game.warningText += "~";
                    break;

                case 30:
                    Game.warningText += " ";
                    break;

                case 31:
                    Game.warningText += ":";
                    break;

                case 32:
                    Game.warningText += "-";
                    break;
            }
        }
    }

    /**
     * True for tile coordinates inside the map; the upper bounds are exclusive.
     */
    public static boolean inBounds(int i, int j) {
        if (i < 0 || j < 0 || i >= Game.mapWidth
                || j >= Game.mapHeight) {
            return false;
        }
        return true;
    }

    /**
     * Before 15 samples exist, this returns the latest one-second reading instead of an average.
     */
    public final long averageFps() {
        if (fpsSamples >= 15) {
            return (long) (fpsSum / fpsSamples);
        }
        return fps;
    }

    /**
     * Same rule as `averageFps`: the last `frameDelay` is returned until 15 samples exist.
     */
    public final long averageDelay() {
        if (fpsSamples >= 15) {
            return (long) (delaySum / fpsSamples);
        }
        return frameDelay;
    }
}
