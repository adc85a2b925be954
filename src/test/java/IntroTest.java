/*
 * startApp must show the intro on the menu canvas, and with the placeholder art the art check
 * keeps state 1 for 1.5 s.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class IntroTest {

    @Test
    public void startAppReachesTheIntroWhichTheArtCheckHolds() {
        Emulated.startToIntro();
        assertSame(GameWorld.menuScreen, Emulated.emu.current());
        // The placeholder intro image must not give the checksum 98.
        assertNotEquals(98, GameWorld.resourceChecksum("/intro1.png"));
        Emulated.pause(1500);
        assertEquals(1, GameWorld.state);
    }
}
