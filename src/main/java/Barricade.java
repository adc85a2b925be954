/*
 * Manages destructible 40x40 barricades, each covering a 2x2 block of 20-pixel cells, with a
 * separate health-bar sprite drawn next to it. They are held in the shared 20-slot
 * GameWorld.barricades table. spawn claims a free slot, loads the shared image if needed, sets
 * health by kind and counts the barricade for its side. onHit applies damage through setHealth.
 * When health reaches zero, unregister frees the slot, the side count and the bar, and the hit
 * then spawns effects, damages the four surrounding tiles and, for kind 1, drops timed bombs.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Barricade extends BoardSprite
{
    public int health = 0, maxHealth = 0;
    private int kind = 0;
    public boolean hit = false;

    private Sprite healthBar;

    /**
     * Live barricades per side. spawn raises these and unregister lowers them, never below zero.
     */
    public static int friendlyCount = 0, enemyCount = 0;

    /**
     * Registers the new sprite in the given slot and inserts it at the layer position found for 6.
     * The collision box is 30x30, inset 5 pixels on each side of the 40x40 frame.
     */
    private Barricade(Image img, int x, int y, int index)
    {
        super(img, x, y, 0, 0, true, 40, 40, 0);
        GameWorld.barricades[index] = this;
        GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 6));
        defineCollisionRectangle(5, 5, 30, 30);
    }

    protected final void unregister()
    {
        super.unregister();
        if(friendly)
        {
            if(friendlyCount > 0)
                friendlyCount--;
        }
        else
        {
            if(enemyCount > 0)
                enemyCount--;
        }

        // Every slot holding this barricade is cleared, so spawn can reuse it.
        for(int i = 0; i < 20; i++)
            if(GameWorld.barricades[i] == this)
                GameWorld.barricades[i] = null;

        if(healthBar != null)
            GameWorld.layers.remove(healthBar);
    }
    
    public final void setHealth(int health)
    {
        if(health < 0)
            health = 0;

        this.health = health;
        // Health is scaled to a bar frame from 0 to 11. For example, health 6 of maxHealth 10
        // gives 66/10 = 6. A maxHealth of 0 divides by 100 instead, which avoids division by zero.
        int frame = this.health*11/(maxHealth == 0 ? 100 : maxHealth);
        if(frame > 11)
            frame = 11;
        else if(frame < 0)
            frame = 0;
        
        if(healthBar != null)
            healthBar.setFrame(frame);
    }
    
    public final boolean onHit(BoardSprite attacker, int power)
    {
        // A projectile from the same side does no damage and returns false, so the caller can let
        // it fly on.
        if(attacker instanceof Projectile && ((Projectile)attacker).friendly == friendly)
            return false;

        hit = true;

        if(attacker instanceof Projectile)
        {
            Projectile projectile = (Projectile)attacker;
            // A splash projectile stronger than the remaining health is kept flying. Any other
            // projectile is unregistered with an impact effect at its position.
            if(health < projectile.power && projectile.splash)
            {
                projectile.power = -health;
            }
            else
            {
                projectile.unregister();
                Effects.spawn(projectile.posX, projectile.posY, 0);
            }
        }
        
        // Damage uses the power argument passed in, not the projectile's power as changed above.
        setHealth(health - power);
        if(health <= 0)
        {
            unregister();

            // One effect is spawned on each of the four 20-pixel quarters.
            Effects.spawn(posX, posY, 2);
            Effects.spawn(posX + 20, posY, 2);
            Effects.spawn(posX, posY + 20, 2);
            Effects.spawn(posX + 20, posY + 20, 2);

            // try to break 4 tiles up
            int cx = (posX + 10)/20, cy = (posY + 10)/20;
            // Adding 10 rounds to the nearest cell. For example, posX 50 and posY 30 give cx 3 and
            // cy 2, so cells (3,2), (4,3), (3,3) and (4,2) are damaged.
            GameScreenImpl.damageTile(cx, cy);
            GameScreenImpl.damageTile(cx + 1, cy + 1);
            GameScreenImpl.damageTile(cx, cy + 1);
            GameScreenImpl.damageTile(cx + 1, cy);
            
            if(kind == 1)
            {
                // kind 1 leaves four timed bombs behind when destroyed
                
                // shift the bombs by zero or one tile at random
                int off = GameWorld.randomInt(0, 2);
                off *= 20;
                
                // With off 0, b1 and b3 sit at posX+20 on the top row and b2 and b4 at posX on the
                // row below. With off 20 the columns swap. Fuses 8, 20, 31 and 45 stagger the
                // blasts: the first two have power 4, the last two power 16.
                Bomb b1 = new Bomb(GameWorld.bombImage, posX + 20 - off, posY, 0, 0, 20, 20, 0, null, false, true, false);
                b1.power = 4;
                b1.fuse = 8;
                Bomb b2 = new Bomb(GameWorld.bombImage, posX + off, posY + 20, 0, 0, 20, 20, 0, null, false, true, false);
                b2.power = 4;
                b2.fuse = 20;

                Bomb b3 = new Bomb(GameWorld.bombImage, posX + 20 - off, posY, 0, 0, 20, 20, 0, null, false, true, false);
                b3.power = 16;
                b3.fuse = 31;
                Bomb b4 = new Bomb(GameWorld.bombImage, posX + off, posY + 20, 0, 0, 20, 20, 0, null, false, true, false);
                b4.power = 16;
                b4.fuse = 45;
                
            }

        }
        // This runs on every counted hit, including the one that destroys the barricade.
        GameWorld.gameScreen.healthBarTarget = this;
        
        return true;
    }

    /**
     * Matches any of the four cells under the barricade, counted from its top-left cell. For
     * example, posX 45 covers columns 2 and 3.
     */
    public final boolean isAtCell(int tx, int ty)
    {
        if(super.posX/20 == tx && super.posY/20 == ty)
            return true;
        else if(super.posX/20 + 1 == tx && super.posY/20 == ty)
            return true;
        else if(super.posX/20 == tx && super.posY/20 + 1 == ty)
            return true;
        else if(super.posX/20 + 1 == tx && super.posY/20 + 1 == ty)
            return true;
        return false;
    }

    public static Barricade spawn(int kind, int x, int y, boolean isFriendly)
    {
        // Takes the first empty slot. When all 20 slots are taken, it returns null before any
        // image is loaded or sprite is created.
        int index = -1;
        for(int i = 0; i < 20; i++)
        {
            if(GameWorld.barricades[i] == null)
            {
                index = i;
                break;
            }
        }
        if(index == -1)
            return null;

        try
        {
            // The sheet is loaded once and shared by all barricades. A load failure is only
            // printed, and construction continues.
            if(GameWorld.bigBuildImage == null)
                GameWorld.bigBuildImage = Image.createImage("/big_builds.png");
        } catch(IOException e)
        {
            e.printStackTrace();
        }
        
        // Kinds 0 and 1 set their own bar offset and health. Any other kind keeps health 5 and
        // places the bar at (0,0).
        int hx = 0, hy = 0, health = 5;
        switch(kind)
        {
            case 0:
                hx = x + 3;
                hy = y - 5;
                health = 10;
                break;
                
            case 1:
                hx = x + 6;
                hy = y - 4;
                health = 3;
                break;
        }
        
        Barricade c = new Barricade(GameWorld.bigBuildImage, x, y, index);
        c.health = health;
        c.maxHealth = health;
        c.friendly = isFriendly;
        // The sheet frame index is the kind itself.
        c.setFrame(kind);
        c.kind = kind;

        if(c.friendly)
            c.healthBar = new Sprite(GameWorld.friendlyImage, 24, 4);
        else
            c.healthBar = new Sprite(GameWorld.enemyImage, 24, 4);

        c.healthBar.setPosition(hx, hy);
        c.healthBar.setFrame(11);
        // The bar goes one position before the barricade's layer index.
        GameWorld.layers.insert(c.healthBar, Engine.findLayerIndex(GameWorld.layers, 6)-1);

        if(isFriendly)
            friendlyCount++;
        else
            enemyCount++;
        
        return c;
    }
    
}
