/*
 * Checks GameWorld's shell services outside a mission: the menu's locale texts and drawing, tag
 * replacement, per-slot records, text wrapping, random numbers and music playback.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class ShellTest extends BehindIntro {

    @Test
    public void theMainMenuOpensWithTheTextsOfTheLocaleTable() {
        assertEquals(0, GameWorld.menuScreen.screenStateIndex);
        String[] items = GameWorld.menuScreen.currentItems;
        assertEquals("Play", items[0]);
        assertEquals("", items[1]);
        assertEquals("Exit", items[6]);
        int[] rgb = new int[176 * 220];
        // Scans the whole 176x220 screen for any pixel of colour 0xffe060, with alpha masked off,
        // as a sign that the selected item is drawn.
        Emulated.screen().getRGB(rgb, 0, 176, 0, 0, 176, 220);
        boolean text = false;
        for (int i = 0; i < rgb.length; i++) {
            text |= (rgb[i] & 0xffffff) == 0xffe060;
        }
        assertTrue("the selected item is drawn", text);
    }

    @Test
    public void theAboutTextHasItsTagsFilled() {
        assertEquals(-1, GameWorld.aboutText.indexOf('X'));
        assertTrue(GameWorld.aboutText.indexOf(GameWorld.versionLabel) > 0);
    }

    @Test
    public void aTagIsReplacedOnceAndAMissingOneLeavesTheText() {
        // Only the first X is replaced; a tag missing from the text returns it unchanged.
        assertEquals("a1bX", GameWorld.replaceTag("X", "aXbX", "1"));
        assertEquals("ab", GameWorld.replaceTag("[N]", "ab", "1"));
    }

    @Test
    public void recordsKeepAnIntPerSlotAndOtherwiseTheDefault() {
        assertEquals(7, GameWorld.loadInt("shelltest", 3, 7));
        GameWorld.saveInt("shelltest", 3, -5);
        // Slot 3 returns the default 7 until -5 is saved, while slot 2 still gives its own
        // default.
        assertEquals(-5, GameWorld.loadInt("shelltest", 3, 7));
        assertEquals(7, GameWorld.loadInt("shelltest", 2, 7));
        GameWorld.saveBool("shelltest", 2, false);
        assertEquals(false, GameWorld.loadBool("shelltest", 2, true));
    }

    @Test
    public void wrappedTextTakesMoreLines() {
        Image img = Image.createImage(100, 100);
        String s = "one two three four five six seven";
        int one = GameWorld.drawText(s, img.getGraphics(), 0, 0, 10, 1, false, false);
        int wrapped = GameWorld.drawText(s, img.getGraphics(), 40, 0, 10, 1, true, false);
        // Drawn without wrapping, the text ends one lineHeight below y 10; wrapped, it needs at
        // least three lines.
        assertEquals(10 + GameWorld.lineHeight, one);
        assertTrue(wrapped >= 10 + 3 * GameWorld.lineHeight);
    }

    @Test
    public void randomNumbersStayInTheirRange() {
        for (int i = 0; i < 500; i++) {
            int r = GameWorld.randomInt(53, 56);
            // The upper bound is excluded, so only 53 to 55; equal bounds return that bound.
            assertTrue(r >= 53 && r < 56);
        }
        assertEquals(4, GameWorld.randomInt(4, 4));
    }

    @Test
    public void aTuneIsPlayedWhenSoundIsOnAndStopped() {
        GameWorld.soundEnabled = true;
        new DelayedTask(2, 0L, "about.mid");
        // Waits for a started player; stopMusic must also set musicPlayer back to null.
        Emulated.waitFor(() -> GameWorld.musicPlayer != null && GameWorld.musicPlayer.getState() == Player.STARTED);
        GameWorld.stopMusic();
        assertNull(GameWorld.musicPlayer);
    }
}
