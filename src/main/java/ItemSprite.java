/*
 * A sprite that starts hidden and keeps the index given at construction, which getIndex returns.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ItemSprite extends Sprite
{
    private int index;
    public ItemSprite(int index,Image image)
    {
        super(image);
        this.index=0;
        this.setVisible(false);
        this.index=index;
    }
    public final int getIndex() {return this.index;}
}
