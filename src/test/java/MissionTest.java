/*
 * Drives single missions through the emulator and through direct calls on GameWorld's static
 * state. It checks level loading, tile-by-tile movement, shots at tanks, turrets and walls, the
 * mission result and the in-game keys. Most tests take the player Unit from level(n) or play(n),
 * inherited from BehindIntro. Hand-stepped shots are cleaned up by subtracting
 * GameWorld.removedProjectiles from GameWorld.projectiles after each pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MissionTest extends BehindIntro {

    /** Updates the sprite until its step or turn is over. */
    private static void settle(MovingSprite s) {
        // Stops once moveState reads 0, the settled value, or after 100 updates, so a sprite that
        // never settles fails the next assertion instead of hanging.
        for (int i = 0; i < 100 && s.moveState != 0; i++) {
            GameScreenImpl.frameCounter++;
            s.update();
        }
    }

    @Test
    public void newGameFromTheMenuStartsLevelZero() {
        GameWorld.menuScreen.open(false, false, false);
        Emulated.choose(0, 1);
        Emulated.choose(0, 11);
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> GameWorld.state == 2 && GameWorld.gameScreen.gameThread != null);
        assertEquals(0, GameWorld.gameScreen.levelNumber);
        assertEquals(12, GameWorld.mapWidth);
        Unit player = GameWorld.gameScreen.player;
        int y = player.posY;
        Emulated.emu.display().keyPressed(Emulated.LEFT);
        Emulated.waitFor(() -> player.posY < y);
        Emulated.emu.display().keyReleased(Emulated.LEFT);
    }

    @Test
    public void aLevelFileIsReadIntoTheLayersAndLists() {
        level(0);
        assertEquals(10, GameWorld.mapHeight);
        assertEquals(1, GameWorld.wallLayer.getCell(1, 1));
        assertEquals(9, GameWorld.wallLayer.getCell(8, 1));
        assertEquals(1, GameWorld.obstacleLayer.getCell(6, 3));
        assertEquals(24, GameWorld.groundLayer.getCell(0, 4));
        assertEquals(1, GameWorld.decorLayer.getCell(5, 7));
        assertEquals(2, GameWorld.traps.size());
        assertTrue(((Trap) GameWorld.traps.elementAt(0)).friendly);
        assertEquals(1, GameWorld.trapCount);
        assertEquals(3, GameWorld.enemyReserve1);
        assertTrue(GameWorld.soldiers[0].isAtCell(7, 2));
        assertTrue(((Orb) GameWorld.orbs.elementAt(0)).isAtCell(3, 2));
        assertTrue(GameWorld.bombs[0].isAtCell(9, 6));
        assertFalse(GameWorld.bombs[0].isVisible());
        assertTrue(GameWorld.gameScreen.player.isAtCell(1, 8));
    }

    @Test
    public void thePlayerDrivesTileByTileUntilAWallStopsIt() {
        Unit p = level(0);
        assertEquals(2, p.direction);
        // From cell (1,8), facing 2, each accepted request is settled into a full step; the loop
        // ends at (1,3) because cell (1,2) holds wall tile 1.
        while (p.requestTurn(2, false)) {
            settle(p);
        }
        assertTrue(p.isAtCell(1, 3));
        assertEquals(1, GameWorld.wallLayer.getCell(1, 2));
        // The first request in direction 3 is settled as a turn, checked by direction; only the
        // second moves the tank, to (2,3).
        assertTrue(p.requestTurn(3, false));
        settle(p);
        assertEquals(3, p.direction);
        assertTrue(p.requestTurn(3, false));
        settle(p);
        assertTrue(p.isAtCell(2, 3));
    }

    @Test
    public void aShotDestroysATankAndPaysItsReward() {
        Unit p = level(0);
        assertTrue(Creature.spawn(-2, -2, 24, 24, 16, 1, false, 0, GameWorld.iconImage, 1));
        Unit enemy = (Unit) GameWorld.units.lastElement();
        assertTrue(enemy.isAtCell(10, 1));
        // Pixel (200,80) is cell (10,4) at 20 pixels per cell, the column of the enemy at (10,1).
        p.setPosition(200, 80, null);
        p.power = 5;
        p.fire();
        assertEquals(59, p.ammo);
        // Each pass updates every live shot, then drops removed ones outside the inner loop so its
        // indices stay valid.
        for (int i = 0; i < 100 && GameWorld.projectiles.size() > 0; i++) {
            for (int j = 0; j < GameWorld.projectiles.size(); j++) {
                ((Projectile) GameWorld.projectiles.elementAt(j)).update();
            }
            GameWorld.projectiles.removeAll(GameWorld.removedProjectiles);
        }
        assertTrue(enemy.isDestroyed);
        assertEquals(1, p.kills);
        assertEquals(10, p.coins);
    }

    @Test
    public void aWallTakesTheShotAndCrumbles() {
        Unit p = level(0);
        // Pixel (80,80) is cell (4,4), in the column of wall cell (4,2), whose tile must read 3
        // after the hit.
        p.setPosition(80, 80, null);
        p.fire();
        for (int i = 0; i < 100 && GameWorld.projectiles.size() > 0; i++) {
            ((Projectile) GameWorld.projectiles.elementAt(0)).update();
            GameWorld.projectiles.removeAll(GameWorld.removedProjectiles);
        }
        assertEquals(3, GameWorld.wallLayer.getCell(4, 2));
    }

    @Test
    public void aShotSpentOnOneTurretLeavesTheTurretBehindItWhole() {
        Unit p = level(0);
        Soldier.spawn(1, 7, 2, false, 0, false);
        Soldier first = GameWorld.soldiers[0], second = GameWorld.soldiers[1];
        int health = second.health;
        // The shot is built straight at pixel (140,40), cell (7,2), where soldiers[0] stands, and
        // checked once without moving.
        Projectile shot = new Projectile(GameWorld.projectileImage, 140, 40, 0, 0, true, 24, 24, 4, p, 1, 1);
        shot.checkObstacles();
        // Only the first turret loses one point and the shot is queued for removal, so one shot
        // damages one turret.
        assertEquals(first.maxHealth - 1, first.health);
        assertEquals(health, second.health);
        assertEquals(1, GameWorld.removedProjectiles.size());
    }

    @Test
    public void aChargeBurstingAtTheRightEdgeOfTheMapGoesOff() {
        Unit p = level(0);
        // mapWidth * 20 - 10 is the middle of the last column, 230 on the 12-wide level 0, and
        // direction 3 heads for the right edge.
        Projectile charge = new Projectile(GameWorld.projectileImage, GameWorld.mapWidth * 20 - 10, 40, 0, 0, true, 24, 24, 4, p, 1, 8);
        charge.startMove(3, 0, 0);
        p.cooldown = 5;
        charge.activate(false);
        assertEquals(0, p.cooldown);
    }

    @Test
    public void theMissionStateFollowsLivesEnemiesAndTime() {
        Unit p = level(0);
        // A fresh level gives 0; with enemyReserve1 cleared it is 1 even at timeLeft 0, but one
        // enemy in enemyReserve2 with no time gives -1.
        assertEquals(0, GameWorld.missionResult());
        GameWorld.enemyReserve1 = 0;
        assertEquals(1, GameWorld.missionResult());
        GameWorld.timeLeft = 0;
        assertEquals(1, GameWorld.missionResult());
        GameWorld.enemyReserve2 = 1;
        assertEquals(-1, GameWorld.missionResult());
        // Mission type 'B' turns that same state into 2, and 30 time units back make it 0.
        GameWorld.missionType = 'B';
        assertEquals(2, GameWorld.missionResult());
        GameWorld.timeLeft = 30;
        assertEquals(0, GameWorld.missionResult());
        p.reserve = 0;
        p.takeDamage(100, null, 0, 0);
        assertTrue(p.finished);
        assertEquals(-1, GameWorld.missionResult());
    }

    @Test
    public void destroyingEveryEnemyWinsTheMission() {
        play(0);
        // == compares references, so the message must be the very String held in textVictoryFirst.
        Emulated.waitFor(() -> GameWorld.gameScreen.messageText == GameWorld.textVictoryFirst);
    }

    @Test
    public void losingTheLastLifeLosesAndTheLeftSoftKeyLeavesForTheMenu() {
        Unit p = level(0);
        p.reserve = 0;
        run();
        p.takeDamage(100, null, 0, 0);
        Emulated.pause(1000);
        Emulated.key(Emulated.SOFT_LEFT);
        Emulated.waitFor(() -> GameWorld.state == 3 && GameWorld.menuScreen.screenStateIndex == 0);
    }

    @Test
    public void aRepairMarkerGoesWhereTheArrowsPointAndRepairsTheTankUnderIt() {
        Unit p = play(0);
        p.slots[16] = 1;
        p.health = 2;
        Emulated.pause(200);
        p.useItem(16);
        // Using slot 16 makes a marker projectile the controlled sprite, which is waited on until
        // it first stands still.
        Projectile marker = (Projectile) GameWorld.gameScreen.controlled;
        Emulated.waitFor(() -> marker.moveState == 0);
        int x = marker.posX, y = marker.posY;
        // Each steer moves the marker one cell, 20 pixels: right then left returns it to its
        // start, and down leaves it one cell further in y.
        steer(Emulated.RIGHT, marker, x + 20, y);
        steer(Emulated.LEFT, marker, x, y);
        steer(Emulated.DOWN, marker, x, y + 20);
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> GameWorld.gameScreen.controlled == p);
        assertEquals(p.maxHealth, p.health);
        assertEquals(0, p.slots[16]);
    }

    /**
     * Holds the key until the marker rests exactly at (x, y) with moveState 0, then releases it.
     */
    private static void steer(int key, Projectile marker, int x, int y) {
        Emulated.emu.display().keyPressed(key);
        Emulated.waitFor(() -> marker.posX == x && marker.posY == y && marker.moveState == 0);
        Emulated.emu.display().keyReleased(key);
    }

    @Test
    public void levelSixWithoutAKeyLoadsTheMapWithoutItsData() {
        // Without a key, level 6 loads its 18-wide map but no traps or enemy reserve; level 5
        // after it still loads its 3 traps.
        level(6);
        assertEquals(18, GameWorld.mapWidth);
        assertEquals(0, GameWorld.traps.size());
        assertEquals(0, GameWorld.enemyReserve1);
        level(5);
        assertEquals(3, GameWorld.traps.size());
    }

    @Test
    public void theGameKeysPauseOpenTheMapAndTakeCodes() {
        Unit p = level(0);
        p.slots[20] = 1;
        run();
        Emulated.key(Emulated.SOFT_RIGHT);
        assertTrue(GameWorld.gameScreen.mapShown);
        Emulated.key(Emulated.SOFT_RIGHT);
        assertFalse(GameWorld.gameScreen.mapShown);
        // The digits are typed while key 42 is held down, and the code's effect is the player's
        // coins reaching 1000.
        Emulated.emu.display().keyPressed(42);
        for (char c : "5065290".toCharArray()) {
            Emulated.key(c);
        }
        Emulated.emu.display().keyReleased(42);
        Emulated.waitFor(() -> p.coins == 1000);
        Emulated.key(Emulated.SOFT_LEFT);
        Emulated.waitFor(() -> GameWorld.state == 3 && GameWorld.menuScreen.screenStateIndex == 8);
        assertNotNull(GameWorld.gameScreen.player);
    }
}
