/*
 * Adds turning, camera following and firing to a board sprite. Turning runs as a small state
 * machine: requestTurn stores a target direction and a turn sense and sets moveState to 2, then
 * each update steps the frame forward or back until the frame falls on a direction boundary that
 * matches the target, which resets moveState to 0. startMove must run first, because it sets
 * framesPerDir, which update divides by. fire spawns Projectiles and is refused while a turn is
 * running. centerView eases the shared camera toward a point ahead of the tank.
 */
import javax.microedition.lcdui.Image;

public class Tank extends BoardSprite {

    /** Current facing direction (0-3). */
    protected int direction     = -1;
    /**
     * Throttles turning: while delay + speed is negative, update steps only on frames divisible by
     * -delay - speed (delay -5, speed 1 gives every 4th frame); -10 cancels the turn.
     */
    private int delay       = 0;
    protected int speed         = 0;
    /** Sprite frame index for the walking/idle animation. */
    protected int frameBase     = 0;
    /** Number of animation frames per direction in the sprite sheet. */
    protected int framesPerDir  = 0;
    /**
     * Set when startMove gets zero frames per direction; turns then snap at once without
     * animation.
     */
    private boolean instant     = false;
    /**
     * +1 or -1, chosen at random per turn; used only when the target is the opposite direction.
     */
    private int turnDir     = 0;
    protected int target        = -1;
    /**
     * Indexed [direction][target]: 1 steps the frame forward, 2 marks the opposite direction and
     * is resolved by turnDir, other values step backward; e.g. from direction 1 to 0 gives -1.
     */
    private int[][] frameTable = {{0,1,2,-1}, {-1,0,1,2}, {2,-1,0,1}, {1,2,-1,0}};

    public Tank(Image img, int x, int y, int offX,
                int offY, boolean visible, int frameWidth, int frameHeight,
                int frameCount) {
        super(img, x, y, offX, offY, visible, frameWidth,
              frameHeight, frameCount);
        frameBase = 0;
    }

    public void update() {
        super.update();
        // moveState 2 means a turn is in progress.
        if (moveState == 2) {
            if (delay == -10) {
                target = -1;
                moveState = 0;
                return;
            }
            if (delay +
                speed < 0 &&
                GameScreenImpl.frameCounter % (-delay -
                                  speed) != 0L) {
                return;
            }
            if (target == -1) {
                return;
            }
            int frameDir = frameTable[direction][target];
            if (frameDir == 2)
                frameDir = turnDir == 1 ? 1 : -1;
            if (frameDir == 1) {
                nextFrame();
            } else {
                prevFrame();
            }
            // A frame that is a multiple of framesPerDir is the first frame of a direction; with 3
            // frames per direction, frame 6 means direction 2.
            if (getFrame() % framesPerDir == 0) {
                setDirection(getFrame() / framesPerDir);
                if (direction == target) {
                    target = -1;
                    moveState = 0;
                    // A turn finished by the controlled projectile clears its queued direction and
                    // passes the new direction to its own requestTurn.
                    if (this instanceof Projectile &&
                        GameWorld.gameScreen.controlled == this) {
                        ((Projectile)this).queuedDirection = -1;
                        ((Projectile)this).requestTurn(direction, false);
                    }
                }
            }
        }
    }

    public final void centerView(int screenWidth,
                                 int screenHeight) {
        // The goal first centers the sprite, then moves a fifth of the screen plus or minus 10
        // pixels toward the facing side.
        cameraGoalX = posX - screenWidth / 2;
        cameraGoalY = posY - screenHeight / 2;
        switch (direction) {
        case 0:
            cameraGoalY += screenHeight / 5 + 10;
            break;
        case 1:
            cameraGoalX -= screenWidth / 5 - 10;
            break;
        case 2:
            cameraGoalY -= screenHeight / 5 - 10;
            break;
        case 3:
            cameraGoalX += screenWidth / 5 + 10;
        }
        int mapPixelWidth;
        // A map narrower than the screen is centered and the camera jumps there at once; otherwise
        // the goal is clamped to 20 pixels beyond each map edge.
        if ((mapPixelWidth = GameWorld.mapWidth * 20) < screenWidth) {
            cameraGoalX = -(screenWidth / 2 - mapPixelWidth / 2);
            GameWorld.gameScreen.cameraX = cameraGoalX * 10;
        } else if (cameraGoalX < -20) {
            cameraGoalX = -20;
        } else if (cameraGoalX + screenWidth > mapPixelWidth + 20) {
            cameraGoalX = mapPixelWidth - screenWidth + 20;
        }
        int mapPixelHeight;
        if ((mapPixelHeight = GameWorld.mapHeight * 20) < screenHeight) {
            cameraGoalY = -(screenHeight / 2 - mapPixelHeight / 2);
            GameWorld.gameScreen.cameraY = cameraGoalY * 10;
        } else if (cameraGoalY < -20) {
            cameraGoalY = -20;
        } else if (cameraGoalY + screenHeight > mapPixelHeight + 20) {
            cameraGoalY = mapPixelHeight - screenHeight + 20;
        }
        // Camera values are in tenths of a pixel; each call closes 1/20 of a gap above 22, e.g.
        // goal 100 px vs camera 0 gives a gap of 1000 and a step of 50, then clamps to the map.
        if (Math.abs(cameraGoalX * 10 -
                     GameWorld.gameScreen.cameraX) >
            22) {
            GameWorld.gameScreen.cameraX += (cameraGoalX * 10 -
                                             GameWorld.gameScreen.cameraX) /
                20;
            if (GameWorld.gameScreen.cameraX < 0) {
                GameWorld.gameScreen.cameraX = 0;
            } else if (GameWorld.gameScreen.cameraX / 10 +
                       screenWidth > mapPixelWidth) {
                GameWorld.gameScreen.cameraX = (mapPixelWidth - screenWidth) * 10;
            }
        }
        if (Math.abs(cameraGoalY * 10 -
                     GameWorld.gameScreen.cameraY) >
            22) {
            GameWorld.gameScreen.cameraY += (cameraGoalY * 10 -
                                             GameWorld.gameScreen.cameraY) /
                20;
            if (GameWorld.gameScreen.cameraY < 0) {
                GameWorld.gameScreen.cameraY = 0;
            } else if (GameWorld.gameScreen.cameraY / 10 +
                       screenHeight > mapPixelHeight) {
                GameWorld.gameScreen.cameraY = (mapPixelHeight - screenHeight) * 10;
            }
        }
    }

    public final void setDirection(int dir) {
        // The sprite stays hidden for dir -1, which only drops the pending target.
        setVisible(false);
        if (dir == -1) {
            target = -1;
        } else {
            direction = dir;
            if (!instant) {
                setFrame(direction * framesPerDir);
            } else {
                // In instant mode frames 12, 17 and 18 are used regardless of direction.
                if (frameBase == 12 || frameBase == 17 || frameBase == 18) {
                    setFrame(frameBase);
                } else {
                    setFrame(direction + frameBase);
                }
            }
            setVisible(true);
        }
    }

    public final void startMove(int dir, int numFrames, int delay) {
        // Zero frames per direction selects instant mode; the delay is stored only in animated
        // mode.
        if ((framesPerDir = numFrames) == 0) {
            instant = true;
        } else {
            this.delay = delay;
        }
        setDirection(dir);
    }

    public final void requestTurn(int dir) {
        if (dir == direction || moveState != 0) {
            return;
        }
        if (instant) {
            setDirection(dir);
            return;
        }
        target = dir;
        if (GameWorld.randomInt(0, 100) > 50) {
            turnDir = 1;
        } else {
            turnDir = -1;
        }
        if (this == GameWorld.gameScreen.player && GameWorld.gameScreen.restoring) {
            ((FallbackCanvas)null).sendMove(GameWorld.gameScreen.player);
        }
        moveState = 2;
    }

    public final boolean fire(int weaponType,
                              int damage) {
        // Returns false while turning; any other call returns true, even for a weapon type that
        // spawns nothing.
        if (moveState == 2) {
            return false;
        }
        int lifetime = 0;
        // Cases fall through, so the first lifetime set is kept: weapon 1 gives 4, 2 gives 7, 5
        // and 6 give 5, 0 gives 3.
        switch (weaponType) {
        case 1:
            lifetime = 4;
        case 2:
            if (lifetime == 0) {
                lifetime = 7;
            }
        case 5:
            if (lifetime == 0) {
                lifetime = 5;
            }
        case 6:
            if (lifetime == 0) {
                lifetime = 5;
            }
        case 0:
            if (lifetime == 0) {
                lifetime = 3;
            }
            Projectile.spawn(posX - 1, posY - 3, damage,
					weaponType, lifetime,
					direction, this, false, false);
            break;
        case 3:
            lifetime = 4;
        case 4:
            if (lifetime == 0) {
                lifetime = 7;
            }
            // Weapons 3 and 4 fire two shells 3 pixels to either side, offset in x when facing 0
            // or 2 and in y when facing 1 or 3.
            int dx = 0;
            int dy = 0;
            switch (direction) {
            case 0:
            case 2:
                dx = 3;
                break;
            case 1:
            case 3:
                dy = 3;
                break;
            }
            Projectile.spawn(posX - dx -
					1, posY - dy - 2,
					damage, weaponType,
					lifetime, direction,
					this, false, false);
            Projectile.spawn(posX + dx -
					1, posY + dy - 2,
					damage, weaponType,
					lifetime, direction,
					this, false, false);
        }
        if (this == GameWorld.gameScreen.player && GameWorld.gameScreen.restoring) {
            ((FallbackCanvas)null).sendShot(GameWorld.gameScreen.player);
        }
        return true;
    }
}
