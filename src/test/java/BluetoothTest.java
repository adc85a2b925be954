/*
 * Checks the two-player link: the device scanner must take keys while its list is empty, and a
 * received chunk must handle each of its messages.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BluetoothTest extends BehindIntro {

    @Test
    public void theDeviceListTakesNoKeyBeforeItListsADevice() {
        BluetoothScanner scanner = new BluetoothScanner(GameWorld.display);
        scanner.keyPressed(Emulated.UP);
        scanner.keyPressed(Emulated.DOWN);
        scanner.keyPressed(Emulated.FIRE);
    }

    @Test
    public void everyMessageOfAReceivedChunkIsHandled() {
        FallbackCanvas link = new FallbackCanvas();
        // Both messages set the map size; only reading the second gives 5 and 2, so the chunk was
        // not cut after its first message.
        link.onData("1:4:3;1:5:2;");
        assertEquals(5, GameWorld.mapWidth);
        assertEquals(2, GameWorld.mapHeight);
    }
}
