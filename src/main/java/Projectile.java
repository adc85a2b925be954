/*
 * Implements the game's projectiles and placement markers; kind decides frames, impact effects,
 * splash and fuse. spawn builds a projectile, sets its speed, direction and wall obstacle, and
 * runs one turn and update while placing is set. On each update, a projectile returns early when
 * out of mission, removed or frozen; otherwise it calls super.update and burns down its fuse,
 * exploding through Bomb.explode when the fuse runs out. checkObstacles tests hits against units,
 * soldiers, opposing projectiles and barricades in that order, and onCollide damages or clears
 * wall tiles. Kinds 15 and 24 are moved with requestTurn within a range of their owner and acted
 * on through activate for decoy and repair modes.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class Projectile extends MovingSprite
{
    /**
     * Source of the projectile. The constructor reads owner.friendly, so owner must not be null.
     */
    public BoardSprite owner;
    public int power = 1;
    // kind of projectile; selects frames, impact effects and behaviour
    public int kind = 1;
    
    /**
     * Splash projectiles do not set hitObstacle on unit hits and can survive projectile clashes
     * with their leftover power.
     */
    public boolean splash = false;
    // ticks left before the projectile explodes, -128 when it has no fuse
    public byte fuse = -128;

    /**
     * When set, the first unregister queues DelayedTask(1, 1000L, "") and hides the HUD, then
     * clears the flag so this happens once.
     */
    public boolean notify = false;
    /**
     * Set first in unregister. It stops update and activate, ends the soldier loop early and
     * excludes the projectile from clashes with others.
     */
    private boolean removed = false;

    /**
     * placing is on only during spawn's first turn and update; checkObstacles returns at once
     * while it is set.
     */
    public boolean placing = false, paused = false;
    
    /**
     * Ranges are in tiles and multiplied by 20 in requestTurn: kind 15 may go up to 20000 pixels
     * from its owner, kind 24 up to 40.
     */
    private int longRange = 1000, shortRange = 2;
    
    public final BoardSprite findTarget()
    {
        return owner;
    }

    public Projectile(Image img, int x, int y, int refX, int refY, boolean visible, int w, int h, int frameCount, BoardSprite owner, int power, int kind)
    {
        // The frame size is always 24x24, whatever w and h are passed.
        super(img, x, y, refX, refY, visible, 24, 24, frameCount);
        this.owner = owner;
        this.friendly = owner.friendly;
        
        this.power = power;
        this.kind = kind;
        // Listed kinds pick a frame base; any other kind shows the frame equal to its own kind
        // number.
        switch(this.kind)
        {
            case 0:
            case 8:
            case 9:
                frameBase = 8;
                break;

            case 1:
            case 3:
                frameBase = 0;
                break;
            
            case 2:
            case 4:
                frameBase = 4;
                break;

            case 5:
            case 6:
                splash = true;
                frameBase = 13;
                break;
                
            case 7:
                frameBase = 12;
                break;
                
            case 15:
                frameBase = 17;
                break;

            case 24:
                frameBase = 18;
                break;
                
            default:
                setFrame(kind);
                break;
        }
        
        // Kinds 7 and 8 get a fuse of 60, so they burn down in update and do not check obstacles
        // until they explode.
        if(this.kind == 7 || this.kind == 8)
            this.fuse = 4*15;

        // The collision box is the 4x4 centre of the 24x24 frame.
        defineCollisionRectangle(10, 10, 4, 4);
    }
    
    protected final void unregister()
    {
        // Setting removed before anything else stops any further handling by update, activate or
        // the hit scans.
        this.removed = true;
        super.unregister();
        // The projectile is queued in removedProjectiles rather than taken out of projectiles
        // here.
        GameWorld.removedProjectiles.addElement(this);

        if(this.notify)
        {
            this.notify = false;
            new DelayedTask(1, 1000L, "");
            GameWorld.gameScreen.showHud = false;
        }
    }

    
    protected final void register()
    {
        // Projectiles go at the layer position found for 7 and are also appended to the shared
        // projectiles vector.
        GameWorld.layers.insert(this, Engine.findLayerIndex(GameWorld.layers, 7));
        GameWorld.projectiles.addElement(this);
    }

    protected final void onCollide(int x, int y, BoardSprite other, TiledLayer layer)
    {
        // Kind 9 detonates on any collision, whether with a sprite or a tile.
        if(this.kind == 9)
        {
            activate(false);
            return;
        }
        
        // tile hit
        int cellX = 0, cellY = 0;
        // The cell tested is the one at the leading edge for the travel direction. For example,
        // direction 0 with y 35 gives cellY (35+20)/20 = 2, the cell just below.
        switch(direction)
        {
            case 0:
                cellX = (x + frameWidth / 2) / 20;
                cellY = (y + 20) / 20;
                break;
                
            case 1:
                cellX = (x + frameWidth - 20 - 2) / 20;
                cellY = (y + frameHeight / 2) / 20;
                break;
                
            case 2:
                cellX = (x + frameWidth / 2) / 20;
                cellY = (y + frameHeight - 20 - 2) / 20;
                break;
                
            case 3:
                cellX = (x + 20) / 20;
                cellY = (y + frameHeight / 2) / 20;
                break;
        }
        
        // A cell outside the map ends the call without touching hitObstacle.
        if(cellX >= GameWorld.mapWidth || cellY >= GameWorld.mapHeight || cellX < 0 || cellY < 0)
            return;

        int terrainCode = 0;

        // Only the wall layer is handled; other layers cause no effect here.
        if(layer == GameWorld.wallLayer)
        {
            terrainCode = GameWorld.wallLayer.getCell(cellX, cellY);
            
            // while building is restricted, soldiers' projectiles only hit tiles 12 and 13
            if(this.owner instanceof Soldier && GameWorld.restrictBuild && (terrainCode < 12 || terrainCode > 13))
            {
                // hitObstacle stays false, so the projectile passes through this tile.
                this.hitObstacle = false;
                return;
            }

            // From here on the projectile is stopped and removed before any tile change or effect.
            this.hitObstacle = true;
            unregister();

            // indestructible tiles
            if(terrainCode >= 9 && terrainCode <= 13)
            {
                // Kind 0 draws its effect at the cell corner and then reaches the return below;
                // the other listed kinds return straight away.
                switch(this.kind)
                {
                    case 0:
                        Effects.spawn(cellX * 20, cellY * 20, 2);
                        break;
                
                    case 1:
                    case 3:
                        Effects.spawn(x, y, 0);
                        return;
                        
                    case 2:
                    case 4:
                        Effects.spawn(x, y, 1);
                        return;
                    
                    case 5:
                    case 6:
                        Effects.spawn(x, y, 4);
                        return;
                }
                
                return;
            }

            int value;

            // A hit adds power*2 to the tile code. For example, tile 3 hit with power 2 becomes 7.
            // If the sum reaches 9 or more, as with tile 5 and power 2, the tile is cleared by the
            // next branch instead. Empty tiles, code 0, are never changed.
            if((value = terrainCode + power*2) < 9 && terrainCode > 0)	//Damage the map
            {
                GameWorld.wallLayer.setCell(cellX, cellY, value);
                
                switch(this.kind)
                {
                    case 0:
                        Effects.spawn(x, y, 2);
                        break;
                
                    case 1:
                    case 3:
                        Effects.spawn(x, y, 0);
                        return;
                        
                    case 2:
                    case 4:
                        Effects.spawn(x, y, 1);
                        return;
                    
                    case 5:
                    case 6:
                        Effects.spawn(x, y, 4);
                        return;
                }
                return;
            }

            if(terrainCode > 0)
            {
                // Any nonzero code that would reach 9 or more is cleared. That includes codes of
                // 14 and above, which skip the 9 to 13 return.
                GameWorld.wallLayer.setCell(cellX, cellY, 0);
                
                // When a tile is cleared, there is a 1 in 2 chance that damageTile runs on the
                // cell.
                if(GameWorld.randomInt(0,2) == 0)
                    GameScreenImpl.damageTile(cellX, cellY);
                
                // spawn visual indicators
                if(this.kind != 2 && this.kind != 4)
                {
                    if(this.kind != 5 && this.kind != 6)
                    {
                        Effects.spawn(cellX*20, cellY*20, 2);
                        if(GameWorld.detailLevel >= 2)
                        {
                            Effects.spawn(cellX*20 + GameWorld.randomInt(0, 13) - 7, cellY*20 + GameWorld.randomInt(0, 13) - 7, 0);
                        }
                    } else 
                    {
                        Effects.spawn(cellX*20 + GameWorld.randomInt(0, 13) - 7, cellY*20 + GameWorld.randomInt(0, 13) - 7, 4);
                        Effects.spawn(cellX*20, cellY*20, 2);
                        if(GameWorld.detailLevel >= 2)
                        {
                            Effects.spawn(cellX*20 + GameWorld.randomInt(0, 13) - 7, cellY*20 + GameWorld.randomInt(0, 13) - 7, 0);
                        }
                    }
                } else
                {
                    Effects.spawn(cellX*20 + GameWorld.randomInt(0, 13) - 7, cellY*20 + GameWorld.randomInt(0, 13) - 7, 3);
                    Effects.spawn(cellX*20 + GameWorld.randomInt(0, 13) - 7, cellY*20 + GameWorld.randomInt(0, 13) - 7, 3);
                    if(GameWorld.detailLevel >= 2)
                    {
                        Effects.spawn(cellX*20 + GameWorld.randomInt(0, 13) - 7, cellY*20 + GameWorld.randomInt(0, 13) - 7, 1);
                    }
                }

                // Codes of 14 and above are cleared without shaking the screen.
                if(terrainCode < 14)
                {
                    GameWorld.gameScreen.shakeFrames = 8;
                    GameWorld.gameScreen.shakeAmount = 7;
                }
                return;
            }
        }
    }
    
    public final void checkObstacles()
    {
        // Fused projectiles and ones still being placed skip all hit tests.
        if(this.fuse != -128 || this.placing)
            return;
            
        super.checkObstacles();
        
        // Kind 9 reacts only through onCollide, so sprite scans are skipped.
        if(this.kind == 9)
            return;
        
        int i = 0;

        // Units come first. The first unit hit ends the scan for this tick. Splash projectiles
        // leave hitObstacle false, so they can go on moving.
        for(i = 0; i < GameWorld.units.size(); i++)
        {
            Unit sp;
            if((sp = (Unit)GameWorld.units.elementAt(i)) != this.owner)
            {
                // During a timed event only the opposite side can be hit; otherwise units of
                // either side can be.
                if(!GameWorld.timedEventActive || sp.friendly != this.owner.friendly)
                {
                    // The player cannot be hit while a respawn is pending.
                    if(sp != GameWorld.gameScreen.player || !GameWorld.gameScreen.respawnPending)
                    {
                
                        if(collidesWith(sp, false))
                        {
                            // unit hit!
                            sp.onHit(this.posX, this.posY, this);
                            if(!this.splash)
                                this.hitObstacle = true;
                            return;
                        }
                    }
                }
            }
        }
        
        // Soldier slots are a fixed 40-entry array and may hold null. This loop does not return,
        // so one tick can hit several soldiers, until the projectile is spent.
        for(i = 0; i < 40 && !this.removed; i++)
        {
            if(GameWorld.soldiers[i] != this.owner && GameWorld.soldiers[i] != null)
            {
                if(!GameWorld.timedEventActive || GameWorld.soldiers[i].friendly != this.friendly)
                {
                    if(collidesWith(GameWorld.soldiers[i], false))
                    {
                        // The projectile kind is mapped to an effect type, used both for the
                        // effect and for takeHit. Unlisted kinds pass their own number.
                        int type = this.kind;
                        switch(this.kind)
                        {
                            case 0:
                                type = 2;
                                break;
                                
                            case 1:
                            case 3:
                                type = 0;
                                break;
                        
                            case 2:
                            case 4:
                                type = 1;
                                break;
                        
                            case 5:
                            case 6:
                                type = 4;
                                break;
                        }
                        Effects.spawn(this.posX, this.posY, type);
                        
                        // same-side hits only remove the projectile, except kind 0 or in hardcore mode
                        if(GameWorld.soldiers[i].friendly == this.friendly && this.kind != 0 && !GameWorld.hardcoreMode)
                        {
                            unregister();
                        }
                        else
                        {
                            // A soldier with health at least equal to the power absorbs the
                            // projectile. Otherwise the power drops by that health and the
                            // projectile carries on to other soldiers. For example, power 5
                            // against health 3 leaves power 2.
                            if(GameWorld.soldiers[i].health >= this.power)
                                unregister();
                            else
                                this.power -= GameWorld.soldiers[i].health;
                            GameWorld.soldiers[i].takeHit(this.posX, this.posY, this.power, false, type, this.owner == GameWorld.gameScreen.player);
                        }
                    }
                }
            }
        }
        // A projectile spent on soldiers makes no further checks this tick.
        if(this.removed)
            return;
        
        Projectile pl = null;
        
        for(i = 0; i < GameWorld.projectiles.size(); i++)
        {
            if(!(pl = (Projectile)GameWorld.projectiles.elementAt(i)).removed)
            {
                // Only live, non-placing, unfused projectiles of the other side, and not of kind
                // 9, can clash with this one.
                if(pl != this && !pl.placing && pl.kind != 9 && pl.fuse == -128 && pl.friendly != this.friendly)
                {
                    if(collidesWith(pl, false))
                    {
                        int hitX = pl.posX, hitY = pl.posY;
                        if(this.fuse == -128 && pl.fuse == -128)
                        {
                            // An opposing projectile with zero power is removed and this one is
                            // kept.
                            if(pl.power == 0)
                            {
                                pl.unregister();
                            }
                            else
                            {
                                // Two non-splash projectiles destroy each other.
                                if(!pl.splash && !this.splash)
                                {
                                    pl.unregister();
                                    unregister();
                                }
                                else
                                {
                                    // the stronger projectile survives with the difference in power
                                    int dif = 0;
                                    // When either is splash, power is compared. For example, this
                                    // at 3 against pl at 5 gives dif 2, so this is removed and pl
                                    // goes on with power 2. Equal power removes both.
                                    if((dif = pl.power - this.power) == 0)
                                    {
                                        pl.unregister();
                                        unregister();
                                    }
                                    if(dif > 0)
                                    {
                                        unregister();
                                        pl.power = pl.power - this.power;
                                    }
                                    if(dif < 0)
                                    {
                                        pl.unregister();
                                        this.power = this.power - pl.power;
                                    }
                                }
                                        
                                if(this.kind == 5 || this.kind == 6 || pl.kind == 5 || pl.kind == 6)
                                    Effects.spawn(hitX, hitY, 4);
                                else if(this.kind == 2 || this.kind == 4 || pl.kind == 2 || pl.kind == 4)
                                    Effects.spawn(hitX, hitY, 3);
                                else
                                {
                                    Effects.spawn(hitX + GameWorld.randomInt(0, 7) - 3, hitY + GameWorld.randomInt(0, 7) - 3, 0);
                                    Effects.spawn(hitX + GameWorld.randomInt(0, 7) - 3, hitY + GameWorld.randomInt(0, 7) - 3, 0);
                                }
                                
                                // A clash leaves no screen shake pending.
                                GameWorld.gameScreen.shakeFrames = 0;
                                GameWorld.gameScreen.shakeAmount = 0;
                            }
                        }
                        
                        if(!this.splash)
                            this.hitObstacle = true;
                        return;
                    }
                }
            }
        }
        for(i = 0; i < 20; i++)
        {
            // Only the first overlapping barricade is hit each tick.
            if(GameWorld.barricades[i] != null && collidesWith(GameWorld.barricades[i], false))
            {
                // The barricade decides whether the hit counts. It returns false for same-side
                // projectiles, and hitObstacle then stays false so the projectile keeps flying.
                this.hitObstacle = GameWorld.barricades[i].onHit(this, this.power);
                return;
            }
        }
    }

    protected final boolean isBlocked(int x, int y)
    {
        // Only map bounds count here. A sprite may hang off the left or top edge until fewer than
        // 5 pixels of its frame remain inside. For example, with frameWidth 24, x must stay above
        // -19.
        if(x > -this.frameWidth + 5 && y > -this.frameHeight + 5 && x < GameWorld.mapWidth * 20 && y < GameWorld.mapHeight * 20)
            return false;

        return true;
    }
    
    public final void update()
    {
        // The update steps run in this order: mission check, removed check, freeze check, then
        // movement and fuse.
        if(GameWorld.isOutOfMission())
            return;

        if(this.removed)
            return;
            
        // Projectiles whose owner is a Unit of kind 6 keep moving while the screen is poisoned.
        boolean kind6Owner = this.owner instanceof Unit && ((Unit)this.owner).kind == 6;

        // frozen while poisoned (unless own side or owned by a kind-6 unit) and while paused (except kinds 15 and 24)
        if((GameWorld.gameScreen.poisoned && !this.friendly && !kind6Owner) || (GameWorld.gameScreen.paused && this.kind != 24 && this.kind != 15))
            return;

        super.update();

        // burn the fuse and explode once it runs out
        if(this.fuse != -128)
        {
            // The fuse burns by moveSpeed each tick. For example, the fuse of 60 on kinds 7 and 8
            // at moveSpeed 4 lasts 15 ticks.
            this.fuse -= this.moveSpeed;
            // fuse is a byte and goes down by moveSpeed every tick, so it can skip zero. Testing <= 0
            // catches that overshoot. Resetting it to -128 before the explosion turns the fuse
            // off, so the blast fires only once.
            if(this.fuse <= 0)
            {
                this.fuse = -128;
                unregister();
            
                // When facing direction 1, the blast point moves 10 pixels right.
                if(this.direction == 1)
                    this.posX += 10;
            
                // Power 14 passes 3 and 4 as the third and fifth arguments instead of 2 and 2.
                Bomb.explode(this.posX, this.posY, this.power == 14 ? 3 : 2, this.power, this.power == 14 ? 4 : 2, false);
            
                GameWorld.gameScreen.shakeFrames = 10;
                GameWorld.gameScreen.shakeAmount = 10;
                GameWorld.gameScreen.showHud = false;
            }
        }
    }
    
    /**
     * Triggers the kind-specific action. Kinds 8 and 9 explode. Kind 15 and kind 24 act only while
     * their placing flag is on. When cancel is set, kinds 8 and 9 are not unregistered, do
     * not explode and clear no tile, and kind 24 looks for no target. In every path a Unit owner's
     * cooldown is reset to 0 at the end.
     */
    public final void activate(boolean cancel)
    {
        if(this.removed)
            return;
            
        // Offsets move the blast point to the frame centre along the travel axis, for directions 0
        // and 3 only.
        int offX = 0, offY = 0;
        switch(this.kind)
        {
            case 8:
            case 9:
            
                if(!cancel)
                {
                    this.unregister();
                    
                    switch(this.direction)
                    {
                        case 0:
                            offY = this.frameHeight/2;
                            break;
                            
                        case 3:
                            offX = this.frameWidth/2;
                            break;
                    }
                    
                    // explode the projectile
                    Bomb.explode(this.posX + offX, this.posY + offY, this.kind == 9 ? 2 : 1, this.power, 1, this.kind == 8);
                
                    GameWorld.gameScreen.shakeFrames = 15;
                    GameWorld.gameScreen.shakeAmount = 15;
                    
                    if(this.kind == 8)
                    {
                        // also clears the tile it lands on, on the map, unless it is empty or tile 12/13
                        int cx = (this.posX + offX)/20, cy = (this.posY + offY)/20;
                        // Only the upper map bounds are checked for this cell.
                        if(cx < GameWorld.mapWidth && cy < GameWorld.mapHeight && GameWorld.wallLayer.getCell(cx, cy) != 0 && GameWorld.wallLayer.getCell(cx, cy) != 12 && GameWorld.wallLayer.getCell(cx, cy) != 13)
                            GameWorld.wallLayer.setCell(cx, cy, 0);
                    }
                }
                
                break;
                
            case 15:
                
                // Nothing happens unless decoy placement is active. Either way, the flag and the
                // pause are cleared first.
                if(GameWorld.gameScreen.placingDecoy)
                {
                    GameWorld.gameScreen.placingDecoy = false;
                    GameWorld.gameScreen.paused = false;
                    
                    if(cancel)
                    {
                        // Cancelling removes the controlled sprite and hands control back to the
                        // player. No decoy is consumed.
                        GameWorld.gameScreen.controlled.unregister();
                        GameWorld.gameScreen.controlled = GameWorld.gameScreen.player;
                        break;
                    }
                    
                    GameWorld.gameScreen.decoyActive = true;
                    ((Unit)this.owner).slots[15]--;

                    // On confirm, the decoy becomes active, one slots[15] entry is spent and
                    // DelayedTask(4, 250L, "") is queued.
                    new DelayedTask(4, 250L, "");
                    GameWorld.gameScreen.player.refresh(GameWorld.gameScreen.player.bonus);
                }
                break;
            
            case 24:
            
                if(GameWorld.gameScreen.placingRepair)
                {
                    // Targets are searched in order: units, then barricades, then soldiers, and
                    // the first match in any group ends the search. found marks a match, and
                    // effective marks an actual heal.
                    int found = -1;
                    boolean effective = false;
                    
                    // heal a friendly unit, barricade or soldier on the marked spot
                    for(int i = 0; i < GameWorld.units.size() && !cancel; i++)
                    {
                        Unit sp = (Unit)GameWorld.units.elementAt(i);
                        
                        // A unit matches when it is less than 15 pixels away on both axes.
                        if(Math.abs(sp.posX - this.posX) < 15 && Math.abs(sp.posY - this.posY) < 15)
                        {
                            if(sp.friendly)
                            {
                                // friend
                                if(sp.health < sp.maxHealth)
                                {
                                    int value;
                                    // The heal amount is the player's maxHealth + 1, capped at the
                                    // target's maxHealth. For example, health 3 of 10 with a
                                    // player maxHealth of 4 becomes 8. One slots[16] is spent
                                    // only when the target was actually hurt.
                                    if((value = sp.health + GameWorld.gameScreen.player.maxHealth + 1) > sp.maxHealth)
                                        value = sp.maxHealth;
                                    sp.setHealth(value);
                                        
                                    ((Unit)this.owner).slots[16]--;
                                    
                                    effective = true;
                                }
                                else
                                {
                                    // A friendly target at full health only gets a message; the
                                    // repair is not used up.
                                    GameWorld.gameScreen.messageText = GameWorld.msgUpgradeFirst;
                                    GameWorld.gameScreen.messageTicks = 30;
                                }
                            }
                            else
                            {
                                GameWorld.gameScreen.messageText = GameWorld.msgNotAllowed;
                                GameWorld.gameScreen.messageTicks = 30;
                            }
                            
                            found = 1;
                            break;
                        }
                    }
                    
                    if(found == -1 && !cancel)
                    {
                        for(int i = 0; i < GameWorld.barricades.length; i++)
                        {
                            // A barricade matches when the marker lies within 25 pixels right of
                            // and below its top-left corner, edges included.
                            if(GameWorld.barricades[i] != null && this.posX >= GameWorld.barricades[i].posX && 
                                this.posX <= GameWorld.barricades[i].posX + 25 && this.posY >= GameWorld.barricades[i].posY && this.posY <= GameWorld.barricades[i].posY + 25)
                            {
                                if(GameWorld.barricades[i].friendly)
                                {
                                    // friend
                                    if(GameWorld.barricades[i].health < GameWorld.barricades[i].maxHealth)
                                    {
                                        int value;
                                        if((value = GameWorld.barricades[i].health + GameWorld.gameScreen.player.maxHealth + 1) > GameWorld.barricades[i].maxHealth)
                                            value = GameWorld.barricades[i].maxHealth;
                                        GameWorld.barricades[i].setHealth(value);
                                            
                                        ((Unit)this.owner).slots[16]--;
                                        
                                        effective = true;
                                    }
                                    else
                                    {
                                        GameWorld.gameScreen.messageText = GameWorld.msgUpgradeFirst;
                                        GameWorld.gameScreen.messageTicks = 30;
                                    }
                                }
                                else
                                {
                                    GameWorld.gameScreen.messageText = GameWorld.msgNotAllowed;
                                    GameWorld.gameScreen.messageTicks = 30;
                                }
                                
                                found = 1;
                                break;
                            }
                        }
                    }
                    
                    if(found == -1 && !cancel)
                    {
                        for(int i = 0; i < GameWorld.soldiers.length; i++)
                        {
                            // A soldier matches only at exactly the same position as the marker.
                            if(GameWorld.soldiers[i] != null && this.posX == GameWorld.soldiers[i].posX && this.posY == GameWorld.soldiers[i].posY)
                            {
                                if(GameWorld.soldiers[i].friendly)
                                {
                                    // friend
                                    if(GameWorld.soldiers[i].health < GameWorld.soldiers[i].maxHealth)
                                    {
                                        int value;
                                        if((value = GameWorld.soldiers[i].health + GameWorld.gameScreen.player.maxHealth + 1) > GameWorld.soldiers[i].maxHealth)
                                            value = GameWorld.soldiers[i].maxHealth;
                                        GameWorld.soldiers[i].setHealth(value, GameWorld.soldiers[i].maxHealth);
                                            
                                        ((Unit)this.owner).slots[16]--;
                                        
                                        effective = true;
                                    }
                                    else
                                    {
                                        GameWorld.gameScreen.messageText = GameWorld.msgUpgradeFirst;
                                        GameWorld.gameScreen.messageTicks = 30;
                                    }
                                }
                                else
                                {
                                    GameWorld.gameScreen.messageText = GameWorld.msgNotAllowed;
                                    GameWorld.gameScreen.messageTicks = 30;
                                }
                                
                                found = 1;
                                break;
                            }
                        }
                    }
                    
                    if(found == -1 && !cancel)
                    {
                        GameWorld.gameScreen.messageText = GameWorld.msgNoTarget;
                        GameWorld.gameScreen.messageTicks = 30;
                    }
                    
                    // When nothing was healed, the projectile stays so the player can try again.
                    // The mode ends only after a successful heal, or when called with
                    // cancel.
                    if(!effective && !cancel)
                        break;
                    
                    // A heal or a cancel ends repair mode: the marker is removed, the game is
                    // unpaused, control returns to the player and the player's cooldown is set to
                    // 300.
                    this.unregister();
                    
                    GameWorld.gameScreen.placingRepair = false;
                    GameWorld.gameScreen.paused = false;
                    GameWorld.gameScreen.controlled = GameWorld.gameScreen.player;
                    
                    GameWorld.gameScreen.player.cooldown = 300;
                    GameWorld.gameScreen.player.refresh(GameWorld.gameScreen.player.bonus);
                    
                    // Any message left by the search is cleared once repair mode ends.
                    GameWorld.gameScreen.messageText = "";
                    GameWorld.gameScreen.messageTicks = 0;
                }
                break;
                
        }
        
        if(this.owner instanceof Unit)
            ((Unit)this.owner).cooldown = 0;
    }

    public final boolean requestTurn(int direction, boolean forceCentering)
    {
        // For the marker kinds, a move in the direction already faced counts as a step; turning to
        // a new direction skips these checks.
        if((this.kind == 15 || this.kind == 24) && this.direction == direction)
        {
            // Direction 0 moves down, 1 left, 2 up and 3 right. A step that would leave the map
            // from the edge row or column is refused.
            switch(direction)
            {
                case 0:
                    if(posY / 20 == GameWorld.mapHeight - 1)
                        return false;
                    break;
                    
                case 1:
                    if(posX / 20 == 0)
                        return false;
                    break;
                    
                case 2:
                    if(posY / 20 == 0)
                        return false;
                    break;
                    
                case 3:
                    if(posX / 20 == GameWorld.mapWidth - 1)
                        return false;
                    break;
            }
                
            // the tile in front of the projectile must stay within range of the owner
            int range = 0, dx = this.posX, dy = this.posY;
            
            switch(this.direction)
            {
                case 0:
                    dy += 20;
                    break;
                    
                case 1:
                    dx -= 20;
                    break;
                    
                case 2:
                    dy -= 20;
                    break;
                    
                case 3:
                    dx += 20;
                    break;
            }
            
            // Range is the larger of the x and y distances from the owner to the next tile. For
            // example, kind 24 with the owner at (100,100) may step right to x 140 (range 40) but
            // not to x 160.
            range = Math.max(Math.abs(this.owner.posX - dx), Math.abs(this.owner.posY - dy));
            
            boolean allowed = false;
            
            if(this.kind == 15)
                allowed = range <= longRange*20;
            else if(this.kind == 24)
                allowed = range <= shortRange*20;
            else
                allowed = true;
                
            if(!allowed)
                return false;
        }
        
        // Every accepted request shows the sprite and always calls the parent without forced
        // centering.
        setVisible(true);
        return super.requestTurn(direction, false);
    }
    
    public static Projectile spawn(int x, int y, int power, int kind, int speed, int direction, BoardSprite owner, boolean notify, boolean pursuer)
    {
        // refX and refY default to -1; kinds 7, 8 and 9 use their own offsets, and kinds 3 and 4
        // keep the default.
        int refX = -1, refY = -1;
        switch(kind)
        {
            case 3:
            case 4:
                refX = -1;
                break;
                
            case 7:
                refX = -3;
                refY = -6;
                break;
                
            case 8:
                refX = -2;
                refY = -3;
                break;
                
            case 9:
                refY = -2;
                break;
        }
        
        Projectile b = new Projectile(GameWorld.projectileImage, x, y, refX, refY, true, 24, 24, 4, owner, power, kind);
        b.notify = notify;
        b.setSpeed(speed);
        b.startMove(direction, 0, 0);

        // Only non-pursuers get the wall layer in their obstacle list.
        if(!pursuer)
            b.obstacles.addElement(GameWorld.wallLayer);

        // Kinds 5 and 6 are already splash from the constructor. Kind 0 also becomes splash unless
        // its owner is a level 9 Soldier.
        if(kind == 5 || kind == 6 || (kind == 0 && !(owner instanceof Soldier && ((Soldier)owner).level == 9)))
            b.splash = true;
                
        // placing stays on during the first turn and update, so checkObstacles returns at once for
        // that step.
        b.placing = true;
        
        b.requestTurn(direction, false);
        b.update();
        
        b.placing = false;

        return b;
    }

}
