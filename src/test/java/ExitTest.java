/*
 * Starts the MIDlet itself and exits it through the main menu; by then the music must be stopped
 * and its player dropped.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitStopsTheMusicAndEndsTheMidlet() throws Exception {
        Emulated.startBehindIntro();
        GameWorld.soundEnabled = true;
        new DelayedTask(2, 0L, "intro.mid");
        Emulated.waitFor(() -> GameWorld.musicPlayer != null);
        // Item 6 of the main menu is the one that ends the MIDlet.
        while (GameWorld.menuScreen.selectedIndex != 6) {
            Emulated.key(Emulated.DOWN);
        }
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> !(Emulated.emu.midlet() instanceof tanksMidlet));
        assertNull(GameWorld.musicPlayer);
    }
}
