import javax.microedition.lcdui.Image;

public final class Orb extends BoardSprite
{
	private int frame;
	private int frameTick;
	private int frameDelay;
    private boolean attached=false;
    public int lifeTimer=-1;
	public int type;
	private Unit carrier;
	public static Orb spawnRandom()
	{
		// n is in 0..1000, as randomInt excludes its upper bound; higher player tiers
		// widen the range that returns null.
		int n=GameWorld.randomInt(0,1000+1);
        final int emptyBand;
        // Example: tier 4 gives 60, so n above 940 spawns nothing; from tier 7 on it is 110, so
        // type 1 spawns only for n in 851..890.
        emptyBand = (GameWorld.gameScreen.player == null ? 100 : (GameWorld.gameScreen.player.tier < 7 ? GameWorld.gameScreen.player.tier * 15 : 110));
        byte type;
        
        if (n <= 250) {
        	type = 0;
        } else if (n <= 450) {
        	type = 2;
        } else if (n <= 650) {
        	type = 3;
        } else if (n <= 750) {
        	type = 5;
        } else if (n <= 850) {
        	type = 4;
        } else if (n > 1000 - emptyBand) {
        	return null;
        } else {
        	type = 1;
        }
        
        GameWorld.gameScreen.findSpawnPoint();
        // Grid coordinates become pixels at 20 per cell.
        return new Orb(GameWorld.orbImage, GameWorld.gameScreen.spawnX * 20, GameWorld.gameScreen.spawnY * 20, 0, 0, 20, 20, 19, type, GameWorld.randomInt(3,6));
	}
	public static Orb spawnAt(int x, int y, int type)
	{
		return new Orb(GameWorld.orbImage, x * 20, y * 20, 0, 0, 20, 20, 19, type, GameWorld.randomInt(3,6));
	}
	private Orb(Image image, int x, int y, int originX, int originY, int width, int height, int frameCount, int type, int frameDelay) {
		// Types 6 and above get a random origin shift from -1 to 2, as randomInt excludes
		// its upper bound.
		super(image, x, y, originX + (type >= 6 ? GameWorld.randomInt(0,4) - 1 : 0), originY + (type >= 6 ? GameWorld.randomInt(0,4) - 1 : 0), true, width, height, frameCount);
		this.type = type;
		if (type <= 5) {
			// Types 0..5 use three animation frames each starting at type times 3; higher types
			// get one frame from 18 upward.
			this.frame = type * 3;
		} else {
			this.frame = GameWorld.randomInt(18,20);
		}
		this.setFrame(this.frame);
		this.pendingTurn=true;
		this.frameDelay=frameDelay;
		frameTick=0;
		// Collision is only a 2 by 2 area at the centre of the 20 by 20 sprite.
		this.defineCollisionRectangle(9,9,2,2);
	}
    public final void register() 
    {
    	GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 4));
        GameWorld.orbs.addElement(this);
    }
    public final void unregister()
    {
        super.unregister();
        this.isDestroyed=true;
    }
    public final void attachTo(Unit unit,int waitTime)
    {
    	Orb orb;
		// A unit holds at most one active orb.
		if (!unit.hasOrb) {
			unit.orbCount++;
	        unit.state=5;
	        this.carrier=unit;
	        this.attached=true;
	        this.lifeTimer=waitTime;
	        unit.orbs.addElement(this);
			unit.hasOrb = true;
		} else {
			// The unit already carries an orb: refresh the timer of its type 0 orb instead
			int typeZeroIndex = -1;
			for (int n = 0; n < unit.orbs.size(); n++) {
				orb = (Orb) unit.orbs.elementAt(n);
				if (orb.type == 0) {
					typeZeroIndex = n;
					break;
				}
			}
			if (typeZeroIndex != -1) {
				orb = (Orb) unit.orbs.elementAt(typeZeroIndex);
				// Refreshed timer example: stats[0] of 5 gives 1024 + 600 = 1624 ticks.
				orb.lifeTimer = 1024 + unit.stats[0] * 120;
			}
		}
    }
    public final void update() 
    {
    	// Types 6 and above neither animate nor expire.
    	if (this.type >= 6) return;

    	frameTick++;
        if (attached) {
            // With negative carrier energy the timer runs only every third frame.
            if (this.carrier.energy >= 0 || GameScreenImpl.frameCounter % 3 == 0) this.lifeTimer--;
            if(this.lifeTimer<=0) {
            	attached=false;
                Unit unit = this.carrier;
           		switch (this.type) {
           			case 0:
           				// An expiring type 0 orb releases the carrier's orb state
                   		if (unit.hasOrb) {
                   			unit.orbCount--;
                   			unit.state = 0;
                   			unit.hasOrb = false;
                   		}
                   		break;
                   	default:break;
           		}
           		unit.orbs.removeElement(this);
            }
        }
        else {
            if (frameTick >= frameDelay)
            {
                // Cycles through the three frames of this type.
                if (frame % 3 == 2) frame -= 2;
                else frame++;
                this.setFrame(frame);
                frameTick = 0;
            }
        }
    }
}
