/*
 * Runs registration from the main menu: the country list and its SMS text, an incoming text shown
 * as an Alert, code entry, the key request and the country change. Before each test countryIndex
 * is cleared to -1, the menu is reopened and one choose step is made. Sent texts are checked
 * through the loopback sms Connection's static delivered(), and the key request through a
 * LicenseServer on port 8950 that refuses every request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.wireless.messaging.MessageConnection;

import org.junit.Before;
import org.junit.Test;

public class RegisterTest extends BehindIntro {

    @Before
    public void registerFromTheMainMenu() {
        GameWorld.countryIndex = -1;
        GameWorld.menuScreen.open(false, false, false);
        Emulated.pause(300);
        Emulated.choose(2, 16);
    }

    @Test
    public void aCountryShowsItsTextAndSendSmsDeliversItToItsNumber() {
        // Entry 0 is the test locale's country and entry 4 the info label.
        String[] countries = GameWorld.menuScreen.currentItems;
        assertEquals("Testland", countries[0]);
        assertEquals(GameWorld.labelCountryInfo, countries[4]);
        // Selecting 9 fills textCountry with the number 4455, the price and the SMS text, which is
        // "TNK " followed by clientCode.
        Emulated.select(9);
        assertTrue(GameWorld.textCountry.indexOf("4455") > 0);
        assertTrue(GameWorld.textCountry.indexOf("1.00 EUR") > 0);
        String sms = "TNK " + GameWorld.clientCode;
        assertTrue(GameWorld.textCountry.indexOf(sms) > 0);
        Emulated.key(Emulated.FIRE);
        // Polls the delivery record until exactly one text has reached 4455, then checks it is the
        // expected one.
        Emulated.waitFor(() -> org.microemu.cldc.sms.Connection.delivered("4455").length == 1);
        assertEquals(sms, org.microemu.cldc.sms.Connection.delivered("4455")[0]);
    }

    @Test
    public void anIncomingTextIsShownInAnAlert() throws Exception {
        SmsSender listener = new SmsSender();
        new Thread(listener).start();
        MessageConnection inbox = (MessageConnection) Connector.open("sms://:5000");
        SmsSender.sendSms("5000", "Key 1234");
        listener.notifyIncomingMessage(inbox);
        Emulated.waitFor(() -> Emulated.emu.current() instanceof Alert);
        // The menu is put back on the display so the Alert does not stay current.
        GameWorld.display.setCurrent(GameWorld.menuScreen);
    }

    @Test
    public void aWrongCodeIsRefusedAndAnEmptyOneIsNotSubmitted() {
        Emulated.select(9);
        Emulated.key(Emulated.DOWN);
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> Emulated.emu.current() instanceof PinEntryCanvas);
        // SOFT_RIGHT on an empty entry and then SOFT_LEFT return to menu screen 9 with nothing
        // submitted.
        Emulated.key(Emulated.SOFT_RIGHT);
        Emulated.key(Emulated.SOFT_LEFT);
        Emulated.waitFor(() -> Emulated.emu.current() == GameWorld.menuScreen);
        assertEquals(9, GameWorld.menuScreen.screenStateIndex);
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> Emulated.emu.current() instanceof PinEntryCanvas);
        // Nine zeros are submitted; the wrong code leaves registered false and temp slot 2 at its
        // default 0.
        for (int i = 0; i < 9; i++) {
            Emulated.key('0');
        }
        Emulated.key(Emulated.SOFT_RIGHT);
        Emulated.key(Emulated.SOFT_RIGHT);
        Emulated.waitFor(() -> Emulated.emu.current() == GameWorld.menuScreen);
        assertFalse(GameWorld.registered);
        assertEquals(0, GameWorld.loadInt("temp", 2, 0));
    }

    @Test
    public void theKeyRequestReachesTheLicenceServerWhichRefuses() throws Exception {
        LicenseServer server = new LicenseServer(8950);
        try {
            Emulated.choose(2, 23);
            assertEquals(GameWorld.labelChangeCountry, GameWorld.menuScreen.currentItems[1]);
            Emulated.key(Emulated.FIRE);
            Emulated.waitFor(() -> server.requests().length == 1);
            assertTrue(server.requests()[0].startsWith("/key?text=TNK4"));
            Emulated.pause(1000);
            assertFalse(GameWorld.registered);
            assertEquals(0, GameWorld.loadInt("temp", 2, 0));
        } finally {
            // Stopped in finally so port 8950 is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void aCountryWhoseCodeDoesNotMatchItsSeedIsRefused() {
        Emulated.choose(3, 0);
        assertEquals(-1, GameWorld.countryIndex);
    }

    @Test
    public void changeCountryLeadsToTheListAndItsInfoPage() {
        // It makes no assertion of its own and relies on the Emulated steps completing.
        Emulated.select(9);
        Emulated.choose(2, 16);
        Emulated.choose(4, 17);
        Emulated.select(16);
    }
}
