/*
 * Holds, as static fields, the state that every screen and game object shares, with the helpers
 * that read and write it. At start-up initialize starts the MIDlet, loadResources fills the texts
 * from a locale table, and initWorld loads the images and builds an empty one-tile map. A level is
 * built in a fixed order: loadLevel or generateMap calls newMap, which clears every list and
 * rebuilds the tiled layers and the LayerManager; then loadLevelData places the objects; then
 * prepareLevel builds the player from the saved* fields. The saved* fields carry the player
 * between levels, and saveGame and loadGame store them in the order carried() gives. Options, key
 * bindings and high scores each live in a record store that holds one big-endian int per record,
 * with the record id used as the slot.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The game's shared state and helpers: the application shell (display, screens, saved options,
 * texts, music, record stores), the world of the running level (map layers, object lists, images)
 * and the player's stats carried between levels.
 */
public final class GameWorld {

    // ---- application shell ----
    public static tanksMidlet midlet;
    public static Display display;
    public static Engine engine;
    public static int alphaLevels;
    public static boolean ready;
    public static Vector vectorList;
    /** 1 intro, 2 game, 3 menu, 4 shop, 5 PIN entry, 6 two-player canvas, 7 start-up. */
    public static int state;
    /** Set while the MIDlet is paused by the platform. */
    public static boolean paused;

    public static GameScreen menuScreen;
    public static GameScreenImpl gameScreen;
    public static IntroScreen introScreen;
    public static ShopScreen shop;
    public static PinEntryCanvas overlay;
    public static Object overlayScreen;
    public static Object aboutScreen;
    public static ImageData resources;
    public static Player musicPlayer;

    public static int screenWidth;
    public static int screenHeight;
    /**
     * The pixel step between lines in drawText, and the height of the selection bar in drawCursor.
     */
    public static int lineHeight;
    public static int scrollStep;
    public static int extraLines;
    public static Font smallFont;

    // ---- options ("options" record store) ----
    public static boolean optionFirstRun;
    /**
     * The option* fields hold the options as they were read; loadOptions copies them into the live
     * settings below.
     */
    public static int optionVibration;
    public static boolean optionEffects;
    public static boolean optionHelp;
    public static int optionVolume;
    public static int optionCountry;
    public static boolean firstRun = true;
    public static boolean vibrationEnabled;
    public static boolean effectsEnabled = true;
    public static boolean hintsEnabled = true;
    public static int volume = 100;
    /**
     * DelayedTask's tune playback returns at once while this is false, so no music starts.
     */
    public static boolean soundEnabled;
    public static boolean soundPaused;
    /** Graphics detail: 2 and up adds clouds and big explosions, 3 and up smoke animation. */
    public static int detailLevel = 3;

    // ---- key bindings ("controls" record store); -10000 is an unassigned key ----
    public static int primaryLeft, primaryRight, primaryUp, primaryDown, primaryFire, primaryBack, primaryAction;
    public static int primaryKey7, primaryKey8, primaryKey9, primaryKey10, primaryKey11, primaryKey12;
    public static int primaryKey13, primaryKey14, primaryKey15;
    public static int secondaryLeft, secondaryRight, secondaryUp, secondaryDown, secondaryFire, secondaryBack, secondaryAction;
    public static int secondaryKey7, secondaryKey8, secondaryKey9, secondaryKey10, secondaryKey11, secondaryKey12;
    public static int secondaryKey13, secondaryKey14, secondaryKey15;
    /**
     * Defaults for the 32 bindings, in the order loadControls assigns them: entries 0 to 15 are
     * the primary set and 16 to 31 the secondary set. A stored record in the "controls" store
     * replaces the matching entry.
     */
    private static final int[] DEFAULT_CONTROLS = {
        -3, -4, -1, -2, -5, -6, 35, 49, 51, -7, 42, 55, 48, -10000, -10000, -10000,
        52, 54, 50, 56, 53, -10000, -10000, -10000, -10000, -10000, -10000, -10000, -10000, -10000, -10000, -10000 };
    /** Fixed navigation keys of the menus, beside the bindings. */
    public static final int keyUpAlt = 50, keyDownAlt = 56, keyLeftAlt = 52, keyRightAlt = 54, keySelectAlt = 53;
    public static final int leftSoftKey = -6, leftSoftKeyAlt = -21, rightSoftKey = -7, rightSoftKeyAlt = -22;
    public static final int leftKey = -3, leftKeyAlt = 52, rightKey = -4, rightKeyAlt = 54;

    // ---- build switches ----
    public static final boolean demoMode = false;
    /**
     * These switches are final constants, so every branch that tests one goes the same way on
     * every run.
     */
    public static final boolean fullMode = false;
    public static final boolean devMode = false;
    public static final boolean unlockedDefault = false;
    public static final boolean frameSkipEnabled = true;
    public static final boolean bonusLifeEnabled = false;
    public static final boolean directControl = false;
    public static final boolean hardcoreMode = false;
    public static final boolean restrictBuild = false;
    public static final boolean balancedSpawn = false;
    public static final boolean suppressWarning = false;
    public static final boolean timedEventActive = false;
    public static boolean terminated;

    // ---- registration and device code ----
    public static int userId;
    public static int userIdType;
    public static boolean registered;
    public static String userKey = "";
    public static String prefix = "";
    public static String prefixBase = "";
    public static int codeState;
    public static String serialSuffix = "~1";
    public static String clientCode = "";
    public static String version = "";
    public static Vector countries = new Vector();
    public static int countryCount;
    /**
     * -1 means no country has been chosen; selectCountry changes it only for an index inside
     * 0..countryCount-1.
     */
    public static int countryIndex = -1;
    public static int[] countrySeeds = new int[0];
    public static int[] unlockCodes = new int[0];
    public static String smsNumber = "";
    public static String price = "";
    public static String providerName = "";
    /**
     * selectCountry sets the prefix and suffix from the country row, and DelayedTask.smsText puts
     * them around the client code. A one-character prefix is joined to the code with no space, a
     * longer one with a space, and an empty one adds nothing.
     */
    public static String smsPrefix = "";
    public static String smsSuffix = "";
    public static String smsCommand = "";
    /**
     * When set, smsText puts smsCommand and a space in front of the prefix.
     */
    public static boolean useSmsCommand;
    public static boolean keyRequestMode;
    public static String textCountry = "";

    // ---- online statistics ----
    public static String language = "cn";
    /**
     * loadResources passes this to loadLocale, which reads "/lang_" + locale + ".txt", so "cn"
     * gives "/lang_cn.txt".
     */
    public static String locale = "cn";
    public static String deviceModel = "";
    public static String deviceLanguage = "";
    public static String screenSize = "";
    public static int savedLevel;
    public static int savedFps;
    public static int savedFrameDelay;
    public static int savedStat9;
    public static int savedStat10;
    public static int savedStat11;
    public static int textTimeout = 15000;
    public static int dataTimeout = 30000;
    public static int downloadedBytes;
    public static String pageTitle = "";
    public static String pageText = "";
    public static String highlightValue = "";
    public static String warningText = "";

    // ---- texts, filled from the locale table ----
    public static String labelPlay, labelPin, labelRegister, labelOptions, labelAbout, labelHelp, labelExit;
    public static String labelNewGame, labelOnline, labelLoadGame, labelHighScores, labelTraining, labelBack;
    public static String labelSound, labelVibration, labelEffects, labelHintsOn, labelHintsOff, labelControls;
    public static String labelResetSettings, labelEmptySlot, labelAutoSave, labelYes, labelNo, labelOn, labelOff;
    public static String labelResume, labelSaveGame, labelExitToMenu, labelSendSms, labelEnterCode;
    public static String labelChangeCountry, labelRequestKey, labelConfirmExit, labelCancelExit, labelStart;
    public static String labelVisitSite, labelEnterPin, labelCountryInfo, labelWaiting, labelOnlineExit;
    public static String labelKeyLeft, labelKeyRight, labelKeyUp, labelKeyDown, labelKeyFire, labelKeyBack;
    public static String labelKeyAction, labelKey7, labelKey8, labelKey9, labelKey10, labelKey11, labelKey12;
    public static String labelKey13, labelKey14, labelKey15, labelSaveControls;
    public static String headerControls, headerControlsMiddle, headerControlsLast;
    public static String abbrLevel, abbrMoney, abbrScore, wordLevel, wordMoney, wordScore, titleHighScores;
    public static String textResetConfirm, textHelp, textExitConfirm, textSaveInfo, textSite, textPin;
    public static String textChooseCountry, textCountryInfo, textConnecting, templateSms, templateKeyRequest;
    public static String messageTemplate, aboutText, webInfoText, wapInfoText, siteUrl;
    /** The version for the about text; its [VER] tag is filled at start-up. */
    public static String versionLabel = "[VER]";
    public static String webDefault, wapDefault, offlineTitle, offlineMessage, offlineRetry, offlineExit;
    public static String cancelLabel, waitingLabel, selectDeviceLabel, labelHostGame, labelJoinGame;
    public static String enterLabel, pinLabel, successLabel, failLabel;
    public static String msgNoTarget, msgNotAllowed, msgUpgradeFirst;
    public static String textGameOver, textRetryHint, textVictoryFirst, textVictorySecond;
    public static String textMissionComplete, textMissionSpecial;

    // ---- the running level ----
    public static int mapWidth = 1;
    public static int mapHeight = 1;
    /**
     * The four layers share the map size and use 20-pixel tiles, each with its own tileset;
     * loadFromBytes and generateMap fill their cells.
     */
    public static TiledLayer groundLayer, wallLayer, obstacleLayer, decorLayer;
    public static LayerManager layers;
    /**
     * newMap empties each of these lists, so objects from one level never survive into the next.
     */
    public static Vector units = new Vector();
    public static Vector traps = new Vector();
    public static Vector orbs = new Vector();
    public static Vector projectiles = new Vector();
    public static Vector removedProjectiles = new Vector();
    public static Vector decals = new Vector();
    public static Vector smokeList = new Vector();
    public static int maxBombs = 40;
    /**
     * bombs holds up to maxBombs entries; newMap allocates a new array of that size and sets
     * bombTotal back to 0.
     */
    public static Bomb[] bombs = new Bomb[maxBombs];
    public static int bombTotal;
    /**
     * The turret, building and base slot arrays keep fixed sizes of 40, 20 and 9, and newMap
     * replaces each with an empty array.
     */
    public static Soldier[] soldiers = new Soldier[40];
    public static int soldierCount;
    public static Barricade[] barricades = new Barricade[20];
    public static BoardSprite[] trapSlots = new BoardSprite[9];
    /**
     * The number of enemy bases: loadLevelData adds one for each base line whose side flag is 0,
     * and generateMap sets it to 1.
     */
    public static int trapCount;
    /**
     * Tanks still to come, one count for each of six tank kinds. prepareLevel sums each side into
     * the screen's totals, and missionResult needs the enemy sum to be 0 before the level can be
     * won.
     */
    public static int enemyReserve1, enemyReserve2, enemyReserve3, enemyReserve4, enemyReserve5, enemyReserve6;
    public static int allyReserve1, allyReserve2, allyReserve3, allyReserve4, allyReserve5, allyReserve6;
    /** 'A' destroy every enemy, 'B' hold out until the time runs out. */
    public static char missionType = 'A';
    /** Seconds left, -1 for no limit. */
    public static int timeLeft = -1;
    /**
     * newMap resets this to 1; a "mission" line in the level data sets it, and generateMap sets 2.
     */
    public static int difficulty = 1;
    public static int sightRange = 6;
    /**
     * A start tile: generateMap clamps it inside the border, and prepareLevel uses it times 20
     * when the map has no base.
     */
    public static int startX, startY;

    // ---- images ----
    public static Image bombImage, bigBuildImage, orbImage, trapImage, smokeImage, soldierImage;
    public static Image projectileImage, lightSprites, heavySprites, iconImage, friendlyImage, enemyImage;
    public static Image explosionA, explosionB, explosionC, plasmaExplosion, redExplosion, cloudImage, panelImage;
    public static Sprite iconSprite, numberFont, barSprite, tileSprite;
    /**
     * markerImage is a 1x1 image made in initWorld and shared by every ItemSprite marker of the
     * layer order.
     */
    private static Image groundTiles, wallTiles, waterTiles, decorTiles, markerImage, menuBackground;

    // ---- the player's stats carried between levels (see GameScreenImpl for the field order) ----
    public static int savedHealth, savedAmmo, savedReserve, savedReserveCap, savedGems, savedMoney, savedScore;
    public static int savedArmor, savedPower, savedShield, savedMaxShieldPips, savedSelected, savedReserved;
    public static int savedExtra, savedLevel1, savedLevel2, savedLevel3, savedSpeed, savedWeaponLevel;
    public static int savedBonuses, savedKills, savedShots, savedHits, savedDeaths, savedRockets, savedMines;
    /**
     * Both arrays hold Unit.SLOTS and Unit.BOXES entries. resetProgress and loadGame replace them
     * with new arrays, and prepareLevel copies them into the player's own arrays.
     */
    public static int[] savedSlots = new int[Unit.SLOTS];
    public static int[] savedBoxes = new int[Unit.BOXES];
    // ---- the player's stats when the level started, restored on a retry ----
    public static int startHealth, startAmmo, startReserve, startReserveCap, startGems, startCoins;
    public static int startArmor, startPower, startShield, startShieldPips, startMaxShieldPips, startSelected;
    public static int startReserved, startExtra, startLevel1, startLevel2, startLevel3;
    public static int[] startSlots = new int[Unit.SLOTS];
    public static int[] startBoxes = new int[Unit.BOXES];

    /**
     * The one generator behind randomInt, shared by map generation and spawning.
     */
    private static final Random rand = new Random();

    /**
     * Only records the MIDlet. Every other member is static, so this must run before initialize,
     * and before any resource reading that uses midlet.getClass().
     */
    public GameWorld(tanksMidlet m) {
        midlet = m;
    }

    /** The first start: sets the application up and opens its screens; later calls do nothing. */
    public static void initialize() {
        // Calls initApp and resumeGame only while engine is null; once engine has been assigned,
        // further calls do nothing.
        if (engine == null) {
            midlet.initApp();
            midlet.resumeGame();
        }
    }

    public static void initSettings() {
        loadControls();
    }

    /** Applies the options read at start-up. */
    public static void loadOptions() {
        firstRun = optionFirstRun;
        // Any nonzero stored value turns vibration on.
        vibrationEnabled = optionVibration != 0;
        effectsEnabled = optionEffects;
        hintsEnabled = optionHelp;
        volume = optionVolume;
        // Only the index is copied here; the country's number, price and SMS texts stay empty
        // until selectCountry runs for it.
        countryIndex = optionCountry;
    }

    public static void pauseGame() {
        // Stopping closes the Player, so music after a pause needs a new Player, which
        // DelayedTask's tune playback creates.
        stopMusic();
    }

    public static boolean isInputBlocked() {
        return paused;
    }

    /** True out of a mission, when its sprites stand still. */
    public static boolean isOutOfMission() {
        // State 2 is the game screen; every other state counts as outside a mission.
        return state != 2;
    }

    // ---- time, random, memory ----

    public static long now() {
        return System.currentTimeMillis();
    }

    /** A uniform integer in [lo, hi). */
    public static int randomInt(int lo, int hi) {
        // The mask clears the sign bit so the remainder cannot be negative. For example,
        // randomInt(12, 19) gives 12 + (0..6), so 12 to 18. An empty or reversed range returns lo.
        return hi <= lo ? lo : lo + (rand.nextInt() & 0x7fffffff) % (hi - lo);
    }

    /** Free memory in KB. */
    public static long memorySize() {
        return Runtime.getRuntime().freeMemory() / 1024L;
    }

    // ---- resources and texts ----

    public static InputStream openResource(Class c, String name) {
        return c.getResourceAsStream(name);
    }

    /** A checksum of a resource's bytes, 0..127. */
    public static int resourceChecksum(String name) {
        // A missing resource makes openResource return null and the first read throw; the catch
        // prints it and the method returns 0.
        int sum = 0;
        try {
            InputStream in = openResource(midlet.getClass(), name);
            for (int b; (b = in.read()) != -1; ) {
                // The sum is kept to 7 bits after each byte. For the bytes 1 then 2: first 0*31+1
                // = 1, then 1*31+2 = 33.
                sum = (sum * 31 + b) & 0x7f;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sum;
    }

    /** Replaces the first occurrence of tag in template with value. */
    public static String replaceTag(String tag, String template, String value) {
        int i;
        // Returns the template unchanged when the template or value is null, or when the tag does
        // not occur. Only the first occurrence is replaced: tag "X", template "aXbX", value "1"
        // gives "a1bX".
        if (template == null || value == null || (i = template.indexOf(tag)) < 0) {
            return template;
        }
        return template.substring(0, i) + value + template.substring(i + tag.length());
    }

    /** Reads a "key=value" text table; "\n" in a value is a line break. */
    public static Hashtable readTable(String name) {
        Hashtable table = new Hashtable();
        // The whole table arrives as one string from the engine's text reader and is split here
        // into lines.
        String text = engine.getServices().getReader().readText(name);
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            // The last line may have no newline; it then runs to the end of the text.
            if (end < 0) {
                end = text.length();
            }
            // trim removes a trailing carriage return along with other spaces, so CR-LF files
            // parse the same as LF files. Spaces next to the '=' are kept inside the key and the
            // value.
            String line = text.substring(start, end).trim();
            int eq = line.indexOf('=');
            // Lines with no '=', or with '=' first and so an empty key, are skipped.
            if (eq > 0) {
                String value = line.substring(eq + 1);
                // Each two-character sequence of backslash and n becomes a real newline, so "a\nb"
                // in the file becomes two lines.
                for (int i; (i = value.indexOf("\\n")) >= 0; ) {
                    value = value.substring(0, i) + "\n" + value.substring(i + 2);
                }
                // When a key appears twice, the later line replaces the earlier one.
                table.put(line.substring(0, eq), value);
            }
            start = end + 1;
        }
        return table;
    }

    private static String text(Hashtable t, String key) {
        // A missing key gives "" rather than null, so after loadLocale every text field can be
        // drawn without a null check.
        String s = (String) t.get(key);
        return s == null ? "" : s;
    }

    public static void loadLocale(String loc) {
        Hashtable t = readTable("/lang_" + loc + ".txt");
        labelPlay = text(t, "labelPlay"); labelPin = text(t, "labelPin"); labelRegister = text(t, "labelRegister");
        labelOptions = text(t, "labelOptions"); labelAbout = text(t, "labelAbout"); labelHelp = text(t, "labelHelp");
        labelExit = text(t, "labelExit"); labelNewGame = text(t, "labelNewGame"); labelOnline = text(t, "labelOnline");
        labelLoadGame = text(t, "labelLoadGame"); labelHighScores = text(t, "labelHighScores");
        labelTraining = text(t, "labelTraining"); labelBack = text(t, "labelBack"); labelSound = text(t, "labelSound");
        labelVibration = text(t, "labelVibration"); labelEffects = text(t, "labelEffects");
        labelHintsOn = text(t, "labelHintsOn"); labelHintsOff = text(t, "labelHintsOff");
        labelControls = text(t, "labelControls"); labelResetSettings = text(t, "labelResetSettings");
        labelEmptySlot = text(t, "labelEmptySlot"); labelAutoSave = text(t, "labelAutoSave");
        labelYes = text(t, "labelYes"); labelNo = text(t, "labelNo"); labelOn = text(t, "labelOn");
        labelOff = text(t, "labelOff"); labelResume = text(t, "labelResume"); labelSaveGame = text(t, "labelSaveGame");
        labelExitToMenu = text(t, "labelExitToMenu"); labelSendSms = text(t, "labelSendSms");
        labelEnterCode = text(t, "labelEnterCode"); labelChangeCountry = text(t, "labelChangeCountry");
        labelRequestKey = text(t, "labelRequestKey"); labelConfirmExit = text(t, "labelConfirmExit");
        labelCancelExit = text(t, "labelCancelExit"); labelStart = text(t, "labelStart");
        labelVisitSite = text(t, "labelVisitSite"); labelEnterPin = text(t, "labelEnterPin");
        labelCountryInfo = text(t, "labelCountryInfo"); labelWaiting = text(t, "labelWaiting");
        labelOnlineExit = text(t, "labelOnlineExit"); labelKeyLeft = text(t, "labelKeyLeft");
        labelKeyRight = text(t, "labelKeyRight"); labelKeyUp = text(t, "labelKeyUp");
        labelKeyDown = text(t, "labelKeyDown"); labelKeyFire = text(t, "labelKeyFire");
        labelKeyBack = text(t, "labelKeyBack"); labelKeyAction = text(t, "labelKeyAction");
        labelKey7 = text(t, "labelKey7"); labelKey8 = text(t, "labelKey8"); labelKey9 = text(t, "labelKey9");
        labelKey10 = text(t, "labelKey10"); labelKey11 = text(t, "labelKey11"); labelKey12 = text(t, "labelKey12");
        labelKey13 = text(t, "labelKey13"); labelKey14 = text(t, "labelKey14"); labelKey15 = text(t, "labelKey15");
        labelSaveControls = text(t, "labelSaveControls"); headerControls = text(t, "headerControls");
        headerControlsMiddle = text(t, "headerControlsMiddle"); headerControlsLast = text(t, "headerControlsLast");
        abbrLevel = text(t, "abbrLevel"); abbrMoney = text(t, "abbrMoney"); abbrScore = text(t, "abbrScore");
        wordLevel = text(t, "wordLevel"); wordMoney = text(t, "wordMoney"); wordScore = text(t, "wordScore");
        titleHighScores = text(t, "titleHighScores"); textResetConfirm = text(t, "textResetConfirm");
        textHelp = text(t, "textHelp"); textExitConfirm = text(t, "textExitConfirm");
        textSaveInfo = text(t, "textSaveInfo"); textSite = text(t, "textSite"); textPin = text(t, "textPin");
        textChooseCountry = text(t, "textChooseCountry"); textCountryInfo = text(t, "textCountryInfo");
        textConnecting = text(t, "textConnecting"); templateSms = text(t, "templateSms");
        templateKeyRequest = text(t, "templateKeyRequest"); messageTemplate = text(t, "messageTemplate");
        webInfoText = text(t, "webInfoText"); wapInfoText = text(t, "wapInfoText"); siteUrl = text(t, "siteUrl");
        webDefault = text(t, "webDefault"); wapDefault = text(t, "wapDefault"); offlineTitle = text(t, "offlineTitle");
        offlineMessage = text(t, "offlineMessage"); offlineRetry = text(t, "offlineRetry");
        offlineExit = text(t, "offlineExit"); cancelLabel = text(t, "cancelLabel"); waitingLabel = text(t, "waitingLabel");
        // The host and join labels are read from the keys MENU_ITEM_1 and MENU_ITEM_2.
        selectDeviceLabel = text(t, "selectDeviceLabel"); labelHostGame = text(t, "MENU_ITEM_1");
        labelJoinGame = text(t, "MENU_ITEM_2"); enterLabel = text(t, "enterLabel"); pinLabel = text(t, "pinLabel");
        successLabel = text(t, "successLabel"); failLabel = text(t, "failLabel"); msgNoTarget = text(t, "msgNoTarget");
        msgNotAllowed = text(t, "msgNotAllowed"); msgUpgradeFirst = text(t, "msgUpgradeFirst");
        textGameOver = text(t, "textGameOver"); textRetryHint = text(t, "textRetryHint");
        textVictoryFirst = text(t, "textVictoryFirst"); textVictorySecond = text(t, "textVictorySecond");
        textMissionComplete = text(t, "textMissionComplete"); textMissionSpecial = text(t, "textMissionSpecial");
        // The about text is loaded once: IntroScreen fills its "X" tags.
        if (aboutText == null) {
            aboutText = text(t, "aboutText");
        }
    }

    /** Loads the text tables when the menu is first built. */
    public static void loadResources() {
        // The texts are read before ImageData is created, and ImageData then gets the same locale.
        loadLocale(locale);
        resources = new ImageData(engine);
        resources.setLocale(locale);
    }

    /** Makes a country of the table current: its number, price, provider and SMS texts. */
    public static void selectCountry(int index) {
        // An index out of range is ignored, and the previous country stays in effect.
        if (index < 0 || index >= countryCount) {
            return;
        }
        countryIndex = index;
        // The index is stored in slot 8 of the "options" store, so the choice outlasts the
        // session.
        saveInt("options", 8, index);
        // This uses columns 1 to 5 and 8 of the country's row; column 8 equal to "key" turns on
        // key-request mode, and "key".equals also handles a null entry.
        String[] row = ImageData.countryRow(index);
        smsNumber = row[1];
        price = row[2];
        providerName = row[3];
        smsPrefix = row[4];
        smsSuffix = row[5];
        keyRequestMode = "key".equals(row[8]);
    }

    // ---- text drawing ----

    private static final int[] TEXT_COLORS = {0xffe060, 0xe0e0e0, 0xff9040};

    /**
     * Draws text in the small font, style 0 highlighted, 1 plain, 2 a header. With wrap the text
     * breaks into lines of at most maxWidth pixels; centre centres each line on x. Returns the y
     * below the last line.
     */
    public static int drawText(String s, Graphics g, int maxWidth, int x, int y, int style, boolean wrap, boolean centre) {
        // With null text nothing is drawn and y comes back unchanged.
        if (s == null) {
            return y;
        }
        g.setFont(smallFont);
        // A style outside 0..2 falls back to the plain colour.
        g.setColor(TEXT_COLORS[style < 0 || style > 2 ? 1 : style]);
        // Without wrap, or with a width of 0 or less, the width is Integer.MAX_VALUE, so lines
        // break only at '\n'.
        Vector lines = wrap && maxWidth > 0 ? wrapText(s, maxWidth) : wrapText(s, Integer.MAX_VALUE);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | (centre ? Graphics.HCENTER : Graphics.LEFT));
            // Each line moves y down by lineHeight. Three lines drawn from y = 10 with a
            // lineHeight of 12 return 46.
            y += lineHeight;
        }
        return y;
    }

    /** The PIN field: the digits in large figures, with a caret while more may be typed. */
    public static void drawText(String s, int width, Graphics g, int x, int y, boolean caret) {
        // The PIN field uses the large bold monospace font and not smallFont.
        Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(f);
        g.setColor(0xffffff);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
        // now()/500 changes every half second, so the caret shows for 500 ms and hides for 500 ms.
        // It is a bar 2 pixels wide and one font height tall, 1 pixel right of the digits.
        if (caret && now() / 500L % 2L == 0L) {
            g.fillRect(x + f.stringWidth(s) + 1, y, 2, f.getHeight());
        }
    }

    /**
     * Splits the text at each '\n', then splits each paragraph at spaces so that each line fits
     * maxWidth in smallFont.
     */
    private static Vector wrapText(String s, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        // The loop allows start equal to the length, so a trailing '\n' adds an empty last line:
        // "ab\n" gives "ab" and "".
        while (start <= s.length()) {
            int nl = s.indexOf('\n', start);
            String para = s.substring(start, nl < 0 ? s.length() : nl);
            while (smallFont.stringWidth(para) > maxWidth) {
                int cut = para.length();
                // cut moves back until the character before it is a space and the text before that
                // space fits. With only "aa" fitting, "aa bb" stops at cut 3, giving the line "aa"
                // and leaving "bb".
                while (cut > 0 && (para.charAt(cut - 1) != ' ' || smallFont.stringWidth(para.substring(0, cut - 1)) > maxWidth)) {
                    cut--;
                }
                // When no space gives a fitting line, the rest of the paragraph is added whole,
                // even though it is wider than maxWidth.
                if (cut == 0) {
                    break;
                }
                lines.addElement(para.substring(0, cut - 1));
                // The space at cut - 1 is dropped, so it opens neither line.
                para = para.substring(cut);
            }
            lines.addElement(para);
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }
        return lines;
    }

    /**
     * Draws a page of text from y = scrollY, wrapped to the screen less twice the margin x (centred
     * on x when centre is set). With clip the text shows only below topMargin. Returns the y below
     * the text; footer is the room the caller keeps under it.
     */
    public static int drawTextBlock(String s, Graphics g, int w, int h, int footer, int scrollY, int x, int topMargin,
                                    boolean wrap, boolean centre, boolean clip) {
        if (clip) {
            // Clips to the area below topMargin, so text scrolled up under a header is hidden.
            g.setClip(0, topMargin, w, h - topMargin);
        }
        // Centred text always gets a 7-pixel margin on each side whatever x is; left-aligned text
        // loses x on both sides.
        int width = centre ? w - 14 : w - 2 * x;
        int bottom = drawText(s, g, width, x, scrollY, 1, wrap, centre);
        // The clip is reset to the full screen even when clip was false, so a clip set by the
        // caller before this call is lost.
        g.setClip(0, 0, w, h);
        return bottom;
    }

    /**
     * Draws the menu frame: with background the screen is cleared to the menu backdrop; with panel
     * a box of the given height is drawn in the middle; with edges the strips above and below the
     * box are painted over. Returns the top y of the box's content.
     */
    public static int drawFrame(Graphics g, int height, int w, int h, boolean background, boolean panel, boolean edges) {
        // Centres the box vertically: with h = 208 and height = 100, top is 54.
        int top = (h - height) / 2;
        if (background) {
            g.setColor(0x101808);
            g.fillRect(0, 0, w, h);
            if (menuBackground != null) {
                // The backdrop is tiled across the width, each copy resting on the bottom edge of
                // the screen.
                for (int i = 0; i < w; i += menuBackground.getWidth()) {
                    g.drawImage(menuBackground, i, h, Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
        if (edges) {
            g.setColor(0x101808);
            // 5-pixel strips at the top and bottom of the screen.
            g.fillRect(0, 0, w, 5);
            g.fillRect(0, h - 5, w, 5);
        }
        if (panel) {
            g.setColor(0x303820);
            // The box is 132 pixels wide, centred, with 4 pixels of padding above and below the
            // content.
            g.fillRect(w / 2 - 66, top - 4, 132, height + 8);
            g.setColor(0x708040);
            // drawRect covers width + 1 by height + 1 pixels, so 131 by height + 7 puts the
            // outline exactly on the filled area's edge.
            g.drawRect(w / 2 - 66, top - 4, 131, height + 7);
        }
        return top;
    }

    /** The selection bar behind a menu item at (x, y); wide bars span the screen. */
    public static void drawCursor(Graphics g, int x, int y, boolean wide) {
        g.setColor(0x607030);
        // The bar starts 2 pixels below y and is lineHeight tall; it is 126 pixels wide or the
        // full screen width.
        g.fillRect(x, y + 2, wide ? screenWidth : 126, lineHeight);
    }

    // ---- record stores: one int per record, the record id being the slot ----

    public static int loadInt(String store, int slot, int def) {
        try {
            // The store is created if missing, so a first run reads the defaults without failing.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                // Slot n can be read only when the store holds at least n records; saveInt pads
                // with empty records so that the ids run from 1 up.
                if (slot <= rs.getNumRecords()) {
                    byte[] b = rs.getRecord(slot);
                    // An empty padding record, or one shorter than 4 bytes, gives the default.
                    if (b != null && b.length >= 4) {
                        return new DataInputStream(new ByteArrayInputStream(b)).readInt();
                    }
                }
            } finally {
                // The finally block closes the store even when a value is returned from inside the
                // try.
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a store that cannot be opened, gives the default.
        return def;
    }

    public static void saveInt(String store, int slot, int value) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // Empty records are added until id slot exists: saving slot 3 into an empty store adds
            // records 1, 2 and 3, then sets record 3.
            while (rs.getNumRecords() < slot) {
                rs.addRecord(null, 0, 0);
            }
            // Big-endian order, the same order DataInputStream.readInt uses in loadInt.
            byte[] b = {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
            rs.setRecord(slot, b, 0, 4);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean loadBool(String store, int slot, boolean def) {
        // Stored as 1 or 0; any nonzero stored value reads back as true.
        return loadInt(store, slot, def ? 1 : 0) != 0;
    }

    public static void saveBool(String store, int slot, boolean value) {
        saveInt(store, slot, value ? 1 : 0);
    }

    public static void deleteStore(String store) {
        try {
            // Deleting a store that does not exist throws and is only printed. Later loadInt calls
            // recreate the store empty and return defaults.
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The 32 bindings of the controls screen, or the defaults when none are stored. */
    public static void loadControls() {
        int[] k = new int[32];
        for (int i = 0; i < 32; i++) {
            // Binding i lives in record i + 1, since record ids start at 1.
            k[i] = loadInt("controls", i + 1, DEFAULT_CONTROLS[i]);
        }
        primaryLeft = k[0]; primaryRight = k[1]; primaryUp = k[2]; primaryDown = k[3]; primaryFire = k[4];
        primaryBack = k[5]; primaryAction = k[6]; primaryKey7 = k[7]; primaryKey8 = k[8]; primaryKey9 = k[9];
        primaryKey10 = k[10]; primaryKey11 = k[11]; primaryKey12 = k[12]; primaryKey13 = k[13];
        primaryKey14 = k[14]; primaryKey15 = k[15];
        secondaryLeft = k[16]; secondaryRight = k[17]; secondaryUp = k[18]; secondaryDown = k[19];
        secondaryFire = k[20]; secondaryBack = k[21]; secondaryAction = k[22]; secondaryKey7 = k[23];
        secondaryKey8 = k[24]; secondaryKey9 = k[25]; secondaryKey10 = k[26]; secondaryKey11 = k[27];
        secondaryKey12 = k[28]; secondaryKey13 = k[29]; secondaryKey14 = k[30]; secondaryKey15 = k[31];
    }

    public static void saveControls() {
        // The same order as loadControls and DEFAULT_CONTROLS, so a saved binding reloads into the
        // same field.
        int[] k = {primaryLeft, primaryRight, primaryUp, primaryDown, primaryFire, primaryBack, primaryAction,
            primaryKey7, primaryKey8, primaryKey9, primaryKey10, primaryKey11, primaryKey12, primaryKey13,
            primaryKey14, primaryKey15, secondaryLeft, secondaryRight, secondaryUp, secondaryDown, secondaryFire,
            secondaryBack, secondaryAction, secondaryKey7, secondaryKey8, secondaryKey9, secondaryKey10,
            secondaryKey11, secondaryKey12, secondaryKey13, secondaryKey14, secondaryKey15};
        for (int i = 0; i < 32; i++) {
            saveInt("controls", i + 1, k[i]);
        }
    }

    // ---- music ----

    public static String musicForLevel(int level) {
        // The three tunes repeat in a cycle, and negative levels count as 0: level 4 gives 4 % 3 +
        // 1 = 2, "level2.mid", and level -1 gives "level1.mid".
        return "level" + ((level < 0 ? 0 : level) % 3 + 1) + ".mid";
    }

    public static void stopMusic() {
        Player p = musicPlayer;
        // The field is cleared before stopping, so setVolume and later calls no longer see this
        // player.
        musicPlayer = null;
        if (p != null) {
            try {
                // A failed stop is only printed, and close still runs.
                p.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            p.close();
        }
    }

    public static void setVolume(int level) {
        Player p = musicPlayer;
        if (p != null) {
            // A player without a VolumeControl gives null, and the volume is then left unchanged.
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(level);
            }
        }
    }

    // ---- the world of a level ----

    /** Creates the object lists and loads the game's images; called once by the game screen. */
    public static void initWorld() {
        // All the images load in one try, so the first failed load skips every image after it,
        // leaving those fields null.
        try {
            bombImage = Image.createImage("/bomb.png");
            orbImage = Image.createImage("/orbs.png");
            trapImage = Image.createImage("/base.png");
            smokeImage = Image.createImage("/smoke.png");
            soldierImage = Image.createImage("/turret.png");
            projectileImage = Image.createImage("/shots.png");
            lightSprites = Image.createImage("/tank_light.png");
            heavySprites = Image.createImage("/tank_heavy.png");
            iconImage = Image.createImage("/marks.png");
            friendlyImage = Image.createImage("/bar_friend.png");
            enemyImage = Image.createImage("/bar_enemy.png");
            explosionA = Image.createImage("/expl_a.png");
            explosionB = Image.createImage("/expl_b.png");
            explosionC = Image.createImage("/expl_c.png");
            panelImage = Image.createImage("/panel.png");
            groundTiles = Image.createImage("/tiles_ground.png");
            wallTiles = Image.createImage("/tiles_wall.png");
            waterTiles = Image.createImage("/tiles_water.png");
            decorTiles = Image.createImage("/tiles_decor.png");
            menuBackground = Image.createImage("/menu_backgr.png");
            // Frame sizes: icons 20x20, digits 8x9, pips 5x5, and the intro fade strip 123x10.
            iconSprite = new Sprite(Image.createImage("/icons.png"), 20, 20);
            numberFont = new Sprite(Image.createImage("/digits.png"), 8, 9);
            barSprite = new Sprite(Image.createImage("/pips.png"), 5, 5);
            tileSprite = new Sprite(Image.createImage("/intro_fadeout.png"), 123, 10);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Created outside the try, so the markers of the layer order exist even when an image
        // failed to load.
        markerImage = Image.createImage(1, 1);
        shop = new ShopScreen();
        // A one-tile map, so the layers and the lists exist before any level is loaded.
        newMap(1, 1);
    }

    /** Frees the images that are loaded again when needed. */
    public static void cleanup() {
        // Only these four images are dropped; the ones loaded by initWorld stay in memory.
        cloudImage = null;
        plasmaExplosion = null;
        redExplosion = null;
        bigBuildImage = null;
        System.gc();
    }

    /**
     * Empties the world and sets up a map of the given size: the four tiled layers and the layer
     * manager, whose ItemSprite markers give the drawing order of the objects inserted later.
     */
    private static void newMap(int w, int h) {
        mapWidth = w;
        mapHeight = h;
        // Every object list is emptied before the new layers are built.
        units.removeAllElements();
        traps.removeAllElements();
        orbs.removeAllElements();
        projectiles.removeAllElements();
        removedProjectiles.removeAllElements();
        decals.removeAllElements();
        smokeList.removeAllElements();
        // The fixed arrays are replaced rather than cleared, keeping their sizes of 40 bombs, 40
        // turrets, 20 buildings and 9 base slots.
        bombs = new Bomb[maxBombs];
        soldiers = new Soldier[40];
        barricades = new Barricade[20];
        trapSlots = new BoardSprite[9];
        bombTotal = 0;
        soldierCount = 0;
        trapCount = 0;
        // The map-sized tables held in Soldier and Creature are set to null here, while
        // Unit.occupancy gets one entry per tile of the new map.
        Soldier.occupancy = null;
        Creature.costMap = null;
        Creature.scratchMap = null;
        Unit.occupancy = new int[w][h];
        Unit.refreshUnits();
        // Each layer is w by h tiles of 20 pixels, with its own tileset.
        groundLayer = new TiledLayer(w, h, groundTiles, 20, 20);
        wallLayer = new TiledLayer(w, h, wallTiles, 20, 20);
        obstacleLayer = new TiledLayer(w, h, waterTiles, 20, 20);
        decorLayer = new TiledLayer(w, h, decorTiles, 20, 20);
        // LayerManager draws the first appended layer on top, so the order below runs from top to
        // bottom. BoardSprite.register inserts each sprite at the index Engine.findLayerIndex
        // gives for 4.
        layers = new LayerManager();
        // Top first: clouds, their shadows, the HUD, treetops, shots and blasts, tanks, turrets and
        // buildings, walls, pickups, mines and smoke, water, ground.
        layers.append(new ItemSprite(11, markerImage));
        layers.append(new ItemSprite(10, markerImage));
        layers.append(new ItemSprite(9, markerImage));
        layers.append(decorLayer);
        layers.append(new ItemSprite(7, markerImage));
        layers.append(new ItemSprite(6, markerImage));
        layers.append(wallLayer);
        layers.append(new ItemSprite(4, markerImage));
        layers.append(new ItemSprite(3, markerImage));
        layers.append(obstacleLayer);
        layers.append(groundLayer);
        // The level settings are reset too, so a map with no data file has no reserves, mission
        // type 'A', no time limit and difficulty 1.
        enemyReserve1 = enemyReserve2 = enemyReserve3 = enemyReserve4 = enemyReserve5 = enemyReserve6 = 0;
        allyReserve1 = allyReserve2 = allyReserve3 = allyReserve4 = allyReserve5 = allyReserve6 = 0;
        missionType = 'A';
        timeLeft = -1;
        difficulty = 1;
    }

    private static byte[] readResource(String name) throws IOException {
        InputStream in = openResource(midlet.getClass(), name);
        // getResourceAsStream gives null for a missing resource; this turns it into an IOException
        // that names the file.
        if (in == null) {
            throw new IOException(name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    /** The whitespace-separated tokens of a text. */
    private static Vector tokens(byte[] data) {
        Vector v = new Vector();
        StringBuffer sb = new StringBuffer();
        // The loop runs one step past the end, using a space as the last character, so that the
        // final token is flushed.
        for (int i = 0; i <= data.length; i++) {
            // Each byte becomes one char in 0..255, and every char up to and including ' ' (space,
            // tab, CR, LF and the other control codes) separates tokens.
            char c = i < data.length ? (char) (data[i] & 0xff) : ' ';
            if (c <= ' ') {
                if (sb.length() > 0) {
                    v.addElement(sb.toString());
                    sb.setLength(0);
                }
            } else {
                sb.append(c);
            }
        }
        return v;
    }

    public static void loadLevel(int level, boolean ignored) throws IOException {
        // A missing map file throws IOException to the caller; nothing is reset in that case.
        loadFromBytes(readResource("/level" + level + ".map"));
    }

    /**
     * Reads a map: its width and height in 20-pixel tiles, then width x height numbers for each of
     * the ground, wall, water and decoration layers, row by row.
     */
    public static void loadFromBytes(byte[] data) {
        Vector t = tokens(data);
        // The first two tokens are the width and height; newMap must run before the cells are set,
        // since it creates the layers.
        int w = Integer.parseInt((String) t.elementAt(0));
        int h = Integer.parseInt((String) t.elementAt(1));
        newMap(w, h);
        TiledLayer[] mapLayers = {groundLayer, wallLayer, obstacleLayer, decorLayer};
        // The cell tokens follow with no separators between layers. For w = 2, h = 1, tokens 2 to
        // 3 are ground, 4 to 5 wall, 6 to 7 water and 8 to 9 decoration.
        int n = 2;
        for (int k = 0; k < 4; k++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Too few tokens, or a token that is not a number, throws from elementAt or
                    // parseInt; nothing here catches it.
                    mapLayers[k].setCell(x, y, Integer.parseInt((String) t.elementAt(n++)));
                }
            }
        }
    }

    /**
     * Reads a level's data, one item a line: "mission type seconds difficulty", "base x y friendly"
     * (the first is the player's, then the enemy bases), "enemies n1..n6" and "allies n1..n6" per tank
     * kind, "turret level x y friendly", "building kind x y friendly", "mine x y", "pickup x y type".
     * Level -1, the online level, has no data file.
     */
    public static void loadLevelData(int level, boolean ignored) {
        Vector t;
        try {
            t = tokens(readResource("/level" + level + ".dat"));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        for (int i = 0; i < t.size(); ) {
            String key = (String) t.elementAt(i++);
            int[] a = new int[6];
            // Arguments per key: 6 for enemies and allies, 2 for mine, 4 for turret and building,
            // 3 otherwise. An unknown key therefore uses up three tokens and is then ignored.
            int n = "enemies".equals(key) || "allies".equals(key) ? 6 : "mine".equals(key) ? 2
                    : "turret".equals(key) || "building".equals(key) ? 4 : 3;
            for (int k = 0; k < n; k++) {
                String s = (String) t.elementAt(i++);
                // The first argument of "mission" is a letter and keeps its char code; "mission B
                // 120 2" gives type 'B', 120 seconds and difficulty 2.
                a[k] = "mission".equals(key) && k == 0 ? s.charAt(0) : Integer.parseInt(s);
            }
            if ("mission".equals(key)) {
                missionType = (char) a[0];
                timeLeft = a[1];
                difficulty = a[2];
            } else if ("base".equals(key)) {
                // Base coordinates are given in tiles and multiplied by 20 into pixels; a side
                // flag of 0 marks an enemy base, which is counted.
                Trap.create(a[0] * 20, a[1] * 20, a[2] != 0);
                if (a[2] == 0) {
                    trapCount++;
                }
            } else if ("enemies".equals(key)) {
                enemyReserve1 = a[0]; enemyReserve2 = a[1]; enemyReserve3 = a[2];
                enemyReserve4 = a[3]; enemyReserve5 = a[4]; enemyReserve6 = a[5];
            } else if ("allies".equals(key)) {
                allyReserve1 = a[0]; allyReserve2 = a[1]; allyReserve3 = a[2];
                allyReserve4 = a[3]; allyReserve5 = a[4]; allyReserve6 = a[5];
            } else if ("turret".equals(key)) {
                // The turret gets a random value of 0 to 3 from randomInt(0, 4); its x and y are
                // passed on as written, without the times-20 scaling.
                Soldier.spawn(a[0], a[1], a[2], false, randomInt(0, 4), a[3] != 0);
            } else if ("building".equals(key)) {
                Barricade.spawn(a[0], a[1] * 20, a[2] * 20, a[3] != 0);
            } else if ("mine".equals(key)) {
                // A mine is a 20x20 bomb at the tile's pixel corner.
                new Bomb(bombImage, a[0] * 20, a[1] * 20, 0, 0, 20, 20, 0, null, false, false, true);
            } else if ("pickup".equals(key)) {
                // The pickup's x, y and type are passed on unscaled.
                Orb.spawnAt(a[0], a[1], a[2]);
            }
        }
    }

    /** The start position of a generated map, in tiles. */
    public static void setStartPos(int x, int y) {
        startX = x;
        startY = y;
    }

    /**
     * A random map for training and the two-player game: grass with roads, walls, ponds and trees,
     * the player's base at the start position and an enemy base in the far corner; withEnemies
     * adds enemy reinforcements.
     */
    public static void generateMap(boolean withEnemies, boolean withBases) {
        // Both sides are 12 to 18 tiles, since the upper bound of randomInt is excluded.
        int w = randomInt(12, 19), h = randomInt(12, 19);
        newMap(w, h);
        // The start is clamped one tile inside the border: with w = 12 and startX = 20, sx is 10.
        int sx = Math.max(1, Math.min(w - 2, startX)), sy = Math.max(1, Math.min(h - 2, startY));
        // The enemy base mirrors the start through the centre: sx = 10 in a 12-wide map gives ex =
        // 1.
        int ex = w - 1 - sx, ey = h - 1 - sy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // One tile in six on average gets ground tile 24..33; the rest get 1..6.
                groundLayer.setCell(x, y, randomInt(0, 6) == 0 ? randomInt(24, 34) : randomInt(1, 7));
                int r = randomInt(0, 100);
                // Tiles less than 3 steps (Manhattan distance) from either base get no wall or
                // water, so both bases stay reachable from nearby, though decoration can still
                // appear there.
                boolean clear = Math.abs(x - sx) + Math.abs(y - sy) < 3 || Math.abs(x - ex) + Math.abs(y - ey) < 3;
                // With r in 0..99, 0..13 gives a wall (0..2 tile 9, else 1..6), 14..17 water and
                // 95..99 decoration: about 14, 4 and 5 percent.
                if (!clear && r < 14) {
                    wallLayer.setCell(x, y, r < 3 ? 9 : randomInt(1, 7));
                } else if (!clear && r < 18) {
                    obstacleLayer.setCell(x, y, 1);
                } else if (r > 94) {
                    decorLayer.setCell(x, y, randomInt(1, 4));
                }
            }
        }
        if (withBases) {
            Trap.create(sx * 20, sy * 20, true);
            Trap.create(ex * 20, ey * 20, false);
            // One enemy base, matching the one created just above.
            trapCount = 1;
        }
        if (withEnemies) {
            // Only kinds 1, 2 and 4 get enemies; the other counts stay at the 0 newMap gave them.
            enemyReserve1 = randomInt(3, 6);
            enemyReserve2 = randomInt(1, 4);
            enemyReserve4 = randomInt(0, 3);
        }
        difficulty = 2;
    }

    /** Sets the board size for a map received from the other player. */
    public static void setBoardSize(int w, int h) {
        newMap(w, h);
    }

    /** Shows the received board with the player on its base (and, with opponent, the other side's). */
    public static void setBoardVisible(boolean visible, boolean opponent) {
        prepareLevel(true, opponent);
        // The view window is the whole screen from the map's top-left corner.
        layers.setViewWindow(0, 0, screenWidth, screenHeight);
    }

    /** The first base of the given side whose cell no unit other than ignore stands on, or null. */
    public static Trap findFreeTrap(boolean friendly, Unit ignore) {
        // Bases are checked in list order, so the first qualifying one wins.
        for (int i = 0; i < traps.size(); i++) {
            Trap trap = (Trap) traps.elementAt(i);
            Unit on = trap.findOccupant();
            if (trap.friendly == friendly && (on == null || on == ignore)) {
                return trap;
            }
        }
        return null;
    }

    /**
     * Builds the player on the home base from the carried stats (the shield pips follow from the
     * shield), and with opponent the other player's tank on the enemy base; sets the HUD borders and
     * the camera. Restoring a game, as the host of a two-player game does, prepares it the same way.
     */
    public static void prepareLevel(boolean restore, boolean opponent) {
        // Effects off drops the detail level to 1, which turns off clouds, big explosions and
        // smoke animation.
        detailLevel = effectsEnabled ? 3 : 1;
        // The first base in the list is the home base, the player's, as the level data lists it
        // first; without a base the player starts on the start tile.
        Trap home = traps.size() > 0 ? (Trap) traps.elementAt(0) : null;
        Unit p = createPlayer(home == null ? startX * 20 : home.posX, home == null ? startY * 20 : home.posY);
        gameScreen.player = p;
        gameScreen.controlled = p;
        gameScreen.healthBarTarget = null;
        p.health = savedHealth;
        p.ammo = savedAmmo;
        p.reserve = savedReserve;
        p.reserveCap = savedReserveCap;
        p.gems = savedGems;
        p.coins = savedMoney;
        p.score = savedScore;
        p.armor = savedArmor;
        p.power = savedPower;
        p.shield = savedShield;
        p.selectedIndex = savedSelected;
        p.reserved = savedReserved;
        p.extra = savedExtra;
        p.level1 = savedLevel1;
        p.level2 = savedLevel2;
        p.level3 = savedLevel3;
        // speed and baseSpeed both start from the carried speed.
        p.speed = p.baseSpeed = savedSpeed;
        p.weaponLevel = savedWeaponLevel;
        p.bonuses = savedBonuses;
        p.kills = savedKills;
        p.shots = savedShots;
        p.hits = savedHits;
        p.deaths = savedDeaths;
        p.rockets = savedRockets;
        p.mines = savedMines;
        // Copies exactly Unit.SLOTS and Unit.BOXES entries, so the saved arrays must have at least
        // those lengths.
        System.arraycopy(savedSlots, 0, p.slots, 0, Unit.SLOTS);
        System.arraycopy(savedBoxes, 0, p.boxes, 0, Unit.BOXES);
        p.prepare(false);
        if (opponent) {
            // The opponent takes the first enemy base that no unit stands on; if there is none, no
            // opponent is created.
            Trap other = findFreeTrap(false, null);
            if (other != null) {
                gameScreen.opponent = createPlayer(other.posX, other.posY);
                gameScreen.opponent.friendly = false;
            }
        }
        gameScreen.borderLeft = GameScreenImpl.leftMargin();
        gameScreen.borderRight = gameScreen.rightEdge();
        gameScreen.borderTop = GameScreenImpl.topMargin();
        gameScreen.borderBottom = gameScreen.bottomEdge();
        // The camera is kept at ten times the pixel offset that centres the player: posX 200 on a
        // 176-wide screen gives (200 - 88) * 10 = 1120.
        gameScreen.cameraX = (p.posX - screenWidth / 2) * 10;
        gameScreen.cameraY = (p.posY - screenHeight / 2) * 10;
        // The totals are taken after the level data has set the reserves, so prepareLevel must
        // come after loadLevelData.
        gameScreen.enemyReserveTotal = enemyReserve1 + enemyReserve2 + enemyReserve3 + enemyReserve4 + enemyReserve5 + enemyReserve6;
        gameScreen.allyReserveTotal = allyReserve1 + allyReserve2 + allyReserve3 + allyReserve4 + allyReserve5 + allyReserve6;
        gameScreen.poisoned = false;
        gameScreen.paused = false;
        gameScreen.placingDecoy = false;
        gameScreen.placingRepair = false;
        gameScreen.decoyActive = false;
        gameScreen.respawnPending = false;
    }

    private static Unit createPlayer(int x, int y) {
        // 24x24 frames on 20-pixel tiles, drawn 2 pixels up and left so the sprite is centred on
        // its tile.
        Unit p = new Unit(lightSprites, x, y, -2, -2, false, 24, 24, 16, iconImage, 0);
        p.friendly = true;
        p.startMove(2, 4, -2);
        Unit.refreshUnits();
        return p;
    }

    /** The state of the mission: below 0 lost, above 0 won, 2 won with the time run out. */
    public static int missionResult() {
        Unit p = gameScreen.player;
        // No player, or a finished one, counts as lost.
        if (p == null || p.finished) {
            return -1;
        }
        // In a type 'B' mission only the clock counts: the level is won with result 2 when it
        // reaches 0, and goes on until then.
        if (missionType == 'B') {
            return timeLeft == 0 ? 2 : 0;
        }
        // Type 'A' is won only when no enemy is left in reserve and no unit on the board is
        // hostile.
        if (enemyReserve1 + enemyReserve2 + enemyReserve3 + enemyReserve4 + enemyReserve5 + enemyReserve6 == 0) {
            boolean left = false;
            for (int i = 0; i < units.size(); i++) {
                left |= !((Unit) units.elementAt(i)).friendly;
            }
            if (!left) {
                return 1;
            }
        }
        // Otherwise the mission is lost when the time reaches 0; with timeLeft at -1 the time
        // never reaches 0, so an untimed mission is not lost this way.
        return timeLeft == 0 ? -1 : 0;
    }

    public static boolean shouldSkipLoad() {
        return false;
    }

    public static boolean shouldSkipRightEdge() {
        return false;
    }

    // ---- progress ----

    /** A new game: the carried stats of a tank fresh from the factory. */
    public static void resetProgress(int level, Unit from) {
        // Starting values come from Unit's constants; power starts at 1 and the selected index at
        // 1, the other counters at 0.
        savedHealth = Unit.START_HEALTH; savedAmmo = Unit.START_AMMO; savedReserve = Unit.START_LIVES;
        savedReserveCap = Unit.MAX_LIVES; savedGems = 0; savedMoney = 0; savedScore = 0; savedArmor = 0;
        savedPower = 1; savedShield = 0; savedMaxShieldPips = 0; savedSelected = 1; savedReserved = 0; savedExtra = 0;
        savedLevel1 = 0; savedLevel2 = 0; savedLevel3 = 0; savedSpeed = 0; savedWeaponLevel = 0; savedBonuses = 0;
        savedKills = 0; savedShots = 0; savedHits = 0; savedDeaths = 0; savedRockets = 0; savedMines = 0;
        savedSlots = new int[Unit.SLOTS];
        savedBoxes = new int[Unit.BOXES];
        // Before the game screen exists, the level number is not recorded here.
        if (gameScreen != null) {
            gameScreen.levelNumber = level;
        }
    }

    /** Keeps the record of the high scores, the best five, best first. */
    public static void saveScore(int score) {
        // best[5] is an extra cell that receives the score pushed out of the top five; only cells
        // 0 to 4 are written back.
        int[] best = new int[6];
        for (int i = 0; i < 5; i++) {
            best[i] = loadInt("high-scores", i + 1, 0);
        }
        int i = 5;
        // Lower scores move down one place. With 50, 40, 30, 20, 10 stored and a score of 35, the
        // loop stops at i = 2, giving 50, 40, 35, 30, 20. An equal score goes below the existing
        // one.
        while (i > 0 && best[i - 1] < score) {
            best[i] = best[i - 1];
            i--;
        }
        best[i] = score;
        for (i = 0; i < 5; i++) {
            saveInt("high-scores", i + 1, best[i]);
        }
    }

    /** Writes the level and the carried stats into save slot 1..6 (6 is the autosave). */
    public static void saveGame(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The saved* fields are written, not the live player's values, so these must be up to
            // date before saving.
            int[] v = carried();
            // Record layout: the level number, the 26 carried ints, then Unit.SLOTS and Unit.BOXES
            // ints, all big-endian.
            out.writeInt(gameScreen.levelNumber);
            for (int i = 0; i < v.length; i++) {
                out.writeInt(v[i]);
            }
            for (int i = 0; i < Unit.SLOTS; i++) {
                out.writeInt(savedSlots[i]);
            }
            for (int i = 0; i < Unit.BOXES; i++) {
                out.writeInt(savedBoxes[i]);
            }
            RecordStore rs = RecordStore.openRecordStore("saves", true);
            // Empty records are added until the slot exists, as in saveInt.
            while (rs.getNumRecords() < slot) {
                rs.addRecord(null, 0, 0);
            }
            byte[] b = bytes.toByteArray();
            rs.setRecord(slot, b, 0, b.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads save slot 1..6 into the level number, the player and the carried stats. */
    public static void loadGame(int slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore("saves", true);
            // The bytes are in memory before the store is closed. A slot never saved makes a read
            // fail; the catch prints it, and the fields read before the failure keep their new
            // values.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(slot)));
            rs.closeRecordStore();
            gameScreen.levelNumber = in.readInt();
            int[] v = carried();
            for (int i = 0; i < v.length; i++) {
                v[i] = in.readInt();
            }
            // The index of each field must match the order in carried(); saveGame writes the
            // values in that order.
            savedMoney = v[0]; savedScore = v[1]; savedReserve = v[2]; savedArmor = v[3]; savedAmmo = v[4];
            savedSpeed = v[5]; savedWeaponLevel = v[6]; savedBonuses = v[7]; savedKills = v[8]; savedShots = v[9];
            savedHits = v[10]; savedDeaths = v[11]; savedPower = v[12]; savedRockets = v[13]; savedMines = v[14];
            savedHealth = v[15]; savedReserveCap = v[16]; savedGems = v[17]; savedShield = v[18]; savedMaxShieldPips = v[19];
            savedSelected = v[20]; savedReserved = v[21]; savedExtra = v[22]; savedLevel1 = v[23];
            savedLevel2 = v[24]; savedLevel3 = v[25];
            savedSlots = new int[Unit.SLOTS];
            savedBoxes = new int[Unit.BOXES];
            for (int i = 0; i < Unit.SLOTS; i++) {
                savedSlots[i] = in.readInt();
            }
            for (int i = 0; i < Unit.BOXES; i++) {
                savedBoxes[i] = in.readInt();
            }
            Unit p = gameScreen.player;
            // With no player yet, one is created at 0,0 so that the loaded values have somewhere
            // to go.
            if (p == null) {
                p = gameScreen.player = createPlayer(0, 0);
            }
            // Only these stats are pushed into the live player; the rest stay in the saved* fields
            // until prepareLevel applies them.
            p.coins = savedMoney; p.score = savedScore; p.reserve = savedReserve; p.armor = savedArmor;
            p.ammo = savedAmmo; p.speed = savedSpeed; p.weaponLevel = savedWeaponLevel; p.bonuses = savedBonuses;
            p.kills = savedKills; p.shots = savedShots; p.hits = savedHits; p.deaths = savedDeaths;
            p.power = savedPower; p.rockets = savedRockets; p.mines = savedMines;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The carried stats in the order of a saved game; money and score come first. */
    private static int[] carried() {
        // The one order of the 26 carried ints, used by saveGame to write them and by loadGame to
        // fill and map them; a new stat must be added here and to loadGame's mapping together.
        return new int[] {savedMoney, savedScore, savedReserve, savedArmor, savedAmmo, savedSpeed,
            savedWeaponLevel, savedBonuses, savedKills, savedShots, savedHits, savedDeaths, savedPower,
            savedRockets, savedMines, savedHealth, savedReserveCap, savedGems, savedShield, savedMaxShieldPips,
            savedSelected, savedReserved, savedExtra, savedLevel1, savedLevel2, savedLevel3};
    }
}
