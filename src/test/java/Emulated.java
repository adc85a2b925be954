import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet headless in MicroEmulator and drives it with keys. The placeholder art fails
 * the art check in IntroScreen, which holds the intro; startBehindIntro ends the intro's loop so
 * that a test begins behind that check.
 */
final class Emulated {

    /**
     * Key codes as MicroEmulator reports them to the canvas.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static HeadlessEmulator emu;

    /** startApp on its own thread, as the emulator calls it, until the intro runs and is shown. */
    static void startToIntro() {
        emu = new HeadlessEmulator();
        new Thread() {
            public void run() {
                emu.start("--rms", "memory", "--usesystemclassloader", "tanksMidlet");
            }
        }.start();
        // Waits for state 1, the intro, with a screen shown.
        waitFor(() -> GameWorld.introScreen != null && GameWorld.state == 1 && emu.current() != null);
    }

    static void startBehindIntro() throws Exception {
        startToIntro();
        Field phase = IntroScreen.class.getDeclaredField("phase");
        phase.setAccessible(true);
        // phase is private and is reached through reflection. Setting it to 15 ends the intro's
        // loop.
        phase.setInt(GameWorld.introScreen, 15);
        waitFor(() -> GameWorld.state == 3 && GameWorld.gameScreen != null);
        // Only once the menu's loop runs can it take keys.
        waitFor(() -> GameWorld.menuScreen.loopThread != null);
    }

    static void key(int code) {
        emu.display().keyPressed(code);
        // Each pause gives the game loop time to see the press and then the release.
        pause(60);
        emu.display().keyReleased(code);
        pause(60);
    }

    /** Presses select on the menu and waits for the given menu screen. */
    static void select(int screen) {
        key(FIRE);
        waitFor(() -> GameWorld.menuScreen.screenStateIndex == screen);
        // Leaves time for the new screen to settle before the next key.
        pause(400);
    }

    /** Moves the menu selection down to item, then selects it and waits for screen. */
    static void choose(int item, int screen) {
        while (GameWorld.menuScreen.selectedIndex != item) {
            key(DOWN);
        }
        select(screen);
    }

    static void waitFor(BooleanSupplier condition) {
        // Any wait longer than 15 seconds fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The current screen drawn into an image. */
    static Image screen() {
        Image img = Image.createImage(GameWorld.screenWidth, GameWorld.screenHeight);
        emu.display().paint(img.getGraphics());
        return img;
    }
}
