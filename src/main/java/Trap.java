/*
 * A 20 by 20 board sprite marking a trap for one side. create builds one from the shared trap
 * image, sets its side and adds it to the traps list, and findOccupant reports which unit stands
 * on it.
 */
import javax.microedition.lcdui.Image;

public final class Trap extends BoardSprite
{
        public int counter=0;
        public int delay=0;
        public final Unit findOccupant()
        {
          for(int i=0;i<GameWorld.units.size();i++)
          {
            Unit t=(Unit)GameWorld.units.elementAt(i);
            // Returns the first unit in list order whose collision rectangle overlaps, passing
            // over the player while a respawn is pending.
            if(this.collidesWith(t,false)&&(t!=GameWorld.gameScreen.player||!GameWorld.gameScreen.respawnPending)) return t;
          }
          return null;
        }
	public Trap(Image image, int x, int y, int originX, int originY, int width, int height, int frame)
	{
		super(image,x,y,0,0,true,20,20,0);
		this.setFrame(frame);
		this.moveState=0;
                this.counter=0;
                this.delay=0;
	}
	public final void setFriendly(boolean friendly)
	{
		this.friendly=friendly;
                // Frame 0 for the player's side, frame 1 for the enemy's.
                if(friendly) this.setFrame(0);
                else this.setFrame(1);
	}
        public static Trap create(int x,int y,boolean friendly)
        {
          Trap tr;
          tr=new Trap(GameWorld.trapImage,x,y,0,0,20,20,0);
          tr.setFriendly(friendly);
          GameWorld.traps.addElement(tr);
          return tr;
        }
}
