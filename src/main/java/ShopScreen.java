import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen between missions (state 4): the mission to come, the player's carried stats and the
 * shop where money buys shells, repairs, lives, upgrades and items. From it the next mission starts,
 * the game is saved, or the player goes back to the main menu. Item names, descriptions and the
 * labels of the last rows come from the text tables (ImageData).
 */
public final class ShopScreen {

    /** Price of each ware, in the order of the names of the text table. */
    private static final int[] PRICES = {20, 30, 100, 80, 120, 90, 60, 40, 50, 70, 150};

    /** The rows of the list, built on opening; freed when a mission starts. */
    public Object cachedData;
    /**
     * Index into the rows of the list. It is kept when the shop is opened again on coming back
     * from saving.
     */
    private int level;
    private int selected;

    /**
     * Opens the shop before the given mission: at the home base during it, after a retry or a
     * loaded game, back from saving, or else after a won mission, which is saved in the autosave
     * slot.
     */
    public void open(int level, boolean atBase, boolean restart, boolean fromSave) {
        this.level = level;
        GameWorld.gameScreen.levelNumber = level;
        GameWorld.state = 4;
        // Only a fresh opening puts the cursor back on the first row. Coming back from saving
        // keeps it where it was.
        if (!fromSave) {
            selected = 0;
        }
        // Only a won mission reaches the save. It goes to slot 6, the autosave slot.
        if (!atBase && !restart && !fromSave) {
            GameWorld.saveGame(6);
        }
        cachedData = rows();
        GameWorld.display.setCurrent(GameWorld.menuScreen);
        GameWorld.menuScreen.repaint();
    }

    private String[] rows() {
        String[] names = GameWorld.resources.getNames();
        String[] labels = GameWorld.resources.getLabels();
        // Only names that have a price become wares. Extra names or extra prices are left out, and
        // the label rows follow the wares. onKeyDown works out the same count, so the two must
        // agree.
        int n = Math.min(names.length, PRICES.length);
        String[] rows = new String[n + labels.length];
        for (int i = 0; i < n; i++) {
            // An empty name gives an empty row, and onKeyDown moves the cursor past empty rows.
            rows[i] = names[i].length() == 0 ? "" : names[i] + " " + PRICES[i];
        }
        System.arraycopy(labels, 0, rows, n, labels.length);
        return rows;
    }

    public void draw(Graphics g) {
        if (cachedData == null) {
            cachedData = rows();
        }
        String[] rows = (String[]) cachedData;
        int w = GameWorld.screenWidth, h = GameWorld.screenHeight, lh = GameWorld.lineHeight;
        GameWorld.drawFrame(g, h, w, h, true, false, false);
        int y = GameWorld.drawText(GameWorld.wordLevel + " " + (level + 1), g, w, w / 2, 2, 2, false, true);
        y = GameWorld.drawText(GameWorld.wordMoney + " " + GameWorld.savedMoney + "  " + GameWorld.wordScore + " "
                + GameWorld.savedScore, g, w, w / 2, y, 1, false, true);
        y = GameWorld.drawText("+" + GameWorld.savedHealth + "/" + maxHealth() + "  x" + GameWorld.savedReserve + "  *"
                + GameWorld.savedAmmo, g, w, w / 2, y, 1, false, true) + 2;
        // Shows a window of 7 rows with the cursor about fourth. With 14 rows and selected 12:
        // min(9, 7) = 7, so rows 7..13 show. With selected 1 the window starts at 0.
        int first = Math.max(0, Math.min(selected - 3, rows.length - 7));
        for (int i = first; i < rows.length && i < first + 7; i++) {
            if (i == selected) {
                GameWorld.drawCursor(g, 0, y - 2, true);
            }
            GameWorld.drawText(rows[i], g, w, 6, y, i == selected ? 0 : 1, false, false);
            y += lh;
        }
        String[] texts = GameWorld.resources.getTexts();
        // Only wares have a description; the label rows show none.
        if (selected < texts.length && selected < PRICES.length) {
            GameWorld.drawText(texts[selected], g, w - 8, w / 2, y + 2, 2, true, true);
        }
    }

    public void onKeyDown(int n) {
        int action = GameWorld.menuScreen.getGameAction(n);
        String[] rows = (String[]) cachedData;
        if (action == Canvas.UP || n == GameWorld.keyUpAlt || n == GameWorld.primaryUp || n == GameWorld.secondaryUp) {
            do {
                // Adding rows.length first keeps the value from going negative. With 14 rows,
                // going up from 0 gives 13.
                selected = (selected + rows.length - 1) % rows.length;
            } while (rows[selected].length() == 0);
        } else if (action == Canvas.DOWN || n == GameWorld.keyDownAlt || n == GameWorld.primaryDown
                || n == GameWorld.secondaryDown) {
            do {
                selected = (selected + 1) % rows.length;
            } while (rows[selected].length() == 0);
        } else if (n == GameWorld.primaryBack || n == GameWorld.secondaryBack || n == -11) {
            GameWorld.menuScreen.open(false, false, false);
            return;
        } else if (action == Canvas.FIRE || n == GameWorld.keySelectAlt || n == GameWorld.primaryFire
                || n == GameWorld.secondaryFire || n == GameWorld.primaryAction || n == GameWorld.secondaryAction) {
            // Must match n in rows(). The row right after the wares starts the mission, the next
            // one opens the menu with its second flag set, and any later row opens the main menu.
            int wareCount = Math.min(GameWorld.resources.getNames().length, PRICES.length);
            if (selected < wareCount) {
                buy(selected);
            } else if (selected == wareCount) {
                // Dropped before the mission starts. draw builds the rows again if the shop is
                // shown without them.
                cachedData = null;
                GameWorld.gameScreen.startLevel(false, true, false, true, level);
                return;
            } else if (selected == wareCount + 1) {
                GameWorld.menuScreen.open(false, true, false);
                return;
            } else {
                GameWorld.menuScreen.open(false, false, false);
                return;
            }
        }
        // Repaints after a move, a purchase, or a purchase that was refused.
        GameWorld.menuScreen.repaint();
    }

    public void onKeyUp(int n) {
    }

    private static int maxHealth() {
        // Same formula as Unit.prepare. Armor 2 gives 6 + 4 = 10.
        return Unit.START_HEALTH + 2 * GameWorld.savedArmor;
    }

    /** Takes the price of ware i from the money and gives it to the carried stats. */
    public static boolean buy(int i) {
        // Without enough money nothing changes and false is returned.
        if (GameWorld.savedMoney < PRICES[i]) {
            return false;
        }
        switch (i) {
            case 0: GameWorld.savedAmmo += 20; break;
            case 1: GameWorld.savedHealth = maxHealth(); break;
            case 2:
                // A life is not sold past the cap, and the money is kept.
                if (GameWorld.savedReserve >= GameWorld.savedReserveCap) {
                    return false;
                }
                GameWorld.savedReserve++;
                break;
            case 3: GameWorld.savedArmor++; break;
            case 4: GameWorld.savedPower++; break;
            case 5: GameWorld.savedShield++; break;
            case 6: GameWorld.savedSlots[5] += 5; break;
            case 7: GameWorld.savedSlots[10] += 3; break;
            case 8: GameWorld.savedSlots[7]++; break;
            case 9: GameWorld.savedSlots[20]++; break;
            // Covers ware 10 and any higher index.
            default: GameWorld.savedLevel1++;
        }
        // Money is only taken once the ware has been given. Every refusal returns before this
        // line.
        GameWorld.savedMoney -= PRICES[i];
        return true;
    }
}
