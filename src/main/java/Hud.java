import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/** An overlay drawn above the board, with a second layer under it; it stays in the view's corner. */
public final class Hud extends Sprite {

    public Layer layer;

    public Hud(Image image, Layer layer) {
        super(image);
        this.layer = layer;
    }

    /**
     * The overlay follows the camera at a tenth of its offset: cameraX 250 puts it at x 25.
     */
    public void update() {
        int x = GameWorld.gameScreen.cameraX / 10, y = GameWorld.gameScreen.cameraY / 10;
        setPosition(x, y);
        layer.setPosition(x, y);
    }
}
