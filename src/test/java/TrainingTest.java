/*
 * Checks training mode, a generated map played with levelNumber -1, and the high-score table
 * filled when it ends. The tests enter it from the menu, call startLevel and generateMap directly,
 * compare two generated maps cell by cell and feed saveScore six scores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrainingTest extends BehindIntro {

    @Test
    public void trainingFromTheMenuPlaysAGeneratedMapAndStoresTheScoreAtTheEnd() {
        GameWorld.menuScreen.open(false, false, false);
        Emulated.choose(0, 1);
        Emulated.choose(4, 1);
        Emulated.waitFor(() -> GameWorld.state == 2 && GameWorld.gameScreen.gameThread != null);
        assertEquals(-1, GameWorld.gameScreen.levelNumber);
        Unit p = GameWorld.gameScreen.player;
        assertTrue(p.isAtCell(1, 1));
        // Waits until a second unit has appeared before ending the game.
        Emulated.waitFor(() -> GameWorld.units.size() > 1);
        p.coins = 321;
        p.reserve = 0;
        p.takeDamage(100, null, 0, 0);
        Emulated.pause(1000);
        Emulated.key(Emulated.SOFT_RIGHT);
        Emulated.waitFor(() -> GameWorld.state == 3 && GameWorld.menuScreen.screenStateIndex == 0);
        // The 321 coins held at the loss become the score stored in high-scores slot 1.
        assertEquals(321, GameWorld.loadInt("high-scores", 1, 0));
    }

    @Test
    public void aGeneratedMapHasBasesForBothSidesEnemiesAndAClearStart() {
        GameWorld.gameScreen.startLevel(true, true, false, false, 0);
        Trap home = GameWorld.findFreeTrap(true, GameWorld.gameScreen.player);
        Trap enemy = GameWorld.findFreeTrap(false, GameWorld.gameScreen.player);
        assertNotNull(home);
        assertNotNull(enemy);
        // Trap pixel positions divided by 20 give cells: the player starts on its home base, which
        // holds no obstacle, and the enemy base has no wall.
        assertTrue(GameWorld.gameScreen.player.isAtCell(home.posX / 20, home.posY / 20));
        assertEquals(0, GameWorld.wallLayer.getCell(enemy.posX / 20, enemy.posY / 20));
        assertEquals(0, GameWorld.obstacleLayer.getCell(home.posX / 20, home.posY / 20));
        assertTrue(GameWorld.enemyReserve1 > 0);
        assertEquals(Unit.START_HEALTH, GameWorld.gameScreen.player.health);
    }

    @Test
    public void twoGeneratedMapsDiffer() {
        GameWorld.generateMap(true, true);
        StringBuffer first = cells();
        GameWorld.generateMap(true, true);
        assertFalse(first.toString().equals(cells().toString()));
    }

    private static StringBuffer cells() {
        // The size leads, then each column's wall and obstacle tile numbers in turn.
        StringBuffer sb = new StringBuffer(GameWorld.mapWidth + "x" + GameWorld.mapHeight);
        for (int x = 0; x < GameWorld.mapWidth; x++) {
            for (int y = 0; y < GameWorld.mapHeight; y++) {
                sb.append(GameWorld.wallLayer.getCell(x, y)).append(GameWorld.obstacleLayer.getCell(x, y));
            }
        }
        return sb;
    }

    @Test
    public void theHighScoresKeepTheBestFiveBestFirst() {
        // The store is cleared first; of six scores the five best stay in slots 1 to 5, highest
        // first, and 5 drops out.
        GameWorld.deleteStore("high-scores");
        int[] scores = {10, 50, 30, 5, 40, 20};
        for (int i = 0; i < scores.length; i++) {
            GameWorld.saveScore(scores[i]);
        }
        int[] best = {50, 40, 30, 20, 10};
        for (int i = 0; i < 5; i++) {
            assertEquals(best[i], GameWorld.loadInt("high-scores", i + 1, -1));
        }
    }
}
