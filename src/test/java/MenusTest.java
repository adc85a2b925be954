/*
 * Drives the menus with emulated keys, each test from a fresh main menu. The tests cover stored
 * options and key bindings, pausing a running mission, the text screens, the online page and the
 * record-store view. They work on the record stores the emulator keeps in memory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MenusTest extends BehindIntro {

    @Before
    public void mainMenu() {
        GameWorld.menuScreen.open(false, false, false);
        Emulated.pause(300);
    }

    @Test
    public void changedOptionsAreReadBackAtTheNextStart() {
        // Item 3 opens the options screen (3); the keys below must leave the four values that are
        // checked.
        Emulated.choose(3, 3);
        Emulated.key(Emulated.LEFT);
        Emulated.key(Emulated.DOWN);
        Emulated.key(Emulated.FIRE);
        Emulated.key(Emulated.FIRE);
        Emulated.key(Emulated.DOWN);
        Emulated.key(Emulated.FIRE);
        Emulated.key(Emulated.DOWN);
        Emulated.key(Emulated.FIRE);
        // initApp reads the options again, so the checks see what was saved and not only the
        // fields the keys set.
        GameWorld.midlet.initApp();
        assertEquals(90, GameWorld.volume);
        assertTrue(GameWorld.vibrationEnabled);
        assertFalse(GameWorld.effectsEnabled);
        assertFalse(GameWorld.hintsEnabled);
    }

    @Test
    public void aReboundKeyDrivesTheTankAndResetBringsTheDefaultsBack() {
        Emulated.choose(3, 3);
        // Item 4 of options opens the controls screen (15); the keys below bind '9' to left, as
        // loadControls then shows.
        Emulated.choose(4, 15);
        Emulated.key(Emulated.LEFT);
        Emulated.key(Emulated.FIRE);
        Emulated.key('9');
        // Sixteen DOWNs reach the item whose select goes back to options (3).
        for (int i = 0; i < 16; i++) {
            Emulated.key(Emulated.DOWN);
        }
        Emulated.select(3);
        GameWorld.loadControls();
        assertEquals('9', GameWorld.primaryLeft);
        Unit p = play(0);
        int y = p.posY;
        Emulated.emu.display().keyPressed('9');
        // The tank must move while '9' is held and the game loop runs; the wait ends once its posY
        // falls.
        Emulated.waitFor(() -> p.posY < y);
        Emulated.emu.display().keyReleased('9');
        GameWorld.menuScreen.open(false, false, false);
        Emulated.pause(300);
        Emulated.choose(3, 3);
        // Item 5 of options opens screen 5; UP and select bring the defaults back and return to
        // options.
        Emulated.choose(5, 5);
        Emulated.key(Emulated.UP);
        Emulated.select(3);
        assertEquals(Emulated.LEFT, GameWorld.primaryLeft);
        // loadInt gives its default -1 here, so the stored bindings are gone.
        assertEquals(-1, GameWorld.loadInt("controls", 1, -1));
    }

    @Test
    public void pauseAndResumeKeepTheMissionWhereItStood() throws Exception {
        Unit p = play(0);
        p.coins = 17;
        // SOFT_LEFT pauses into menu screen 8; FIRE there must resume the same player at the same
        // spot, with its coins.
        Emulated.key(Emulated.SOFT_LEFT);
        Emulated.waitFor(() -> GameWorld.state == 3 && GameWorld.menuScreen.screenStateIndex == 8);
        int x = p.posX, y = p.posY;
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> GameWorld.state == 2 && !GameWorld.gameScreen.quit);
        assertSame(p, GameWorld.gameScreen.player);
        assertEquals(x, p.posX);
        assertEquals(y, p.posY);
        assertEquals(17, p.coins);
        // pauseApp must quit the loop, and startApp must bring back the pause menu with the same
        // player.
        Emulated.emu.access().pauseApp();
        Emulated.waitFor(() -> GameWorld.gameScreen.quit);
        Emulated.emu.access().startApp();
        Emulated.waitFor(() -> GameWorld.state == 3 && GameWorld.menuScreen.screenStateIndex == 8);
        assertSame(p, GameWorld.gameScreen.player);
    }

    @Test
    public void aboutScrollsItsTextAndHelpShowsItsOwn() {
        Emulated.choose(4, 6);
        int scroll = GameWorld.menuScreen.scrollY;
        // About (item 4, screen 6) scrolls on its own; the wait needs scrollY to fall more than 10
        // below its start.
        Emulated.waitFor(() -> GameWorld.menuScreen.scrollY < scroll - 10);
        assertTrue(drawn());
        Emulated.key(Emulated.FIRE);
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> GameWorld.menuScreen.screenStateIndex == 0);
        Emulated.pause(300);
        Emulated.choose(5, 7);
        assertTrue(drawn());
        // Help's first item is the back label.
        assertEquals(GameWorld.labelBack, GameWorld.menuScreen.currentItems[0]);
    }

    /** The portal is served on this machine, through the JVM's HTTP proxy setting; the menu hides Online. */
    @Test
    public void anOnlinePageWithoutItsTitleLineGivesWayToTheOfflinePage() throws Exception {
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Bound to a free port (0), the server answers every path with a UTF-16BE page of a
        // byte-order mark, a blank line and Play, with no title line.
        portal.createContext("/", e -> {
            byte[] page = "\uFEFF\r\nPlay\r\n".getBytes("UTF-16BE");
            e.sendResponseHeaders(200, page.length);
            e.getResponseBody().write(page);
            e.close();
        });
        portal.start();
        // The proxy settings send the portal request to this server; the finally block clears them
        // and stops the server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        try {
            Emulated.choose(0, 1);
            // The menu hides Online, so index 1 is set directly before selecting; the page screen
            // (18) must then give way to 19.
            GameWorld.menuScreen.selectedIndex = 1;
            Emulated.select(18);
            Emulated.waitFor(() -> GameWorld.menuScreen.screenStateIndex == 19);
            assertEquals(GameWorld.offlineTitle, GameWorld.pageTitle);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            portal.stop(0);
        }
    }

    /** Whether text of the plain colour is on the screen. */
    private static boolean drawn() {
        int[] rgb = new int[GameWorld.screenWidth * GameWorld.screenHeight];
        // The alpha byte is masked off before each pixel is compared.
        Emulated.screen().getRGB(rgb, 0, GameWorld.screenWidth, 0, 0, GameWorld.screenWidth, GameWorld.screenHeight);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xffffff) == 0xe0e0e0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sevenAndNineThenRightInOptionsShowTheRecordStores() throws Exception {
        // Two stores are saved so the listing has entries; menustest is deleted at the end.
        GameWorld.saveInt("options", 1, 0);
        GameWorld.saveInt("menustest", 1, 0);
        // 7 and 9 are both held down before either is released, after which RIGHT in options must
        // open StorageInfoCanvas.
        Emulated.emu.display().keyPressed('7');
        Emulated.emu.display().keyPressed('9');
        Emulated.emu.display().keyReleased('7');
        Emulated.emu.display().keyReleased('9');
        Emulated.choose(3, 3);
        Emulated.key(Emulated.RIGHT);
        Emulated.waitFor(() -> Emulated.emu.current() instanceof StorageInfoCanvas);
        assertTrue(drawn());
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> Emulated.emu.current() == GameWorld.menuScreen);
        RecordStore.deleteRecordStore("menustest");
    }
}
