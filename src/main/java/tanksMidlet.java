import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; forwards the Java ME lifecycle calls to {@link GameWorld}.
 *
 * @see GameWorld
 */
public class tanksMidlet extends MIDlet {

    /**
     * Set only when pauseApp left an active game for the menu; it is cleared once the menu has
     * been reopened.
     */
    private boolean   resumeNeeded   = false; // raised in pauseApp() so resumeGame() can re-open the menu if the game was active
    public   LicenseCheck engineInf     = null;
    public   Engine       engine        = null;
    public static int     launchCount   = 0; // 0 until the first startApp() call; distinguishes first launch from resume


    /**
     * MIDP lifecycle callback: called when the application is started or
     * resumed from a paused state.
     *
     * <p>On the first call ({@code launchCount == 0}) the game world is
     * created and {@link GameWorld#initialize()} is run.  On every subsequent
     * call only {@link #resumeGame()} is invoked.</p>
     */
    public void startApp() {
        // The first start builds the world; later starts, which the platform sends after a pause,
        // only resume.
        if (launchCount == 0) {
            new GameWorld(this).initialize();
            launchCount++;
        } else {
            resumeGame();
        }
    }


    /**
     * MIDP lifecycle callback: called when the application is sent to the
     * background.
     *
     * <p>If a game is running, it is left for the menu and
     * {@code resumeNeeded} is set to {@code true} so that {@link #resumeGame()}
     * re-opens the menu when the application is resumed.</p>
     */
    public void pauseApp() {
        resumeNeeded = false; // assume no need to resume unless a game screen was active to return to
        GameWorld.paused = true;
        // State 2 is the running game. It is left for the menu before pausing, so the resume lands
        // on the menu rather than on live play.
        if (GameWorld.state == 2 && !GameWorld.gameScreen.quit) {
            GameWorld.gameScreen.exitLevel(false, false);
            resumeNeeded = true; // flag that we need to open the menu screen when resumed
        }
        GameWorld.pauseGame();
    }


    /**
     * MIDP lifecycle callback: called by the application manager when the
     * MIDlet is about to be terminated.
     *
     * <p>Stops and closes the music player, then nulls out all screen
     * objects.</p>
     *
     * @param unconditional ignored
     */
    public void destroyApp(boolean unconditional) {
        // Exceptions are printed and swallowed so that shutdown always reaches notifyDestroyed in
        // Exit.
        try {
            if (GameWorld.musicPlayer != null) {
                GameWorld.musicPlayer.stop();
                GameWorld.musicPlayer.close();
                GameWorld.musicPlayer = null;
            }
            GameWorld.menuScreen = null;
            GameWorld.overlayScreen = null;
            GameWorld.gameScreen = null;
            GameWorld.resources = null;
            GameWorld.aboutScreen = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void Exit() {
        try {
            destroyApp(false);    // release all game resources before exiting
            notifyDestroyed();    // tell the Application Management Software to terminate the MIDlet
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One-time setup: caches the {@link Display}, creates the
     * {@link LicenseCheck} and {@link Engine} objects, wires them to
     * {@link GameWorld} and loads the saved options.
     */
    public void initApp() {
        resumeNeeded     = false;
        engineInf    = null;
        engine  = null;
        GameWorld.midlet    = this;
        GameWorld.alphaLevels    = (GameWorld.display = Display.getDisplay(this)).numAlphaLevels();
        GameWorld.initSettings();
        GameWorld.vectorList  = new Vector();
        engineInf    = new LicenseCheck();
        engine = new Engine();
        engine.setMidlet(this);
        GameWorld.ready        = true;
        GameWorld.locale = "cn";
        GameWorld.engine      = engine;
        // A version that starts with '0' gets a " beta" suffix before it is put into the [VER] tag
        // of versionLabel.
        if (engine.getVersion() != null) {
            GameWorld.version = engine.getVersion();
            if (GameWorld.version.charAt(0) == '0') {
                GameWorld.version = GameWorld.version + " beta"; // versions starting with 0 are marked as beta
            }
            GameWorld.versionLabel = GameWorld.replaceTag("[VER]", GameWorld.versionLabel, GameWorld.version);
        }
        // Each option falls back to the given default when nothing is stored at that index of the
        // "options" record.
        GameWorld.optionFirstRun    = GameWorld.loadBool("options", 2, true);
        GameWorld.optionVibration      = GameWorld.loadInt("options", 3, 0);
        GameWorld.optionEffects    = GameWorld.loadBool("options", 4, true);
        GameWorld.optionHelp = GameWorld.loadBool("options", 6, true);
        GameWorld.optionVolume  = GameWorld.loadInt("options", 7, 100);
        GameWorld.optionCountry = GameWorld.loadInt("options", 8, -1);
        GameWorld.loadOptions();
        // The stored country option is applied only after all the options have been loaded.
        GameWorld.selectCountry(GameWorld.optionCountry);
        ErrorLogger.init(null, GameWorld.display);
    }

    public void resumeGame() {
        // All four screens are null only before first use and after destroyApp, so this branch
        // builds everything. Otherwise resume just reopens the menu if the pause requested it.
        if (GameWorld.menuScreen == null && GameWorld.gameScreen == null &&
            GameWorld.resources == null &&
            GameWorld.aboutScreen == null) {
            GameWorld.state = 7;
            GameWorld.menuScreen = new GameScreen();
            Display.getDisplay(this);
            GameWorld.introScreen = new IntroScreen();

            GameWorld.introScreen = null;
            // These are reference comparisons. Because locale is set from a literal, the
            // comparison is against that interned literal, not the contents of the string.
            if (GameWorld.locale !=
                "rus") {
                GameWorld.loadLocale(GameWorld.locale); // load localised strings for current language
            }
            GameWorld.resources = new ImageData(engine);
            GameWorld.resources.licenseCheck = engineInf;
            if (GameWorld.locale !=
                "rus") {
                GameWorld.resources.setLocale(GameWorld.locale);
            }
            GameWorld.webInfoText = GameWorld.replaceTag("[WEB]", GameWorld.webInfoText, GameWorld.webDefault);
            GameWorld.wapInfoText = GameWorld.replaceTag("[WAP]", GameWorld.wapInfoText, GameWorld.wapDefault);
            GameWorld.siteUrl = GameWorld.replaceTag("[WEB]", GameWorld.siteUrl, GameWorld.webDefault);
            // In demo mode the first entries of the name, label and text tables are blanked, and
            // later the third main-menu item is blanked as well.
            if (GameWorld.demoMode) {
                GameWorld.resources.getNames()[0] = "";
                GameWorld.resources.getNames()[1] = "";
                GameWorld.resources.getNames()[2] = "";
                GameWorld.resources.getNames()[3] = "";
                GameWorld.resources.getLabels()[0] = "";
                GameWorld.resources.getLabels()[1] = "";
                GameWorld.resources.getLabels()[2] = "";
                GameWorld.resources.getTexts()[0] = "";
                GameWorld.resources.getTexts()[1] = "";
                GameWorld.resources.getTexts()[2] = "";
                GameWorld.resources.getTexts()[3] = "";
            }
            GameWorld.state = 3;
            // The menu is opened before GameScreenImpl exists, so the menu must not touch gameScreen
            // during open.
            GameWorld.menuScreen.open(false, false, false);
            GameWorld.gameScreen = new GameScreenImpl();
            if (GameWorld.demoMode) {
                GameWorld.menuScreen.getMainItems()[2] = "";
                GameWorld.menuScreen.repaint();
                GameWorld.gameScreen.clearFlags();
            }
        } else if (resumeNeeded) {
            resumeNeeded = false;
            GameWorld.state = 3;
            GameWorld.menuScreen.open(true, false, false);
        }
        GameWorld.paused = false;
    }

    public void startGame() {
        initApp();
    }


    public void restartGame() {
        resumeGame();
    }
}
