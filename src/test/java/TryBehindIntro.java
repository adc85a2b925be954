import java.lang.reflect.Field;

/**
 * Starts the game in MicroEmulator's window, like the README's start command, and ends the loop of
 * the intro, which the art check holds with the placeholder art: a try begins behind that check.
 * The arguments go to MicroEmulator's Main, the jar by default.
 */
public final class TryBehindIntro {

    public static void main(String[] args) throws Exception {
        // Started before Main.main, which runs the emulator, so it is already waiting when the
        // game sets introScreen.
        new Thread() {
            public void run() {
                try {
                    while (GameWorld.introScreen == null) {
                        Thread.sleep(100);
                    }
                    // phase is private, so the field is made accessible before setInt.
                    Field phase = IntroScreen.class.getDeclaredField("phase");
                    phase.setAccessible(true);
                    phase.setInt(GameWorld.introScreen, 15);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        org.microemu.app.Main.main(args.length > 0 ? args
                : new String[] {"--appclassloader", "system", "target/tanks-1.0.jar"});
    }
}
