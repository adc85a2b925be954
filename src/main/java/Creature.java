import javax.microedition.lcdui.Image;

public final class Creature extends Unit {
    // Per tank kind 1..6, five difficulties each: health, weapon, turn speed, power, reward, and a
    // last column that spawn overwrites with the difficulty.
    private static char[] healthTable = {2, 2, 3, 3, 4, 3, 3, 4, 4, 5, 4, 4, 5, 5, 6, 5, 6, 6, 7, 8, 6, 7, 7, 8, 9, 7, 8, 8, 9, 10};
    private static char[] weaponTable = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5};
    private static char[] speedTable = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static char[] powerTable = {1, 1, 1, 1, 2, 1, 1, 1, 2, 2, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 2, 2, 3, 3, 3, 2, 2, 3, 3, 4};
    private static char[] rewardTable = {10, 10, 10, 10, 10, 15, 15, 15, 15, 15, 20, 20, 20, 20, 20, 30, 30, 30, 30, 30, 40, 40, 40, 40, 40, 50, 50, 50, 50, 50};
    private static char[] difficultyTable = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    // costMap grows from the player's tile at level start and on respawn: APPROACH steps to the
    // cheapest next tile, towards that tile, and RETREAT to the dearest, away from it.
    public static final int STATE_IDLE = 3;
    public static final int STATE_APPROACH = 4;
    public static final int STATE_PATROL = 5;
    public static final int STATE_RETREAT = 6;
    private int frameCounter = 0;
    private int state = STATE_PATROL;
    public static int[][] costMap = null;
    public static int targetX = 0, targetY = 0;
    public static int[][] scratchMap = null;
    private static boolean reverseSweep = false;
    public static final char[] emptyChars = {};
    private int sightRange;

    private static synchronized void ensureMaps() {
        if (costMap == null) {
            costMap = new int[GameWorld.mapWidth][GameWorld.mapHeight];
        }
        if (scratchMap == null) {
            scratchMap = new int[GameWorld.mapWidth][GameWorld.mapHeight];
        }
    }

    private Creature(Image image, int x, int y, int offX, int offY, boolean visible, int frameWidth, int frameHeight, int frameCount, boolean side, Image marks, int markFrame) {
        super(image, x, y, offX, offY, false, frameWidth, frameHeight, frameCount, marks, markFrame);
        this.state = STATE_PATROL;
        this.sightRange = 8;
        this.friendly = side;
        this.mark.setFrame(!side ? 1 : 4);
        if (costMap == null || scratchMap == null) Creature.ensureMaps();
        this.attachedObject = null;
    }

    public final void setWeaponType(int d) {
        this.weaponType = d;
    }

    private int findTargetDirection(boolean e) {
        if (GameWorld.gameScreen.player == null) return -1;
        int tx = this.posX / 20;
        int ty = this.posY / 20;
        for(int i = 1; i < this.sightRange; i = (short)(i + 1)) {
            if (tx + i < GameWorld.mapWidth) {
                int tileType = GameWorld.wallLayer.getCell(tx + i, ty);
                if (tileType < 9 || tileType >= 14) {
                    if (Creature.occupancy[tx + i][ty] <= -1 || Creature.occupancy[tx + i][ty] >= GameWorld.units.size() || (Unit)GameWorld.units.elementAt(Creature.occupancy[tx + i][ty]) == null || ((Unit)GameWorld.units.elementAt(Creature.occupancy[tx + i][ty])).friendly == this.friendly) continue;
                    return 3;
                }
            }
            break;
        }
        for(int i = 1; i < this.sightRange; i = (short)(i + 1)) {
            if (tx - i >= 0) {
                int tileType = GameWorld.wallLayer.getCell(tx - i, ty);
                if (tileType < 9 || tileType >= 14) {
                    if (Creature.occupancy[tx - i][ty] <= -1 || Creature.occupancy[tx - i][ty] >= GameWorld.units.size() || (Unit)GameWorld.units.elementAt(Creature.occupancy[tx - i][ty]) == null || ((Unit)GameWorld.units.elementAt(Creature.occupancy[tx - i][ty])).friendly == this.friendly) continue;
                    return 1;
                }
            }
            break;
        }
        for(int i = 1; i < this.sightRange; i = (short)(i + 1)) {
            if (ty + i < GameWorld.mapHeight) {
                int tileType = GameWorld.wallLayer.getCell(tx, ty + i);
                if (tileType < 9 || tileType >= 14) {
                    if (Creature.occupancy[tx][ty + i] <= -1 || Creature.occupancy[tx][ty + i] >= GameWorld.units.size() || (Unit)GameWorld.units.elementAt(Creature.occupancy[tx][ty + i]) == null || ((Unit)GameWorld.units.elementAt(Creature.occupancy[tx][ty + i])).friendly == this.friendly) continue;
                    return 0;
                }
            }
            break;
        }
        for(int i = 1; i < this.sightRange; i = (short)(i + 1)) {
            if (ty - i >= 0) {
                int tileType = GameWorld.wallLayer.getCell(tx, ty - i);
                if (tileType < 9 || tileType >= 14) {
                    if (Creature.occupancy[tx][ty - i] <= -1 || Creature.occupancy[tx][ty - i] >= GameWorld.units.size() || (Unit)GameWorld.units.elementAt(Creature.occupancy[tx][ty - i]) == null || ((Unit)GameWorld.units.elementAt(Creature.occupancy[tx][ty - i])).friendly == this.friendly) continue;
                    return 2;
                }
            }
            break;
        }
        return -1;
    }

    public final boolean requestTurn(int dir, boolean reverse) {
        int cx = this.posX / 20, cy = this.posY / 20, delta = !reverse ? 1 : -1;
        switch(dir) {
            case 0:
                cy = cy + delta;
                break;
            case 1:
                cx = cx - delta;
                break;
            case 2:
                cy = cy - delta;
                break;
            case 3:
                cx = cx + delta;
                break;
        }
        for(int i = 0; i < GameWorld.units.size(); i = (short)(i + 1)) {
            if (((Unit)GameWorld.units.elementAt(i)).posX / 20 == cx && ((Unit)GameWorld.units.elementAt(i)).posY / 20 == cy) return false;
        }
        return super.requestTurn(dir, reverse);
    }

    public final void onTileReached() {
        super.onTileReached();
    }

    private static int turnLeft(int input) {
        int result = input - 1;
        if (result < 0) result = 3;
        return result;
    }

    private static int turnRight(int direction) {
        int result = direction + 1;
        if (result > 3) result = 0;
        return result;
    }

    public static void resetTarget(final int tx, final int ty) {
        targetX = tx;
        targetY = ty;
        if (costMap == null) Creature.ensureMaps();
        int s = 0;
        for(; s < GameWorld.mapWidth; s = (short)(s + 1)) {
            int c = 0;
            for(; c < GameWorld.mapHeight; c = c + 1) {
                costMap[s][c] = 0;
            }
        }
    }

    public static void spreadCost(int startX, int startY) {
        Creature.reverseSweep = !Creature.reverseSweep;
        Creature.costMap[startX][startY] = 1;
        if (!Creature.reverseSweep)
            for(int i = 0; i < GameWorld.mapWidth - 1; i = i + 1) {
                for(int j = 0; j < GameWorld.mapHeight - 1; j = j + 1) {
                    if (Creature.costMap[i][j] > 0) {
                        int cost = Creature.costMap[i][j], wallX = GameWorld.wallLayer.getCell(i + 1, j), groundX = GameWorld.groundLayer.getCell(i + 1, j), costX = 0;
                        if (GameWorld.obstacleLayer.getCell(i + 1, j) == 0) {
                            if (groundX >= 24 && groundX <= 33) {
                                costX = cost + 1;
                            } else if (wallX == 0) {
                                costX = cost + 3;
                            } else if (wallX < 9 || wallX >= 14) costX = cost + 18 - (wallX << 1);
                        }
                        if (Creature.costMap[i + 1][j] == 0 || costX < Creature.costMap[i + 1][j]) Creature.costMap[i + 1][j] = costX;
                        int wallY = GameWorld.wallLayer.getCell(i, j + 1), groundY = GameWorld.groundLayer.getCell(i, j + 1), costY = 0;
                        if (GameWorld.obstacleLayer.getCell(i, j + 1) == 0) {
                            if (groundY >= 24 && groundY <= 33) {
                                costY = cost + 1;
                            } else if (wallY == 0) {
                                costY = cost + 3;
                            } else if (wallY < 9 || wallY >= 14) costY = cost + 18 - (wallY << 1);
                        }
                        if (Creature.costMap[i][j + 1] != 0 && costY >= Creature.costMap[i][j + 1]) continue;
                        Creature.costMap[i][j + 1] = costY;
                    }
                }
            }
        else
            for(int i = GameWorld.mapWidth - 1; i > 0; i = i + -1) {
                for(int j = GameWorld.mapHeight - 1; j > 0; j = j + -1) {
                    if (Creature.costMap[i][j] > 0) {
                        int cost = Creature.costMap[i][j], wallX = GameWorld.wallLayer.getCell(i - 1, j), groundX = GameWorld.groundLayer.getCell(i - 1, j), costX = 0;
                        if (GameWorld.obstacleLayer.getCell(i - 1, j) == 0) {
                            if (groundX >= 24 && groundX <= 33) {
                                costX = cost + 1;
                            } else if (wallX == 0) {
                                costX = cost + 3;
                            } else if (wallX < 9 || wallX >= 14) costX = cost + 18 - (wallX << 1);
                        }
                        if (Creature.costMap[i - 1][j] == 0 || costX < Creature.costMap[i - 1][j]) Creature.costMap[i - 1][j] = costX;
                        int wallY = GameWorld.wallLayer.getCell(i, j - 1), groundY = GameWorld.groundLayer.getCell(i, j - 1), costY = 0;
                        if (GameWorld.obstacleLayer.getCell(i, j - 1) == 0) {
                            if (groundY >= 24 && groundY <= 33) {
                                costY = cost + 1;
                            } else if (wallY == 0) {
                                costY = cost + 3;
                            } else if (wallY < 9 || wallY >= 14) costY = cost + 18 - (wallY << 1);
                        }
                        if (Creature.costMap[i][j - 1] != 0 && costY >= Creature.costMap[i][j - 1]) continue;
                        Creature.costMap[i][j - 1] = costY;
                    }
                }
            }
    }

    public final void update() {
    if (this.waitTimer == 0 && moveState == 0) {
    	int tx = this.posX / 20, ty = this.posY / 20;
    	if (this.specialLevel == 0) {
    		if (GameWorld.gameScreen.decoyActive) this.state = STATE_PATROL;
    		else {
    			if (!this.friendly) {
    				int cost = Creature.costMap[tx][ty];
    				if (cost == 0) this.state = STATE_PATROL;
    				else if (Math.abs(this.posX - GameWorld.gameScreen.player.posX) <= 100 && Math.abs(this.posY - GameWorld.gameScreen.player.posY) <= 100 && cost < 70) this.state = STATE_APPROACH;
    				else if (cost > 30) this.state = STATE_PATROL;
    			}
    			if (this.state == STATE_APPROACH) if ((this.state == STATE_APPROACH && GameWorld.randomInt(0, 7) == 0) || GameWorld.randomInt(0, 30) == 0) {
    				if (this.kind == 6 && GameWorld.randomInt(0, 8) < this.kind) Bomb.create(this, 10);
    				else this.fire();
    			}
    			int targetDir;
    			if (this.state != STATE_IDLE && (targetDir = this.findTargetDirection(false)) > -1) {
    				if (this.direction == targetDir) {
    					this.fire();
    					if (this.kind == 6 && GameWorld.randomInt(0, 60) < this.kind) Bomb.create(this, 10);
    				} else this.requestTurn(targetDir);
    				if (GameWorld.randomInt(0, 60) == 0) this.requestTurn(this.direction, false);
    				super.update();
    				return;
    			}
            }
          } else {
          	if (Creature.costMap[tx][ty] <= 1) this.state = STATE_PATROL;
        	else if (Creature.costMap[tx][ty] > 8) this.state = STATE_APPROACH;
        	if (this.state == STATE_PATROL && GameScreenImpl.frameCounter - Creature.playerHitFrame > 100L) this.state = STATE_RETREAT;
            int targetDir;
            if ((targetDir = this.findTargetDirection(false)) > -1 && this.direction == targetDir) this.fire();
            if ((this.state != STATE_APPROACH || Creature.costMap[tx][ty] <= 8 || GameScreenImpl.frameCounter - Creature.playerHitFrame > 20L && Creature.costMap[tx][ty] <= 15) && targetDir > -1) {
                if (this.direction != targetDir) this.requestTurn(targetDir);
                if (GameWorld.randomInt(0, 60) == 0) this.requestTurn(this.direction, false);
                super.update();
                return;
          	}
          }
          if (this.state == STATE_PATROL) {
            int wallAhead = 1;
                switch(this.direction) {
                        case 0:
                        	if (ty < GameWorld.mapHeight - 1) wallAhead = GameWorld.wallLayer.getCell(tx, ty + 1);
                        break;
                	    case 1:
                	    	if (tx > 0) wallAhead = GameWorld.wallLayer.getCell(tx - 1, ty);
                        break;
                	    case 2:
                	    	if (ty > 0) wallAhead = GameWorld.wallLayer.getCell(tx, ty - 1);
                        break;
                    	case 3:
                        	if (tx < GameWorld.mapWidth - 1) wallAhead = GameWorld.wallLayer.getCell(tx + 1, ty);
                        break;
                }
                if (wallAhead == 0) {
                    // an open tile ahead is usually entered unless another unit stands on it
                    int aheadX = tx, aheadY = ty, blocker = -1;
                    switch(this.direction) {
                        case 0:
                            aheadY++;
                            break;
                        case 1:
                            aheadX--;
                            break;
                        case 2:
                            aheadY--;
                            break;
                        case 3:
                            aheadX++;
                            break;
                    }
                    for(int i = 0; i < GameWorld.units.size(); i++) {
                        Unit other = (Unit)GameWorld.units.elementAt(i);
                        if (other.posX / 20 == aheadX && other.posY / 20 == aheadY) {
                            blocker = i;
                            break;
                        }
                    }
                    if (blocker == -1 && GameWorld.randomInt(0, 50) < 47) {
                        this.requestTurn(this.direction, false);
                        super.update();
                        return;
                    }
                }
                boolean leftBlocked = true, rightBlocked = true;
                int newDir = this.direction, sideWall = 1;
                switch(this.direction) {
                    case 0:
                    	if (tx < GameWorld.mapWidth - 1) sideWall = GameWorld.wallLayer.getCell(tx + 1, ty);
                    break;
                    case 1:
                    	if (ty < GameWorld.mapHeight - 1) sideWall = GameWorld.wallLayer.getCell(tx, ty + 1);
                    break;
                    case 2:
                    	if (tx > 0) sideWall = GameWorld.wallLayer.getCell(tx - 1, ty);
                    break;
                    case 3:
                    	if (ty > 0) sideWall = GameWorld.wallLayer.getCell(tx, ty - 1);
                    break;
                }
                if (sideWall <= 0) {
                    int occupant = -1;
                    switch(this.direction) {
                        case 0:
                        	if (tx < GameWorld.mapWidth - 1) occupant = Creature.occupancy[tx + 1][ty];
                        break;
                        case 1:
                        	if (ty < GameWorld.mapHeight - 1) occupant = Creature.occupancy[tx][ty + 1];
                        break;
                        case 2:
                        	if (tx > 0) occupant = Creature.occupancy[tx - 1][ty];
                        break;
                        case 3:
                        	if (ty > 0) occupant = Creature.occupancy[tx][ty - 1];
                        break;
                    }
                    leftBlocked = occupant > -1;
                }
                sideWall = 1;
                switch(this.direction) {
                    case 0:
                        if (tx > 0) sideWall = GameWorld.wallLayer.getCell(tx - 1, ty);
                        break;
                    case 1:
                        if (ty > 0) sideWall = GameWorld.wallLayer.getCell(tx, ty - 1);
                        break;
                    case 2:
                        if (tx < GameWorld.mapWidth - 1) sideWall = GameWorld.wallLayer.getCell(tx + 1, ty);
                        break;
                    case 3:
                        if (ty < GameWorld.mapHeight - 1) sideWall = GameWorld.wallLayer.getCell(tx, ty + 1);
                        break;
                }
                if (sideWall <= 0) {
                    int occupant = -1;
                switch(this.direction) {
                    case 0:
                        if (tx > 0) occupant = Creature.occupancy[tx - 1][ty];
                    break;
                    case 1:
                        if (ty > 0) occupant = Creature.occupancy[tx][ty - 1];
                    break;
                    case 2:
                        if (tx < GameWorld.mapWidth - 1) occupant = Creature.occupancy[tx + 1][ty];
                    break;
                    case 3:
                        if (ty < GameWorld.mapHeight - 1) occupant = Creature.occupancy[tx][ty + 1];
                    break;
                	}
                    rightBlocked = occupant > -1;
                }
                if (!leftBlocked && !rightBlocked) {
                    if (GameWorld.randomInt(0, 50) < 25) newDir = Creature.turnLeft(newDir);
                    else newDir = Creature.turnRight(newDir);
                } else if (leftBlocked && !rightBlocked) newDir = Creature.turnRight(newDir);
                else if (!leftBlocked) newDir = Creature.turnLeft(newDir);
                else {
                    newDir = Creature.turnLeft(newDir);
                    newDir = Creature.turnLeft(newDir);
                }
                this.requestTurn(newDir, false);
            } else if (this.state == STATE_APPROACH) {
                int down = 0, up = 0, left = 0, right = 0;
                if (ty > 0) up = Creature.costMap[tx][ty - 1];
                if (ty < GameWorld.mapHeight - 1) down = Creature.costMap[tx][ty + 1];
                if (tx > 0) left = Creature.costMap[tx - 1][ty];
                if (tx < GameWorld.mapWidth - 1) right = Creature.costMap[tx + 1][ty];
                if (Soldier.occupancy != null) {
                    if ((ty > 0 ? Soldier.occupancy[tx][ty - 1] : -1) > -1) up = 0;
                    if ((ty < GameWorld.mapHeight - 1 ? Soldier.occupancy[tx][ty + 1] : -1) > -1) down = 0;
                    if ((tx > 0 ? Soldier.occupancy[tx - 1][ty] : -1) > -1) left = 0;
                    if ((tx < GameWorld.mapWidth - 1 ? Soldier.occupancy[tx + 1][ty] : -1) > -1) right = 0;
                }
                int result = -1, minCost = 100;
                if (this.direction == 0) {
                    if (minCost > down && down > 0) {
                        minCost = down;
                        result = 0;
                    }
                    if (minCost > left && left > 0) {
                        minCost = left;
                        result = 1;
                    }
                    if (minCost > right && right > 0) {
                        minCost = right;
                        result = 3;
                    }
                    if (minCost > up && up > 0) result = 2;
                } else if (this.direction == 1) {
                    if (minCost > left && left > 0) {
                        minCost = left;
                        result = 1;
                    }
                    if (minCost > down && down > 0) {
                        minCost = down;
                        result = 0;
                    }
                    if (minCost > up && up > 0) {
                        minCost = up;
                        result = 2;
                    }
                    if (minCost > right && right > 0) result = 3;
                } else if (this.direction == 2) {
                    if (minCost > up && up > 0) {
                        minCost = up;
                        result = 2;
                    }
                    if (minCost > left && left > 0) {
                        minCost = left;
                        result = 1;
                    }
                    if (minCost > right && right > 0) {
                        minCost = right;
                        result = 3;
                    }
                    if (minCost > down && down > 0) result = 0;
                } else if (this.direction == 3) {
                    if (minCost > right && right > 0) {
                        minCost = right;
                        result = 3;
                    }
                    if (minCost > down && down > 0) {
                        minCost = down;
                        result = 0;
                    }
                    if (minCost > up && up > 0) {
                        minCost = up;
                        result = 2;
                    }
                    if (minCost > left && left > 0) result = 1;
                }
                if (result > -1) {
                    this.requestTurn(result, false);
                }
                int wallAhead = 0;
                switch(this.direction) {
                case 0:
                    if (ty < GameWorld.mapHeight - 1) wallAhead = GameWorld.wallLayer.getCell(tx, ty + 1);
                    break;
                case 1:
                    if (tx > 0) wallAhead = GameWorld.wallLayer.getCell(tx - 1, ty);
                    break;
                case 2:
                    if (ty > 0) wallAhead = GameWorld.wallLayer.getCell(tx, ty - 1);
                    break;
                case 3:
                    if (tx < GameWorld.mapWidth - 1) wallAhead = GameWorld.wallLayer.getCell(tx + 1, ty);
                    break;
                }
                if (wallAhead > 0) this.fire();
            } else if (this.state == STATE_RETREAT) {
                int down = 0, up = 0, left = 0, right = 0;
                if (ty > 0) up = Creature.costMap[tx][ty - 1];
                if (ty < GameWorld.mapHeight - 1) down = Creature.costMap[tx][ty + 1];
                if (tx > 0) left = Creature.costMap[tx - 1][ty];
                if (tx < GameWorld.mapWidth - 1) right = Creature.costMap[tx + 1][ty];
                if (Soldier.occupancy != null) {
                    if ((ty > 0 ? Soldier.occupancy[tx][ty - 1] : -1) > -1) up = 0;
                    if ((ty < GameWorld.mapHeight - 1 ? Soldier.occupancy[tx][ty + 1] : -1) > -1) down = 0;
                    if ((tx > 0 ? Soldier.occupancy[tx - 1][ty] : -1) > -1) left = 0;
                    if ((tx < GameWorld.mapWidth - 1 ? Soldier.occupancy[tx + 1][ty] : -1) > -1) right = 0;
                }
                if (ty < GameWorld.mapHeight - 1 && GameWorld.wallLayer.getCell(tx, ty + 1) > 0) down = 0;
                if (tx > 0 && GameWorld.wallLayer.getCell(tx - 1, ty) > 0) left = 0;
                if (ty > 0 && GameWorld.wallLayer.getCell(tx, ty - 1) > 0) up = 0;
                if (tx < GameWorld.mapWidth - 1 && GameWorld.wallLayer.getCell(tx + 1, ty) > 0) right = 0;
                int result = -1, maxCost = 0;
                if (this.direction == 0) {
                    if (maxCost < down && down > 0) {
                        maxCost = down;
                        result = 0;
                    }
                    if (maxCost < left && left > 0) {
                        maxCost = left;
                        result = 1;
                    }
                    if (maxCost < right && right > 0) {
                        maxCost = right;
                        result = 3;
                    }
                    if (maxCost < up && up > 0) result = 2;
                } else if (this.direction == 1) {
                    if (maxCost < left && left > 0) {
                        maxCost = left;
                        result = 1;
                    }
                    if (maxCost < down && down > 0) {
                        maxCost = down;
                        result = 0;
                    }
                    if (maxCost < up && up > 0) {
                        maxCost = up;
                        result = 2;
                    }
                    if (maxCost < right && right > 0) result = 3;
                } else if (this.direction == 2) {
                    if (maxCost < up && up > 0) {
                        maxCost = up;
                        result = 2;
                    }
                    if (maxCost < left && left > 0) {
                        maxCost = left;
                        result = 1;
                    }
                    if (maxCost < right && right > 0) {
                        maxCost = right;
                        result = 3;
                    }
                    if (maxCost < down && down > 0) result = 0;
                } else if (this.direction == 3) {
                    if (maxCost < right && right > 0) {
                        maxCost = right;
                        result = 3;
                    }
                    if (maxCost < down && down > 0) {
                        maxCost = down;
                        result = 0;
                    }
                    if (maxCost < up && up > 0) {
                        maxCost = up;
                        result = 2;
                    }
                    if (maxCost < left && left > 0) result = 1;
                }
                if (result > -1) {
                    int targetDir;
                    if ((targetDir = this.findTargetDirection(false)) > -1) {
                        if (this.direction == targetDir) {
                            this.fire();
                            this.requestTurn(this.direction, true);
                        }
                    } else {
                        this.requestTurn(result, false);
                    }
                }
            }
        }
        super.update();
    }

    public final void setPosition(int dx, int dy, BoardSprite at) {
        super.setPosition(dx, dy, at);
    }

    public static boolean spawn(int offX, int offY, int frameWidth, int frameHeight, int frameCount, int kind, boolean ally, int special, Image image, int markFrame) {
    	int spawnX = 0, spawnY = 0;
    	if (!ally) {
            if (GameWorld.trapCount == 0) return false;
            if (!GameWorld.balancedSpawn) {
                int trapIndex = GameWorld.randomInt(1, GameWorld.trapCount + 1);
                if (((Trap)GameWorld.traps.elementAt(trapIndex)).findOccupant() == null) {
                    spawnX = ((Trap)GameWorld.traps.elementAt(trapIndex)).posX;
                    spawnY = ((Trap)GameWorld.traps.elementAt(trapIndex)).posY;
                }
              } else {
                 int minCounter = 99, trapIndex = 1;
                 for(int q = 1; q <= GameWorld.trapCount; q = q + 1) {
                    if (((Trap)GameWorld.traps.elementAt(q)).counter < minCounter && ((Trap)GameWorld.traps.elementAt(q)).delay > 0) {
                        minCounter = ((Trap)GameWorld.traps.elementAt(q)).counter;
                        trapIndex = q;
                    }
                 }
                 if (((Trap)GameWorld.traps.elementAt(trapIndex)).findOccupant() == null) {
                    if (((Trap)GameWorld.traps.elementAt(trapIndex)).delay > 0) ((Trap)GameWorld.traps.elementAt(trapIndex)).delay--;
                    spawnX = ((Trap)GameWorld.traps.elementAt(trapIndex)).posX;
                    spawnY = ((Trap)GameWorld.traps.elementAt(trapIndex)).posY;
                 }                
              }
        } else {
            Trap freeTrap;
            if ((freeTrap = GameWorld.findFreeTrap(true, null)) == null) return false;
            if (freeTrap.findOccupant() == null) {
                spawnX = freeTrap.posX;
                spawnY = freeTrap.posY;
            }
        }
        if (spawnX == 0 && spawnY == 0) return false;
	    Creature creature;
            if (special > 0) {
                if (special == 1) creature = new Creature(GameWorld.lightSprites, spawnX, spawnY, -2, -2, false, 24, 24, 16, ally, image, 1);
	            else creature = new Creature(GameWorld.heavySprites, spawnX, spawnY, -2, -2, false, 24, 24, 16, ally, image, 1);
	        switch(special) {
	            case 1:
	              creature.setAttributes(8, 8, 0, 1, 1, 28, 23);
	              break;
	            case 2:
	              creature.setAttributes(15, 15, 0, 1, 1, 28, 23);
	              break;
	            case 3:
	              creature.setAttributes(20, 20, 0, 1, 1, 28, 23);
                }
	        creature.startMove(GameWorld.randomInt(0, 4), 4, -2);
                creature.weaponType = 1;
	        creature.specialLevel = special;
            } else {
                switch(kind) {
                    case 1:
                        creature = new Creature(GameWorld.lightSprites, spawnX, spawnY, -2, -2, false, 24, 24, 16, ally, image, 1);
                        if (ally) GameWorld.allyReserve1--;
                        else GameWorld.enemyReserve1--;
                        break;
                    case 2:
                        creature = new Creature(GameWorld.lightSprites, spawnX, spawnY, -2, -2, false, 24, 24, 16, ally, image, 1);
                        if (ally) GameWorld.allyReserve2--;
                        else GameWorld.enemyReserve2--;
                        break;
                    case 3:
                        creature = new Creature(GameWorld.lightSprites, spawnX, spawnY, -2, -2, false, 24, 24, 16, ally, image, 1);
                        if (ally) GameWorld.allyReserve3--;
                        else GameWorld.enemyReserve3--;
                        break;
                    case 4:
                        creature = new Creature(GameWorld.heavySprites, spawnX, spawnY, -2, -2, false, 24, 24, 16, ally, image, 1);
                        if (ally) GameWorld.allyReserve4--;
                        else GameWorld.enemyReserve4--;
                        break;
                    case 5:
                        creature = new Creature(GameWorld.heavySprites, spawnX, spawnY, -2, -2, false, 24, 24, 16, ally, image, 1);
                        if (ally) GameWorld.allyReserve5--;
                        else GameWorld.enemyReserve5--;
                        break;
                    default:
                        creature = new Creature(GameWorld.heavySprites, spawnX, spawnY, -2, -2, false, 24, 24, 16, ally, image, 1);
                        if (ally) GameWorld.allyReserve6--;
                        else GameWorld.enemyReserve6--;
                }
	            creature.kind = kind;
	            creature.setAttributes(Creature.healthTable[(kind - 1) * 5 + GameWorld.difficulty - 1], Creature.healthTable[(kind - 1) * 5 + GameWorld.difficulty - 1], 0, Creature.powerTable[(kind - 1) * 5 + GameWorld.difficulty - 1], 1, Creature.rewardTable[(kind - 1) * 5 + GameWorld.difficulty - 1], Creature.difficultyTable[(kind - 1) * 5 + GameWorld.difficulty - 1]);
	            creature.startMove(GameWorld.randomInt(0, 4), 4, Creature.weaponTable[(kind - 1) * 5 + GameWorld.difficulty - 1] - 3);
	            creature.weaponType = Creature.weaponTable[(kind - 1) * 5 + GameWorld.difficulty - 1];
	            creature.speed = Creature.speedTable[(kind - 1) * 5 + GameWorld.difficulty - 1];
	            creature.baseSpeed = creature.speed;
	            creature.stats[6] = GameWorld.difficulty <= '\u0004' ? GameWorld.difficulty : '\u0004';
          }
    	 Creature.occupancy[creature.posX / 20][creature.posY / 20] = GameWorld.units.indexOf(creature);
    	 creature.obstacles.addElement(GameWorld.wallLayer);
    	 creature.obstacles.addElement(GameWorld.obstacleLayer);
	     if (special > 0) if (!ally) GameWorld.gameScreen.pendingEnemyTier = '\0';
	         else GameWorld.gameScreen.pendingAllyTier = '\0';
	     if (!ally) {
	         GameWorld.gameScreen.enemiesSpawned = (short)(GameWorld.gameScreen.enemiesSpawned + 1);
	         GameWorld.gameScreen.enemyReserveTotal = (short)(GameWorld.enemyReserve6 + GameWorld.enemyReserve4 + GameWorld.enemyReserve5 + GameWorld.enemyReserve1 + GameWorld.enemyReserve2 + GameWorld.enemyReserve3);
             } else {
	         GameWorld.gameScreen.alliesSpawned = (short)(GameWorld.gameScreen.alliesSpawned + 1);
	         GameWorld.gameScreen.allyReserveTotal = (short)(GameWorld.allyReserve6 + GameWorld.allyReserve4 + GameWorld.allyReserve5 + GameWorld.allyReserve1 + GameWorld.allyReserve2 + GameWorld.allyReserve3);
         }
	  return true;
    }

}
