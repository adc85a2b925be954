/*
 * Covers the shop between missions: buying after a win, refusals for money and the lives cap,
 * saving and loading in slot 2, and retrying a lost mission. The shop works on GameWorld's saved
 * fields, which the tests read once state 4, the shop, is reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest extends BehindIntro {

    private static void winToShop(Unit p, int coins) {
        // Coins set before the win message become the saved money; SOFT_RIGHT during that message
        // leads to the shop.
        p.coins = coins;
        Emulated.waitFor(() -> GameWorld.gameScreen.messageTicks > 0);
        Emulated.key(Emulated.SOFT_RIGHT);
        Emulated.waitFor(() -> GameWorld.state == 4);
    }

    /** Moves the shop's selection from the first row down to row index. */
    private static void row(int index) {
        for (int i = 0; i < index; i++) {
            Emulated.key(Emulated.DOWN);
        }
    }

    @Test
    public void aWonMissionOpensTheShopWhereMoneyBuysAndTheNextLevelStartsWithIt() {
        winToShop(play(0), 45);
        assertEquals(1, GameWorld.gameScreen.levelNumber);
        assertEquals(45, GameWorld.savedMoney);
        int ammo = GameWorld.savedAmmo;
        // FIRE on row 0 costs 20 of the 45 and adds 20 rounds to savedAmmo.
        Emulated.key(Emulated.FIRE);
        assertEquals(25, GameWorld.savedMoney);
        assertEquals(ammo + 20, GameWorld.savedAmmo);
        // Row 11 starts level 1, the 14-wide map, with the ammo and money left in the shop.
        row(11);
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> GameWorld.state == 2);
        assertEquals(1, GameWorld.gameScreen.levelNumber);
        assertEquals(14, GameWorld.mapWidth);
        assertEquals(ammo + 20, GameWorld.gameScreen.player.ammo);
        assertEquals(25, GameWorld.gameScreen.player.coins);
    }

    @Test
    public void wareIsNotSoldWithoutTheMoneyNorLivesPastTheCap() {
        GameWorld.resetProgress(0, null);
        GameWorld.savedMoney = 19;
        // 19 falls one short of the 20 that row 0 costs in the test above.
        assertFalse(ShopScreen.buy(0));
        GameWorld.savedMoney = 1000;
        GameWorld.savedReserve = GameWorld.savedReserveCap;
        // At the cap, item 2 is refused and the money is left untouched.
        assertFalse(ShopScreen.buy(2));
        assertEquals(1000, GameWorld.savedMoney);
        assertTrue(ShopScreen.buy(10));
        assertEquals(1, GameWorld.savedLevel1);
    }

    @Test
    public void aGameSavedInSlotTwoLoadsBackItsLevelMoneyAndScore() {
        Unit p = play(0);
        p.score = 77;
        winToShop(p, 60);
        // Row 12 opens menu screen 4; DOWN and FIRE save into the second slot and return to the
        // shop.
        row(12);
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> GameWorld.state == 3 && GameWorld.menuScreen.screenStateIndex == 4);
        Emulated.key(Emulated.DOWN);
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> GameWorld.state == 4);
        GameWorld.resetProgress(0, null);
        GameWorld.gameScreen.levelNumber = 0;
        GameWorld.menuScreen.open(false, false, false);
        Emulated.choose(0, 1);
        Emulated.choose(2, 4);
        // The load list shows slot 2 with its "2, " entry and slot 3 as the empty label; choosing
        // the empty slot keeps state 3.
        assertTrue(GameWorld.menuScreen.currentItems[1].indexOf("2, ") > 0);
        assertEquals(GameWorld.labelEmptySlot, GameWorld.menuScreen.currentItems[2]);
        Emulated.key(Emulated.DOWN);
        Emulated.key(Emulated.DOWN);
        Emulated.key(Emulated.FIRE);
        assertEquals(3, GameWorld.state);
        Emulated.key(Emulated.UP);
        // UP then FIRE loads slot 2, bringing back level 1, 60 money and score 77.
        Emulated.key(Emulated.FIRE);
        Emulated.waitFor(() -> GameWorld.state == 4);
        assertEquals(1, GameWorld.gameScreen.levelNumber);
        assertEquals(60, GameWorld.savedMoney);
        assertEquals(77, GameWorld.savedScore);
    }

    @Test
    public void aLostMissionRetriedStartsAgainWithTheStatsItStartedWith() {
        Unit p = play(2);
        int ammo = p.ammo;
        p.ammo = 3;
        p.coins = 500;
        p.reserve = 0;
        p.takeDamage(100, null, 0, 0);
        // The retry restores the stats the level began with: the start ammo, money 0 and
        // START_LIVES, not the 3 rounds and 500 coins set before losing.
        Emulated.waitFor(() -> GameWorld.gameScreen.messageTicks == 0 && GameWorld.missionResult() < 0);
        Emulated.pause(1000);
        Emulated.key(Emulated.SOFT_RIGHT);
        Emulated.waitFor(() -> GameWorld.state == 4);
        assertEquals(2, GameWorld.gameScreen.levelNumber);
        assertEquals(ammo, GameWorld.savedAmmo);
        assertEquals(0, GameWorld.savedMoney);
        assertEquals(Unit.START_LIVES, GameWorld.savedReserve);
    }
}
