import org.junit.After;
import org.junit.BeforeClass;

/** Tests that begin behind the intro: the MIDlet starts once a class, and each mission is left after a test. */
public abstract class BehindIntro {

    @BeforeClass
    public static void start() throws Exception {
        // The MIDlet is started once for each test class.
        Emulated.startBehindIntro();
    }

    @After
    public void leaveMission() {
        // Each test leaves its mission, so the next one starts from the menu.
        GameWorld.gameScreen.exitLevel(false, false);
        Emulated.pause(100);
    }

    /** Level n of a new game, loaded and prepared as startLevel does it, without the game loop. */
    static Unit level(int n) {
        GameWorld.resetProgress(n, null);
        GameWorld.gameScreen.startLevel(true, true, false, true, n);
        return GameWorld.gameScreen.player;
    }

    /** Runs the game loop, as resuming a mission does. */
    static void run() {
        // initLevel comes before the loop starts.
        GameWorld.gameScreen.initLevel();
        GameWorld.gameScreen.startLoop();
    }

    /** Level n of a new game, running, with no enemy left to come. */
    static Unit play(int n) {
        Unit p = level(n);
        // Set after startLevel, so that no enemy spawns.
        GameWorld.enemyReserve1 = 0;
        run();
        return p;
    }
}
