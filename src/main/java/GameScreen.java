/*
 * Runs the game's menus on a full-screen canvas and passes painting and keys to other screens
 * according to GameWorld.state. Key handlers do not swap screens directly. They stage
 * nextScreenIndex, nextSelectedIndex and nextItems and push targetMenuX past one edge of the
 * screen. The run thread then eases menuX there, copies the staged values into the current ones
 * and slides the menu back in. paint draws the screen named by screenStateIndex and writes
 * targetCursorY and contentBottom, which run, scrollSelection and auto-repeat read back. Online
 * pages, save slots, high scores and key bindings are loaded or stored along the way, mostly
 * through GameWorld helpers and record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is its own Runnable: startLoop runs this object's run method on loopThread. The same
 * instance is the menu view and also the dispatcher that passes paint and key calls on while other
 * game states are active.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
    /**
     * Shared between the key handler of screen 23 and the run loop. handleOnlineSelect creates the
     * request. While screen 23 is shown, run checks its done flag each frame, reads the response
     * and then drops the reference. Because the field is static, the request is not tied to one
     * GameScreen instance.
     */
    private static NetRequest currentButton;
    /**
     * Set together with currentButton and cleared by run once the reply has been handled. While it
     * is true, handleOnlineSelect returns at once, so no second request can start and no row of
     * screen 23 reacts to keys.
     */
    private static boolean requestPending;
    /**
     * Query-string tail describing the device, language, country and saved stats. It is built
     * once, when the Online entry first connects on screen 18, and appended to every later page
     * request on screen 19. It stays empty until that first connection.
     */
    private String menuQueryParams = "";
    /**
     * Five top scores read from the high-scores store just before the high-score screen is staged.
     * paint for screen 2 reads indexes 0 to 4, so the array must be filled before that screen
     * becomes current.
     */
    private int[] highScores;
    /**
     * Set by open. When true, leaving the slot screen through goBack reopens the shop instead of
     * returning to a menu, and goBack reports this by returning -1.
     */
    private boolean savingFromGame = false;
    /**
     * Set by open. It decides what Save on the pause menu does: when true, the player's stats are
     * copied and the shop opens in save mode; otherwise the save-information screen (12) is
     * staged.
     */
    private boolean saveAllowed = false;
    /**
     * Auto-repeat state for held up/down keys. keyPressed sets the matching flag and zeroes
     * holdTicks, keyReleased clears the flag, and run adds one to holdTicks each 35 ms frame. Once
     * the count passes 7, run repeats the move.
     */
    private boolean upKeyHeld = false;
    private boolean downKeyHeld = false;
    private int holdTicks = 0;
    /**
     * Static switch flipped each time the 7 and 9 keys become held together. While it is true, the
     * right key on the options screen opens StorageInfoCanvas instead of raising the volume.
     */
    private static boolean storageInfoUnlocked = false;
    /**
     * Number of 7/9 keys currently held. keyPressed and keyReleased keep it between 0 and 2.
     */
    private byte comboKeyCount = 0;
    /**
     * Option flags read and written by the options screen: index 1 is sound, 2 vibration, 3
     * effects and 5 hints. The hints entry copies GameWorld.hintsEnabled when the object is built.
     * Entries 1 to 3 are refreshed from GameWorld or the options store each time the options
     * screen is entered from the main or pause menu.
     */
    private boolean[] menuOptionStates = { false, true, true, true, true, GameWorld.hintsEnabled };
    /**
     * Tells apart the two uses of the slot screen. It is true when open() shows the screen to save
     * from a running game, and false when Load Game on the profile menu shows it. A select key on
     * a slot then saves or loads accordingly.
     */
    private boolean saveMode = false;
    /**
     * The menu label arrays are filled from GameWorld labels when the object is built, and again
     * in open(). paint and key handling blank some entries (main rows 1 and 2, profile row 3), and
     * open() restores them.
     */
    private String[] mainMenuItems = { GameWorld.labelPlay, GameWorld.labelPin, GameWorld.labelRegister, GameWorld.labelOptions, GameWorld.labelAbout, GameWorld.labelHelp, GameWorld.labelExit };
    private String[] profileMenuItems = { GameWorld.labelNewGame, GameWorld.labelOnline, GameWorld.labelLoadGame, GameWorld.labelHighScores, GameWorld.labelTraining, GameWorld.labelBack };
    private String[] optionsMenuItems = { GameWorld.labelSound, GameWorld.labelVibration, GameWorld.labelEffects, GameWorld.labelHintsOn, GameWorld.labelControls, GameWorld.labelResetSettings, GameWorld.labelBack };
    /**
     * Six save slots followed by Back. Row i shows record i + 1 of the saves store. loadSaveSlots
     * replaces the empty-slot label of each record that holds data, and row 5 (record 6) is shown
     * with the autosave label.
     */
    private String[] saveSlotItems = { GameWorld.labelEmptySlot, GameWorld.labelEmptySlot, GameWorld.labelEmptySlot, GameWorld.labelEmptySlot, GameWorld.labelEmptySlot, GameWorld.labelEmptySlot, GameWorld.labelBack };
    private String[] resetConfirmItems = { GameWorld.labelYes, GameWorld.labelNo };
    private String[] pauseMenuItems = { GameWorld.labelResume, GameWorld.labelSaveGame, GameWorld.labelOptions, GameWorld.labelHelp, GameWorld.labelExitToMenu };
    /**
     * Rows of the SMS screen (9), handled by index in handleCountryMenuKey: send, enter code,
     * change country, back.
     */
    public String[] countryMenuItems = { GameWorld.labelSendSms, GameWorld.labelEnterCode, GameWorld.labelChangeCountry, GameWorld.labelBack };
    /**
     * Rows of the registration screen (23), handled by index in handleOnlineSelect. Row 0 shows a
     * waiting label while a key request runs and gets its label back when a reply is accepted.
     */
    private String[] registrationMenuItems = { GameWorld.labelRequestKey, GameWorld.labelChangeCountry, GameWorld.labelBack };
    private String[] exitConfirmItems = { GameWorld.labelConfirmExit, GameWorld.labelCancelExit };
    /**
     * Rows of the about screen, which has nothing to select.
     */
    private String[] emptyItems = new String[0];
    private String[] saveInfoItems = { GameWorld.labelBack };
    private String[] newGameItems = { GameWorld.labelStart };
    private String[] siteItems = { GameWorld.labelVisitSite, GameWorld.labelBack };
    private String[] pinItems = { GameWorld.labelEnterPin, GameWorld.labelBack };
    private String[] helpItems = { GameWorld.labelBack };
    private String[] countryInfoItems = { GameWorld.labelBack };
    /**
     * Sixteen rebindable actions (rows 0 to 15), then a save row and a cancel row. paint draws the
     * two binding columns only for the first length - 2 rows. When a key is captured, keyPressed
     * clears duplicate bindings within the groups that start at rows 0, 7 and 13, matching the
     * header breaks paint draws.
     */
    private String[] controlItems = { GameWorld.labelKeyLeft, GameWorld.labelKeyRight, GameWorld.labelKeyUp, GameWorld.labelKeyDown, GameWorld.labelKeyFire, GameWorld.labelKeyBack, GameWorld.labelKeyAction, GameWorld.labelKey7, GameWorld.labelKey8, GameWorld.labelKey9, GameWorld.labelKey10, GameWorld.labelKey11, GameWorld.labelKey12, GameWorld.labelKey13, GameWorld.labelKey14, GameWorld.labelKey15, GameWorld.labelSaveControls, GameWorld.labelNo };
    /**
     * Row of currentItems that is highlighted. -1 means no row is highlighted and the cursor is
     * parked below the screen; text screens use this until their rows have scrolled into view.
     */
    public int selectedIndex = 0;
    /**
     * Numeric id of the screen shown, read by paint, keyPressed and goBack. For example, 0 uses
     * the main rows, 1 the profile rows, 3 options, 4 save slots, 8 pause, 15 controls, 16 the
     * country list, 18 the connecting message and 19 online pages.
     */
    public int screenStateIndex = 0;
    public String[] currentItems = this.mainMenuItems;
    /**
     * Staged values that run copies into selectedIndex, screenStateIndex and currentItems once the
     * sliding menu has left the screen. The id 100 is never copied; on a leftward slide it starts
     * a level instead.
     */
    private int nextSelectedIndex = 0;
    private int nextScreenIndex = 0;
    public String[] nextItems = this.mainMenuItems;
    /**
     * Binding column edited on the controls screen: 0 is the primary key, 1 the secondary key.
     * Left and right set it in moveSelection.
     */
    private int keyColumn = 0;
    /**
     * Screen to return to from options, help and the slot screen. It is recorded when they are
     * entered, so goBack can choose between the main, profile and pause menus.
     */
    private int returnScreen = 0;
    /**
     * Vertical offset of scrolled content, and the value run eases it toward. Content moves up the
     * screen as these values decrease.
     */
    public int scrollY = 0;
    public int targetScrollY = 0;
    /**
     * Bottom y of the drawn content, written by paint every frame. 0 marks a plain list that does
     * not scroll; held keys and scrollSelection then move the selection instead of the scroll.
     */
    private int contentBottom = 0;
    /**
     * Scroll position that run applies when a transition leaves screen 16 for any screen except
     * 17. It is taken from scrollY before the country list is opened, and reset to topMargin by
     * showCountryList and by goBack when no country was chosen.
     */
    private int savedScrollY = 0;
    /**
     * Y of the second row below a text block, computed by paint. When it lies above the screen
     * bottom minus 5 px, a -1 selection becomes 0, so rows only become selectable once they are
     * visible.
     */
    private int firstItemY = 0;
    /**
     * -100 marks a cursor that has never been placed. The first main-menu paint puts it 1 px from
     * its target, so it does not slide in from off screen.
     */
    private int cursorY = -100;
    private int targetCursorY = 0;
    /**
     * Horizontal position of the menu block and its target. At rest both equal width / 2 - 63, and
     * rows drawn at menuX + 63 are then centred: a width of 176 gives 25 and a text centre of 88.
     */
    private int menuX = 0;
    private int targetMenuX = 0;
    /**
     * Top y for scrolled text screens, set in open: 70 on screens taller than 210 px, 7 otherwise.
     */
    public int topMargin = 0;
    /**
     * Asks the crawl loop (mode 2) for one repaint after a key press, even when the text is
     * stopped.
     */
    private boolean needsRepaint = false;
    /**
     * 0 before the loop starts, 1 for menu animation at one frame per 35 ms, 2 for the
     * about-screen crawl at one frame per 100 ms. The run thread moves between its two inner loops
     * when this value changes.
     */
    private int loopMode = 0;
    /**
     * False while the about text crawls upward on its own. Menu mode sets it to true, and
     * scrolling then only follows keys.
     */
    private boolean scrollStopped = false;
    /**
     * Set by a select key on a controls row. It stays true until the next key press, which
     * keyPressed then records as the new binding instead of handling it normally.
     */
    private boolean awaitingKey = false;
    /**
     * Number of frames to wait before run performs the pending load for screen 18 or 19. It is
     * only decremented while the menu is not sliding, so the load always runs on the screen it was
     * set for.
     */
    private int loadDelay = 0;
    /**
     * loading shows the busy icon on screen 19 until a load attempt ends. loadFailed shows the
     * error icon after a page could not be loaded.
     */
    private boolean loading = false;
    private boolean loadFailed = false;
    /**
     * Parameters of the link being followed on screen 19, taken from the selected row's fields.
     * query and queryType keep their old values when the row lacks those fields.
     */
    private String query = "";
    /**
     * Name of the page shown on screen 19: "main" for the first page, "emergency_exit" after a
     * failure, otherwise the query that loaded it. goBack leaves the online screens only from the
     * first two.
     */
    private String currentPage = "";
    private char queryType = 'a';
    /**
     * 'a' draws a page as a title plus selectable rows, 'b' as a text block plus rows. It is set
     * when a page loads.
     */
    private char pageType = 'a';
    /**
     * Row to select on the page a link opens, taken from the link's fourth field. On text pages, 0
     * becomes -1, so nothing is highlighted until rows are visible.
     */
    private int linkIndex = 0;
    /**
     * Thread that runs run(). startLoop creates it once, and setting it to null makes run leave
     * its loops at the next condition check.
     */
    public Thread loopThread;
    
    /**
     * Returns the live array, not a copy, so callers can change main menu rows in place.
     */
    public final String[] getMainItems() {
        return this.mainMenuItems;
    }
    
    /**
     * Body of loopThread. The outer loop lasts while loopMode is positive and loopThread is still
     * set. Of its two inner loops, one animates menus and performs staged loads, and the other
     * crawls the about text. The thread leaves one inner loop for the other when loopMode changes.
     */
    public final void run() {
        while (this.loopMode > 0 && this.loopThread != null && this.loopThread.isAlive()) {
            Thread.yield();
            // One menu-mode frame: check a pending registration request, slide the menu or ease
            // the cursor, ease the scroll, apply auto-repeat, then sleep out the rest of 35 ms.
            while (this.loopMode == 1 && this.loopThread != null && this.loopThread.isAlive()) {
                ++this.holdTicks;
                boolean changed = false;
                // Start time of this frame, used by the 35 ms pacing at the end of the loop.
                final long frameStart = GameWorld.now();
                // The registration reply is only taken while screen 23 is shown. A reply of 8
                // characters or fewer is dropped, and both request fields are cleared either way,
                // so keys on the screen work again.
                if (this.screenStateIndex == 23 && currentButton != null && currentButton.done) {
                    if (currentButton.response != null && currentButton.response.length() > 8) {
                        final String trimmed = new String(currentButton.response).trim();
                        // The key is the reply with its fifth character removed, so "1234-5678"
                        // becomes "12345678" and then the integer 12345678. Integer.parseInt
                        // throws unless every remaining character is a decimal digit.
                        final String key = new StringBuffer().append(trimmed.substring(0, 4)).append(trimmed.substring(5, trimmed.length())).toString();
                        final int keyValue = Integer.parseInt(key, 10);
                        System.out.println("YOUR KEY: received");
                        // Stores the key as int 2 of the temp store and marks the game registered.
                        // goBack then leaves screen 23, and because registered is now true it
                        // selects Play on the main menu.
                        GameWorld.saveInt("temp", 2, keyValue);
                        GameWorld.registered = true;
                        // Row 0 was switched to the waiting label when the request started; its
                        // label is set back before leaving.
                        this.currentItems[0] = GameWorld.labelRequestKey;
                        this.goBack();
                    }
                    currentButton = null;
                    requestPending = false;
                }
                // While menuX differs from its target the menu is sliding. During a slide the
                // cursor easing and the load countdown below are skipped.
                if (Math.abs(this.menuX - this.targetMenuX) > 0) {
                    // After the staged screen has been swapped in, the cursor jumps straight to
                    // its target, so it moves with the menu instead of easing behind it.
                    if (this.screenStateIndex == this.nextScreenIndex) {
                        this.cursorY = this.targetCursorY;
                    }
                    // Halves the gap each frame with integer division and snaps once 1 px remains.
                    // Heading from 25 toward -176, menuX goes to -75, -125 and then -150, which is
                    // past -146 and triggers the wrap below.
                    if (Math.abs(this.menuX - this.targetMenuX) >= 2) {
                        this.menuX += (this.targetMenuX - this.menuX) / 2;
                    }
                    else {
                        this.menuX = this.targetMenuX;
                    }
                    // -146 and the screen width are the off-screen limits. Passing one while still
                    // heading outward means the slide-out is over: the menu jumps to the opposite
                    // side, its target becomes the centre again, and the staged screen becomes
                    // current.
                    if (this.menuX > this.getWidth() || this.menuX < -146) {
                        if (this.menuX > this.getWidth() && this.targetMenuX > this.menuX) {
                            // Rightward exit, used by goBack: the menu re-enters from the left.
                            this.menuX = -146;
                            this.targetMenuX = this.getWidth() / 2 - 63;
                            // The id 100 is never swapped in on a rightward exit; the menu simply
                            // slides back with the current screen.
                            if (this.nextScreenIndex != 100) {
                                // Scroll on arrival: leaving screen 16 for anything but 17
                                // restores savedScrollY. Screens 15 and 19 keep the scroll their
                                // key handler already set, and every other screen starts at
                                // topMargin.
                                if (this.screenStateIndex == 16 && this.nextScreenIndex != 17) {
                                    this.targetScrollY = this.savedScrollY;
                                    this.scrollY = this.savedScrollY;
                                }
                                else if (this.nextScreenIndex != 15 && this.nextScreenIndex != 19) {
                                    this.targetScrollY = this.topMargin;
                                    this.scrollY = this.topMargin;
                                }
                                // The staged selection, id and rows become current here, and paint
                                // draws the new screen from the next repaint on.
                                this.selectedIndex = this.nextSelectedIndex;
                                this.screenStateIndex = this.nextScreenIndex;
                                this.currentItems = this.nextItems;
                            }
                        }
                        else if (this.menuX < -146 && this.targetMenuX < this.menuX) {
                            // Leftward exit, used for forward navigation: the menu re-enters from
                            // the right, placed one centre offset beyond the right edge.
                            this.menuX = this.getWidth() + (this.getWidth() / 2 - 63);
                            this.targetMenuX = this.getWidth() / 2 - 63;
                            // The Start row of the new-game screen stages id 100. When the menu
                            // has left the screen, the level starts and run returns, which ends
                            // the menu thread.
                            if (this.nextScreenIndex == 100) {
                                GameWorld.gameScreen.startLevel(false, true, false, true, 0);
                                return;
                            }
                            if (this.screenStateIndex == 16 && this.nextScreenIndex != 17) {
                                this.targetScrollY = this.savedScrollY;
                                this.scrollY = this.savedScrollY;
                            }
                            else if (this.nextScreenIndex != 15 && this.nextScreenIndex != 19) {
                                this.targetScrollY = this.topMargin;
                                this.scrollY = this.topMargin;
                            }
                            this.selectedIndex = this.nextSelectedIndex;
                            this.screenStateIndex = this.nextScreenIndex;
                            this.currentItems = this.nextItems;
                        }
                    }
                    changed = true;
                }
                else {
                    // Countdown for a staged load. When it reaches zero, the switch below performs
                    // the request on this same thread, so no frame is animated until the request
                    // returns.
                    if (this.loadDelay > 0) {
                        --this.loadDelay;
                        if (this.loadDelay == 0) {
                            switch (this.screenStateIndex) {
                                // First connection after choosing Online: collect device facts and
                                // saved stats, build menuQueryParams and load the first page.
                                // loadDelay is set to 50, so at 35 ms per frame at least 1.75 s of
                                // the connecting screen pass first.
                                case 18: {
                                    final DeviceInfo deviceInfo = new DeviceInfo();
                                    GameWorld.deviceModel = deviceInfo.getPlatform();
                                    // Screen size as text, for example "176x208".
                                    GameWorld.screenSize = new StringBuffer().append("").append(this.getWidth()).append("x").append(this.getHeight()).toString();
                                    GameWorld.deviceLanguage = deviceInfo.getLocale();
                                    // Saved stats come from fixed int indexes of the options
                                    // store; saveStats writes the money, score, fps and delay
                                    // values at indexes 11, 12, 14 and 15.
                                    GameWorld.savedLevel = GameWorld.loadInt("options", 13, 0);
                                    GameWorld.countryIndex = GameWorld.loadInt("options", 8, 0);
                                    // userKey is the registration key kept at temp index 2, as
                                    // decimal text; it is "0" when no key has been stored.
                                    GameWorld.userKey = new Integer(GameWorld.loadInt("temp", 2, 0)).toString();
                                    GameWorld.savedScore = GameWorld.loadInt("options", 12, 0);
                                    GameWorld.savedMoney = GameWorld.loadInt("options", 11, 0);
                                    GameWorld.savedStat10 = GameWorld.loadInt("options", 10, 0);
                                    GameWorld.savedStat9 = GameWorld.loadInt("options", 9, 0);
                                    GameWorld.savedStat11 = GameWorld.loadInt("options", 11, 0);
                                    GameWorld.savedFps = GameWorld.loadInt("options", 14, 0);
                                    GameWorld.savedFrameDelay = GameWorld.loadInt("options", 15, 0);
                                    String platform = GameWorld.deviceModel;
                                    // Platform strings longer than 100 characters are cut to their
                                    // first 99 characters before being sent.
                                    if (platform.length() > 100) {
                                        platform = platform.substring(0, 99);
                                    }
                                    // Each parameter is appended as &name=value. The whole string
                                    // starts with '&', so on later requests it can follow
                                    // "q=<query>" directly.
                                    this.menuQueryParams = new StringBuffer().append("&model=").append(platform).append("&screen=").append(GameWorld.screenSize).append("&lang=").append(GameWorld.language).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&llng=").append(GameWorld.deviceLanguage).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&ver=").append(GameWorld.version).toString();
                                    // The country is sent only when countryIndex lies inside the
                                    // countries list, so -1 (no country chosen) leaves the
                                    // parameter out.
                                    if (GameWorld.countryIndex >= 0 && GameWorld.countryIndex < GameWorld.countries.size()) {
                                        this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&cntr=").append(GameWorld.countries.elementAt(GameWorld.countryIndex)).toString();
                                    }
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&clvl=").append(GameWorld.savedLevel).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&usrkey=").append(GameWorld.userKey).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&cd=").append(GameWorld.clientCode).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&cs=").append(GameWorld.savedScore).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&cm=").append(GameWorld.savedMoney).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&csm=").append(GameWorld.savedStat10).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&csr=").append(GameWorld.savedStat9).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&csf=").append(GameWorld.savedStat11).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&fps=").append(GameWorld.savedFps).toString();
                                    this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&d=").append(GameWorld.savedFrameDelay).toString();
                                    // &f=1 is added only in full mode, and &im= only when
                                    // DeviceInfo returns a non-null IMEI.
                                    if (GameWorld.fullMode) {
                                        this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&f=1").toString();
                                    }
                                    String imei;
                                    if ((imei = deviceInfo.getImei()) != null) {
                                        this.menuQueryParams = new StringBuffer().append(this.menuQueryParams).append("&im=").append(imei).toString();
                                    }
                                    // Spaces anywhere in the parameters become '-', since a raw
                                    // space cannot appear in a request URL.
                                    this.menuQueryParams = this.menuQueryParams.replace(' ', '-');
                                    // This URL is only used for the length printed to the console;
                                    // the load below builds the same string again.
                                    final String url = new StringBuffer().append("http://www.game-portal.example/online/ver1/menu.php?").append(this.menuQueryParams).toString();
                                    System.out.println(new StringBuffer().append("length: ").append(url.length()).toString());
                                    final String[] lines = ResourceLoader.loadLines(new StringBuffer().append("http://www.game-portal.example/online/ver1/menu.php?").append(this.menuQueryParams).toString(), GameWorld.textTimeout);
                                    // currentPage "main" lets Back on this first page return to
                                    // the profile menu. A null or empty result, or a first line
                                    // without a leading '#', falls through to the offline page
                                    // below.
                                    this.currentPage = "main";
                                    this.pageType = 'a';
                                    // the first line of a valid page starts with '#' and holds the title
                                    if (lines != null && lines.length != 0 && (lines[0].length() > 0 && lines[0].charAt(0) == '#')) {
                                        // Drops the header line: {"#Title", "a", "b"} gives the
                                        // title "Title" and the rows {"a", "b"}.
                                        final String[] items = new String[lines.length - 1];
                                        GameWorld.pageTitle = lines[0].substring(1);
                                        for (int line = 1; line < lines.length; ++line) {
                                            items[line - 1] = lines[line];
                                        }
                                        this.nextItems = items;
                                        this.nextScreenIndex = 19;
                                        this.nextSelectedIndex = 0;
                                        this.selectedIndex = 0;
                                        // Screen 19 is excluded from the scroll reset on arrival,
                                        // so the scroll of 14 set here is what the page starts
                                        // with.
                                        this.scrollY = 14;
                                        this.targetScrollY = 14;
                                        // Slide left; run swaps in screen 19 with these rows once
                                        // the menu is off screen.
                                        this.targetMenuX = -176;
                                        this.loadFailed = false;
                                        break;
                                    }
                                    // Offline page: a message, a spacer, a retry row and an exit
                                    // row, with retry preselected. currentPage "emergency_exit"
                                    // makes Back return to the profile menu.
                                    this.currentPage = "emergency_exit";
                                    GameWorld.pageTitle = GameWorld.offlineTitle;
                                    final String[] offlineItems = new String[4];
                                    offlineItems[0] = GameWorld.offlineMessage;
                                    offlineItems[1] = " ";
                                    offlineItems[2] = GameWorld.offlineRetry;
                                    offlineItems[3] = GameWorld.offlineExit;
                                    this.nextItems = offlineItems;
                                    this.nextScreenIndex = 19;
                                    // Retry is row 2 and starts selected.
                                    this.nextSelectedIndex = 2;
                                    this.selectedIndex = 2;
                                    this.scrollY = 14;
                                    this.targetScrollY = 14;
                                    this.targetMenuX = -176;
                                    break;
                                }
                                // Follows a link on an online page. queryType picks the request:
                                // 'a' and 'b' fetch text lines for the query, and 'c' fetches raw
                                // bytes with the data time limit.
                                case 19: {
                                    String[] lines = null;
                                    byte[] data = null;
                                    // The query and the stored parameters are joined directly:
                                    // "q=news" is followed at once by "&model=...".
                                    if (this.queryType == 'a') {
                                        lines = ResourceLoader.loadLines(new StringBuffer().append("http://www.game-portal.example/online/ver1/menu.php?q=").append(this.query).append(this.menuQueryParams).toString(), GameWorld.textTimeout);
                                    }
                                    else if (this.queryType == 'b') {
                                        lines = ResourceLoader.loadLines(new StringBuffer().append("http://www.game-portal.example/online/ver1/menu.php?qt=b&q=").append(this.query).append(this.menuQueryParams).toString(), GameWorld.textTimeout);
                                    }
                                    else if (this.queryType == 'c') {
                                        final String dataUrl = new StringBuffer().append("http://www.game-portal.example/online/ver1/menu.php?qt=c&q=").append(this.query).append(this.menuQueryParams).toString();
                                        final byte[] bytes = ResourceLoader.loadBytes(dataUrl, GameWorld.dataTimeout);
                                        // An empty byte array is treated like a failed fetch.
                                        data = (bytes != null && bytes.length != 0) ? bytes : null;
                                    }
                                    // currentPage takes the query even if the load then fails; the
                                    // failure branch overwrites it with "emergency_exit".
                                    this.currentPage = this.query;
                                    // Success for 'a' and 'b' needs a first line starting with
                                    // '#'; success for 'c' needs non-empty data. Any other type
                                    // letter passes this test and reaches the default case, so
                                    // nothing changes apart from loading being cleared.
                                    if ((this.queryType != 'a' && this.queryType != 'b' || lines != null && lines.length != 0 && (lines[0].length() > 0 && lines[0].charAt(0) == '#')) && (this.queryType != 'c' || data != null && data.length != 0)) {
                                        switch (this.queryType) {
                                            case 'a': {
                                                // A page holding only its header line passes the
                                                // check but is not shown; the current page stays on
                                                // screen.
                                                if (lines.length >= 2) {
                                                    GameWorld.pageTitle = lines[0].substring(1);
                                                    final String[] items = new String[lines.length - 1];
                                                    for (int line = 1; line < lines.length; ++line) {
                                                        items[line - 1] = lines[line];
                                                    }
                                                    this.nextItems = items;
                                                    // The link's fourth field chooses the starting row
                                                    // of the new page, so a link can point at a
                                                    // particular row.
                                                    this.nextSelectedIndex = this.linkIndex;
                                                    this.targetScrollY = 14;
                                                    this.scrollY = 14;
                                                    this.nextScreenIndex = 19;
                                                    this.targetMenuX = -176;
                                                    this.loadFailed = false;
                                                    this.pageType = 'a';
                                                }
                                                break;
                                            }
                                            case 'b': {
                                                if (lines.length >= 2) {
                                                    // On text pages the header line holds the body text
                                                    // instead of a title.
                                                    GameWorld.pageText = lines[0].substring(1);
                                                    final String[] items = new String[lines.length - 1];
                                                    for (int line = 1; line < lines.length; ++line) {
                                                        items[line - 1] = lines[line];
                                                    }
                                                    this.nextItems = items;
                                                    // On a text page a link index of 0 becomes -1, so no
                                                    // row is highlighted until paint finds the rows on
                                                    // screen.
                                                    if (this.linkIndex == 0) {
                                                        this.linkIndex = -1;
                                                    }
                                                    this.nextSelectedIndex = this.linkIndex;
                                                    this.targetScrollY = 14;
                                                    this.scrollY = 14;
                                                    this.nextScreenIndex = 19;
                                                    this.targetMenuX = -176;
                                                    this.loadFailed = false;
                                                    this.pageType = 'b';
                                                }
                                                break;
                                            }
                                            case 'c': {
                                                // Binary data is handed straight to the game screen;
                                                // this menu does not change screen.
                                                GameWorld.gameScreen.startFromData(data);
                                                this.loadFailed = false;
                                                this.pageType = 'b';
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    // Failed load: the current page stays, the error icon is
                                    // shown, and the page is given a way out.
                                    this.currentPage = "emergency_exit";
                                    this.loadFailed = true;
                                    // Appends a blank row and an exit link at most once, since the
                                    // check looks for online_exit in the last row, which the
                                    // appended link contains. For example, 3 rows become 5, with
                                    // row 3 blank and row 4 the link.
                                    if (this.currentItems.length > 0 && this.currentItems[this.currentItems.length - 1].indexOf("online_exit") == -1) {
                                        final String[] items = new String[this.currentItems.length + 2];
                                        for (int item = 0; item < this.currentItems.length; ++item) {
                                            items[item] = this.currentItems[item];
                                        }
                                        // The link uses the row format text|type|query|index with
                                        // the query online_exit, which the screen-19 key handler
                                        // turns into goBack.
                                        items[items.length - 1] = new StringBuffer().append("^t").append(GameWorld.labelOnlineExit).append("|a|online_exit|0").toString();
                                        items[items.length - 2] = "";
                                        // The current and the staged rows change together and no
                                        // slide happens, so the new rows appear at the next
                                        // repaint.
                                        this.currentItems = items;
                                        this.nextItems = items;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            // Reached after every case, including screens with no load, so the
                            // busy icon never outlasts the countdown.
                            this.loading = false;
                            this.repaint();
                        }
                    }
                    // Cursor easing uses the same halving rule as the menu slide, and only runs
                    // while the menu is at rest.
                    final int cursorTarget = this.targetCursorY;
                    if (Math.abs(this.cursorY - cursorTarget) > 0) {
                        if (Math.abs(this.cursorY - cursorTarget) >= 2) {
                            this.cursorY += (cursorTarget - this.cursorY) / 2;
                        }
                        else {
                            this.cursorY = this.targetCursorY;
                        }
                        changed = true;
                    }
                }
                // Scroll easing halves the gap while it exceeds 2 px, so it can stop up to 2 px
                // short: from 14 toward 20 it goes to 17, then 18, and stays there. Moving content
                // further up is refused once contentBottom lies above the screen bottom; a
                // contentBottom of 0 sets no limit.
                if (Math.abs(this.scrollY - this.targetScrollY) > 2 && (this.contentBottom == 0 || this.contentBottom >= this.getHeight() || this.targetScrollY - this.scrollY >= 0)) {
                    this.scrollY += (this.targetScrollY - this.scrollY) / 2;
                    changed = true;
                }
                if (changed) {
                    this.repaint();
                }
                // Auto-repeat is off on the country list, whose paint adjusts the scroll itself.
                if (this.screenStateIndex != 16) {
                    if (this.upKeyHeld) {
                        // Repeat starts once holdTicks reaches 8, about 280 ms after the press. On
                        // lists (contentBottom 0) the selection moves on every odd tick, about
                        // every 70 ms. On text screens the scroll target moves 10 px per frame,
                        // and going up it is clamped at topMargin.
                        if (this.holdTicks > 7) {
                            if (this.contentBottom == 0) {
                                if (this.holdTicks % 2 == 1) {
                                    this.moveSelection(GameWorld.keyUpAlt);
                                    this.repaint();
                                }
                            }
                            else {
                                this.targetScrollY += 10;
                                if (this.targetScrollY > this.topMargin) {
                                    this.targetScrollY = this.topMargin;
                                }
                            }
                        }
                    }
                    else if (this.downKeyHeld && this.holdTicks > 7) {
                        if (this.contentBottom == 0) {
                            if (this.holdTicks % 2 == 1) {
                                this.moveSelection(GameWorld.keyDownAlt);
                                this.repaint();
                            }
                        }
                        else {
                            // A downward repeat step is undone when the content already ends above
                            // the screen bottom.
                            this.targetScrollY -= 10;
                            if (this.contentBottom < this.getHeight()) {
                                this.targetScrollY += 10;
                            }
                        }
                    }
                }
                // Sleeps out the rest of a 35 ms frame. wait with a timeout must be called while
                // holding this object's monitor, hence the synchronized block. A frame that
                // already took 35 ms or more only yields.
                final long elapsed;
                if ((elapsed = GameWorld.now() - frameStart) < 35L) {
                    synchronized (this) {
                        try {
                            this.wait(35L - elapsed);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                else {
                    Thread.yield();
                }
            }
            // Crawl mode for the about screen, at one frame per 100 ms.
            while (this.loopMode == 2 && this.loopThread != null && this.loopThread.isAlive()) {
                final long frameStart = GameWorld.now();
                // Repaints every frame while crawling, and once after a key press when the crawl
                // is stopped.
                if (this.needsRepaint || !this.scrollStopped) {
                    this.repaint();
                    this.needsRepaint = false;
                }
                // The text rises 2 px per frame, 20 px per second. Once its bottom passes above
                // topMargin, it restarts from the screen's bottom edge.
                if (this.screenStateIndex == 6 && !this.scrollStopped) {
                    this.scrollY -= 2;
                    if (this.contentBottom < this.topMargin) {
                        this.scrollY = this.getHeight();
                    }
                }
                // Keeps the target equal to the position, so switching to menu mode does not ease
                // the text back toward an old target.
                this.targetScrollY = this.scrollY;
                final long elapsed;
                // Sleeps out the rest of a 100 ms frame, in the same way as menu mode.
                if ((elapsed = GameWorld.now() - frameStart) < 100L) {
                    synchronized (this) {
                        try {
                            this.wait(100L - elapsed);
                        }
                        catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                }
                else {
                    Thread.yield();
                }
            }
        }
    }
    
    /**
     * Sets the loop mode and starts loopThread the first time only; an already running thread
     * notices the new mode at its next loop check. Menu mode stops the about crawl, and crawl mode
     * restarts it.
     */
    private void startLoop(final boolean menuLoop) {
        if (menuLoop) {
            this.loopMode = 1;
            this.scrollStopped = true;
        }
        else {
            this.loopMode = 2;
            this.scrollStopped = false;
        }
        if (this.loopThread != null) {
            return;
        }
        (this.loopThread = new Thread(this)).start();
    }
    
    /**
     * super(false) keeps key events delivered to keyPressed and keyReleased, rather than only
     * readable by polling. The constructor loads shared resources if needed, shows this canvas and
     * records the screen size and small font in GameWorld.
     */
    public GameScreen() {
        super(false);
        this.setFullScreenMode(true);
        if (GameWorld.resources == null) {
            GameWorld.loadResources();
        }
        if (GameWorld.display != null) {
            GameWorld.display.setCurrent(this);
        }
        GameWorld.screenHeight = this.getHeight();
        GameWorld.screenWidth = this.getWidth();
        GameWorld.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    
    /**
     * Enters the menu. paused opens the pause menu, forSave opens the save-slot screen in save
     * mode, and neither opens the main menu with intro music. Any game screen is paused and its
     * music stopped first, and menu mode of the run loop starts at the end.
     */
    public final void open(final boolean paused, final boolean forSave, final boolean saveAllowed) {
        this.savingFromGame = forSave;
        this.saveAllowed = saveAllowed;
        // State 3 makes paint and keyPressed use the menu branches of this class.
        GameWorld.state = 3;
        if (GameWorld.gameScreen != null) {
            // Before the menu shows, the game screen is paused, the shop's cached data is dropped
            // and music is stopped.
            GameWorld.gameScreen.paused = true;
            GameWorld.shop.cachedData = null;
            GameWorld.stopMusic();
        }
        // Restores every label array, including the rows blanked by earlier paints and key
        // handling.
        this.mainMenuItems[0] = GameWorld.labelPlay;
        this.mainMenuItems[1] = GameWorld.labelPin;
        this.mainMenuItems[2] = GameWorld.labelRegister;
        this.mainMenuItems[3] = GameWorld.labelOptions;
        this.mainMenuItems[4] = GameWorld.labelAbout;
        this.mainMenuItems[5] = GameWorld.labelHelp;
        this.mainMenuItems[6] = GameWorld.labelExit;
        this.profileMenuItems[0] = GameWorld.labelNewGame;
        this.profileMenuItems[1] = GameWorld.labelOnline;
        this.profileMenuItems[2] = GameWorld.labelLoadGame;
        this.profileMenuItems[3] = GameWorld.labelHighScores;
        this.profileMenuItems[4] = GameWorld.labelTraining;
        this.profileMenuItems[5] = GameWorld.labelBack;
        this.optionsMenuItems[0] = GameWorld.labelSound;
        this.optionsMenuItems[1] = GameWorld.labelVibration;
        this.optionsMenuItems[2] = GameWorld.labelEffects;
        this.optionsMenuItems[3] = GameWorld.labelHintsOn;
        this.optionsMenuItems[4] = GameWorld.labelControls;
        this.optionsMenuItems[5] = GameWorld.labelResetSettings;
        this.optionsMenuItems[6] = GameWorld.labelBack;
        this.saveSlotItems[0] = GameWorld.labelEmptySlot;
        this.saveSlotItems[1] = GameWorld.labelEmptySlot;
        this.saveSlotItems[2] = GameWorld.labelEmptySlot;
        this.saveSlotItems[3] = GameWorld.labelEmptySlot;
        this.saveSlotItems[4] = GameWorld.labelEmptySlot;
        this.saveSlotItems[5] = GameWorld.labelEmptySlot;
        this.saveSlotItems[6] = GameWorld.labelBack;
        this.resetConfirmItems[0] = GameWorld.labelYes;
        this.resetConfirmItems[1] = GameWorld.labelNo;
        this.pauseMenuItems[0] = GameWorld.labelResume;
        this.pauseMenuItems[1] = GameWorld.labelSaveGame;
        this.pauseMenuItems[2] = GameWorld.labelOptions;
        this.pauseMenuItems[3] = GameWorld.labelHelp;
        this.pauseMenuItems[4] = GameWorld.labelExitToMenu;
        this.countryMenuItems[0] = GameWorld.labelSendSms;
        this.countryMenuItems[1] = GameWorld.labelEnterCode;
        this.countryMenuItems[2] = GameWorld.labelChangeCountry;
        this.countryMenuItems[3] = GameWorld.labelBack;
        this.registrationMenuItems[0] = GameWorld.labelRequestKey;
        this.registrationMenuItems[1] = GameWorld.labelChangeCountry;
        this.registrationMenuItems[2] = GameWorld.labelBack;
        this.exitConfirmItems[0] = GameWorld.labelConfirmExit;
        this.exitConfirmItems[1] = GameWorld.labelCancelExit;
        this.saveInfoItems[0] = GameWorld.labelBack;
        this.newGameItems[0] = GameWorld.labelStart;
        this.siteItems[0] = GameWorld.labelVisitSite;
        this.siteItems[1] = GameWorld.labelBack;
        this.pinItems[0] = GameWorld.labelEnterPin;
        this.pinItems[1] = GameWorld.labelBack;
        this.helpItems[0] = GameWorld.labelBack;
        this.countryInfoItems[0] = GameWorld.labelBack;
        this.controlItems[0] = GameWorld.labelKeyLeft;
        this.controlItems[1] = GameWorld.labelKeyRight;
        this.controlItems[2] = GameWorld.labelKeyUp;
        this.controlItems[3] = GameWorld.labelKeyDown;
        this.controlItems[4] = GameWorld.labelKeyFire;
        this.controlItems[5] = GameWorld.labelKeyBack;
        this.controlItems[6] = GameWorld.labelKeyAction;
        this.controlItems[7] = GameWorld.labelKey7;
        this.controlItems[8] = GameWorld.labelKey8;
        this.controlItems[9] = GameWorld.labelKey9;
        this.controlItems[10] = GameWorld.labelKey10;
        this.controlItems[11] = GameWorld.labelKey11;
        this.controlItems[12] = GameWorld.labelKey12;
        this.controlItems[13] = GameWorld.labelKey13;
        this.controlItems[14] = GameWorld.labelKey14;
        this.controlItems[15] = GameWorld.labelKey15;
        this.controlItems[16] = GameWorld.labelSaveControls;
        this.controlItems[17] = GameWorld.labelNo;
        // The hints row shows On or Off according to the current flag, replacing the value set
        // just above.
        if (GameWorld.hintsEnabled) {
            this.optionsMenuItems[3] = GameWorld.labelHintsOn;
        }
        else {
            this.optionsMenuItems[3] = GameWorld.labelHintsOff;
        }
        // Line metrics are computed only once. For "cn", both values are the small font's height.
        // Otherwise they depend on screen height: above 210 px 16 and 14, from 160 to 210 px 14
        // and 12, below 160 px 12 and 12. A height of 208 gives 14 and 12.
        if (GameWorld.lineHeight == 0) {
            if (GameWorld.language == "cn") {
                GameWorld.lineHeight = GameWorld.smallFont.getHeight();
                GameWorld.scrollStep = GameWorld.smallFont.getHeight();
            }
            else if (this.getHeight() > 210) {
                GameWorld.lineHeight = 16;
                GameWorld.scrollStep = 14;
            }
            else if (this.getHeight() >= 160) {
                GameWorld.lineHeight = 14;
                GameWorld.scrollStep = 12;
            }
            else {
                GameWorld.lineHeight = 12;
                GameWorld.scrollStep = 12;
            }
        }
        if (paused) {
            this.currentItems = this.pauseMenuItems;
            this.screenStateIndex = 8;
            this.selectedIndex = 0;
        }
        else if (forSave) {
            // returnScreen takes the screen shown before open, so that without savingFromGame,
            // goBack from the slot screen knows whether to go to the profile or the pause menu.
            this.loadSaveSlots();
            this.returnScreen = this.screenStateIndex;
            this.screenStateIndex = 4;
            this.selectedIndex = 0;
            this.currentItems = this.saveSlotItems;
            this.saveMode = true;
        }
        else {
            // The main menu entry starts the intro music through a DelayedTask.
            new DelayedTask(2, 0L, "intro.mid");
            this.currentItems = this.mainMenuItems;
            this.screenStateIndex = 0;
            this.selectedIndex = 0;
        }
        // contentBottom 0 treats the first screen as a plain list. menuX and its target both start
        // at the centre, so nothing slides in.
        this.contentBottom = 0;
        this.topMargin = (this.getHeight() > 210) ? 70 : 7;
        this.targetMenuX = this.getWidth() / 2 - 63;
        this.menuX = this.getWidth() / 2 - 63;
        System.gc();
        this.startLoop(true);
        this.repaint();
    }
    
    /**
     * Dispatches on GameWorld.state to the intro, game, shop or overlay painters, and draws the
     * menu here in state 3. Besides drawing, the menu branch sets targetCursorY, contentBottom and
     * sometimes targetScrollY or selectedIndex, so cursor, scroll and selection logic depend on
     * paint having run for the current screen.
     */
    public final void paint(final Graphics graphics) {
        outer:
        switch (GameWorld.state) {
            case 1: {
                GameWorld.introScreen.paint(graphics);
                break;
            }
            case 2: {
                GameWorld.gameScreen.paint(graphics);
                return;
            }
            case 3: {
                int top;
                switch (this.screenStateIndex) {
                    case 6:
                    case 7:
                    case 9:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 19:
                    case 23: {
                        // drawFrame returns the y where list rows begin. Text, page and
                        // registration screens pass a different value for one flag than the plain
                        // lists.
                        top = GameWorld.drawFrame(graphics, 6 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), true, false, false);
                        break;
                    }
                    default: {
                        top = GameWorld.drawFrame(graphics, 6 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), true, true, false);
                        break;
                    }
                }
                // On screens 4, 15 and 19 the cursor is offset by the resting menu position. It
                // therefore sits at x 0 when the menu is centred, yet still moves with a slide.
                if (this.screenStateIndex != 4 && this.screenStateIndex != 15 && this.screenStateIndex != 19) {
                    GameWorld.drawCursor(graphics, this.menuX, this.cursorY - 3, false);
                }
                else {
                    GameWorld.drawCursor(graphics, this.menuX - (this.getWidth() / 2 - 63), this.cursorY - 3, true);
                }
                switch (this.screenStateIndex) {
                    case 0: {
                        if (GameWorld.registered) {
                            this.currentItems[2] = "";
                        }
                        this.currentItems[1] = "";
                        int row = 0;
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            if (this.currentItems[item] != "") {
                                GameWorld.drawText(this.currentItems[item], graphics, 0, this.menuX + 63, top + row * GameWorld.lineHeight, (item == this.selectedIndex) ? 0 : 1, false, true);
                                if (item == this.selectedIndex) {
                                    this.targetCursorY = top + row * GameWorld.lineHeight;
                                    // First paint only: the cursor is placed 1 px from its target,
                                    // so run snaps it into place within one frame.
                                    if (this.cursorY == -100) {
                                        this.cursorY = this.targetCursorY - 1;
                                    }
                                }
                                ++row;
                            }
                        }
                        // contentBottom 0 marks the main menu as a non-scrolling list.
                        this.contentBottom = 0;
                        break outer;
                    }
                    case 1: {
                        // Profile menu: row 1 is blanked, and the shared list drawing at the end
                        // of this branch is used.
                        this.currentItems[1] = "";
                        break;
                    }
                    case 2: {
                        // High scores: the cursor is parked below the screen. Rows start at a left
                        // x derived from the top score's digit count, about 6 px per character.
                        // With a top score of 12345, (5 + 3) * 6 / 2 = 24, so rows begin 21 px
                        // left of centre, one line apart and 10 px below the heading line.
                        this.targetCursorY = GameWorld.screenHeight + 5;
                        GameWorld.drawText(GameWorld.titleHighScores, graphics, 0, this.menuX + 63, top, 0, false, true);
                        for (int place = 0; place < 5; ++place) {
                            GameWorld.drawText(new StringBuffer().append(String.valueOf(place + 1)).append(". ").append(String.valueOf(this.highScores[place])).toString(), graphics, 500, this.menuX + 63 - (String.valueOf(this.highScores[0]).length() + 3) * 6 / 2 + 3, top + (place + 1) * GameWorld.lineHeight + 10, 1, false, false);
                        }
                        break outer;
                    }
                    case 3: {
                        // Options rows 0 to 2 get a value after a colon. Sound shows volume / 10,
                        // or Off when muted, so a volume of 70 shows 7. Vibration and effects show
                        // On or Off from menuOptionStates 2 and 3.
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            String s = this.currentItems[item];
                            switch (item) {
                                case 0: {
                                    if (!this.menuOptionStates[1]) {
                                        s = new StringBuffer().append(s).append(": ").append(GameWorld.labelOff).toString();
                                        break;
                                    }
                                    s = new StringBuffer().append(s).append(": ").append(String.valueOf(GameWorld.volume / 10)).toString();
                                    break;
                                }
                                case 1: {
                                    s = new StringBuffer().append(s).append(": ").append(this.menuOptionStates[2] ? GameWorld.labelOn : GameWorld.labelOff).toString();
                                    break;
                                }
                                case 2: {
                                    s = new StringBuffer().append(s).append(": ").append(this.menuOptionStates[3] ? GameWorld.labelOn : GameWorld.labelOff).toString();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            GameWorld.drawText(s, graphics, 0, this.menuX + 63, top + item * GameWorld.lineHeight, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = top + item * GameWorld.lineHeight;
                            }
                        }
                        this.contentBottom = 0;
                        break outer;
                    }
                    // The slot and pause screens use the shared list drawing at the end of this
                    // branch.
                    case 4:
                    case 8: {
                        break;
                    }
                    case 5: {
                        // Confirmation text wraps to at most 200 px. drawText returns its bottom
                        // y, and the answers start 20 px below it, one line apart: with a bottom
                        // of 100 and 14 px lines, Yes is at 120 and No at 134.
                        final int textBottom = GameWorld.drawText(GameWorld.textResetConfirm, graphics, (this.getWidth() > 200) ? 200 : this.getWidth(), this.menuX + 63, top, 1, true, true);
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.menuX + 63, textBottom + item * GameWorld.lineHeight + 20, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 20;
                            }
                        }
                        break outer;
                    }
                    case 6: {
                        // About: the cursor is hidden, and the text is drawn at scrollY and moves
                        // or stays according to scrollStopped. The frame is drawn over it
                        // afterwards, so text passing the edges is covered. Its bottom feeds the
                        // crawl loop's wrap test.
                        this.targetCursorY = GameWorld.screenHeight + 5;
                        final int textBottom = GameWorld.drawTextBlock(GameWorld.aboutText, graphics, this.getWidth(), this.getHeight(), 0, this.scrollY, this.getWidth() / 2, this.topMargin, true, true, this.scrollStopped);
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        this.contentBottom = textBottom;
                        break outer;
                    }
                    case 7: {
                        // Help: the text, then its Back row 14 px below. contentBottom adds 30 px,
                        // so scrolling can bring the row clear of the bottom edge.
                        final int textBottom = GameWorld.drawTextBlock(GameWorld.textHelp, graphics, this.getWidth(), this.getHeight(), 30, this.scrollY, 7, this.topMargin, true, false, true);
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        this.contentBottom = textBottom + 30;
                        // -1 keeps the cursor below the screen until a row becomes selected.
                        if (this.selectedIndex == -1) {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.getWidth() / 2, textBottom + item * GameWorld.lineHeight + 14, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 14;
                            }
                        }
                        break outer;
                    }
                    case 9: {
                        // SMS screen, whose layout screen 23 repeats. Rows start 14 px under the
                        // text, with 8 px extra after row 1: a text bottom of 200 and 14 px lines
                        // give rows at 214, 228, 250 and 264. While selectedIndex is -1 the cursor
                        // is hidden; it becomes 0 once the second row is above the bottom edge
                        // minus 5 px.
                        final int textBottom = GameWorld.drawTextBlock(GameWorld.textCountry, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.topMargin, true, false, true);
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        this.contentBottom = textBottom + 90;
                        this.firstItemY = textBottom + GameWorld.lineHeight + 14;
                        if (this.selectedIndex == -1 && this.firstItemY < this.getHeight() - 5) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex == -1) {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        int itemY = textBottom + 14;
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.getWidth() / 2, itemY, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = itemY;
                            }
                            itemY += GameWorld.lineHeight;
                            if (item == 1) {
                                itemY += 8;
                            }
                        }
                        break outer;
                    }
                    case 10: {
                        final int textBottom = GameWorld.drawText(GameWorld.textExitConfirm, graphics, (this.getWidth() > 200) ? 200 : this.getWidth(), this.menuX + 63, top, 1, true, true);
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.menuX + 63, textBottom + item * GameWorld.lineHeight + 20, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 20;
                            }
                        }
                        break outer;
                    }
                    case 11: {
                        // New-game intro text with its Start row, using the same
                        // reveal-then-select rule as the other text screens.
                        final int textBottom = GameWorld.drawTextBlock(ImageData.introText, graphics, this.getWidth(), this.getHeight(), 35, this.scrollY, 7, this.topMargin, true, false, true);
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        this.contentBottom = textBottom + 35;
                        this.firstItemY = textBottom + GameWorld.lineHeight + 14;
                        if (this.selectedIndex == -1 && this.firstItemY < this.getHeight() - 5) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex == -1) {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.getWidth() / 2, textBottom + item * GameWorld.lineHeight + 14, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 14;
                            }
                        }
                        break outer;
                    }
                    case 12: {
                        // Save-information text, wrapped to 200 px or to the width minus 7,
                        // whichever is narrower.
                        final int textBottom = GameWorld.drawText(GameWorld.textSaveInfo, graphics, (this.getWidth() > 200) ? 200 : (this.getWidth() - 7), this.menuX + 63, top, 1, true, true);
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.menuX + 63, textBottom + item * GameWorld.lineHeight + 20, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 20;
                            }
                        }
                        break outer;
                    }
                    case 13: {
                        // Site screen, laid out like help, with a visit row and a back row.
                        final int textBottom = GameWorld.drawTextBlock(GameWorld.textSite, graphics, this.getWidth(), this.getHeight(), 55, this.scrollY, 7, this.topMargin, true, false, true);
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        this.contentBottom = textBottom + 55;
                        this.firstItemY = textBottom + GameWorld.lineHeight + 14;
                        if (this.selectedIndex == -1 && this.firstItemY < this.getHeight() - 5) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex == -1) {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.getWidth() / 2, textBottom + item * GameWorld.lineHeight + 14, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 14;
                            }
                        }
                        break outer;
                    }
                    case 14: {
                        // PIN screen, laid out like the site screen, with an enter-PIN row and a
                        // back row.
                        final int textBottom = GameWorld.drawTextBlock(GameWorld.textPin, graphics, this.getWidth(), this.getHeight(), 50, this.scrollY, 7, this.topMargin, true, false, true);
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        this.contentBottom = textBottom + 50;
                        this.firstItemY = textBottom + GameWorld.lineHeight + 14;
                        if (this.selectedIndex == -1 && this.firstItemY < this.getHeight() - 5) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex == -1) {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.getWidth() / 2, textBottom + item * GameWorld.lineHeight + 14, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 14;
                            }
                        }
                        break outer;
                    }
                    case 15: {
                        // Controls screen: a header at scrollY + 14, then one row per line. The
                        // first 16 rows get two key columns, at x = width - 35 for the primary key
                        // and width - 11 for the secondary key; a width of 176 gives 141 and 165.
                        final int headerY = this.scrollY + 0 * GameWorld.lineHeight + 14;
                        GameWorld.drawText(GameWorld.headerControls, graphics, this.getWidth(), 5, headerY, 2, false, false);
                        int itemY = headerY + GameWorld.lineHeight;
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, this.getWidth(), 5, itemY, (item == this.selectedIndex) ? 0 : 1, false, false);
                            if (item < this.currentItems.length - 2) {
                                // -10000 marks an unassigned key, -20000 a key that is being reassigned
                                int keyCode = -10000;
                                // Picks this row's primary binding.
                                switch (item) {
                                    case 0: {
                                        keyCode = GameWorld.primaryLeft;
                                        break;
                                    }
                                    case 1: {
                                        keyCode = GameWorld.primaryRight;
                                        break;
                                    }
                                    case 2: {
                                        keyCode = GameWorld.primaryUp;
                                        break;
                                    }
                                    case 3: {
                                        keyCode = GameWorld.primaryDown;
                                        break;
                                    }
                                    case 4: {
                                        keyCode = GameWorld.primaryFire;
                                        break;
                                    }
                                    case 5: {
                                        keyCode = GameWorld.primaryBack;
                                        break;
                                    }
                                    case 6: {
                                        keyCode = GameWorld.primaryAction;
                                        break;
                                    }
                                    case 7: {
                                        keyCode = GameWorld.primaryKey7;
                                        break;
                                    }
                                    case 8: {
                                        keyCode = GameWorld.primaryKey8;
                                        break;
                                    }
                                    case 9: {
                                        keyCode = GameWorld.primaryKey9;
                                        break;
                                    }
                                    case 10: {
                                        keyCode = GameWorld.primaryKey10;
                                        break;
                                    }
                                    case 11: {
                                        keyCode = GameWorld.primaryKey11;
                                        break;
                                    }
                                    case 12: {
                                        keyCode = GameWorld.primaryKey12;
                                        break;
                                    }
                                    case 13: {
                                        keyCode = GameWorld.primaryKey13;
                                        break;
                                    }
                                    case 14: {
                                        keyCode = GameWorld.primaryKey14;
                                        break;
                                    }
                                    case 15: {
                                        keyCode = GameWorld.primaryKey15;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                // A key code is shown as its absolute value, except -10000, which
                                // shows "-", and the standard codes for '#', '*' and the digits 0
                                // to 9, which show as '#' followed by that character. For example,
                                // -5 shows 5 and 53 shows #5.
                                String primaryLabel = String.valueOf(Math.abs(keyCode));
                                switch (keyCode) {
                                    case -10000: {
                                        primaryLabel = "-";
                                        break;
                                    }
                                    case 35: {
                                        primaryLabel = "##";
                                        break;
                                    }
                                    case 42: {
                                        primaryLabel = "#*";
                                        break;
                                    }
                                    case 48: {
                                        primaryLabel = "#0";
                                        break;
                                    }
                                    case 49: {
                                        primaryLabel = "#1";
                                        break;
                                    }
                                    case 50: {
                                        primaryLabel = "#2";
                                        break;
                                    }
                                    case 51: {
                                        primaryLabel = "#3";
                                        break;
                                    }
                                    case 52: {
                                        primaryLabel = "#4";
                                        break;
                                    }
                                    case 53: {
                                        primaryLabel = "#5";
                                        break;
                                    }
                                    case 54: {
                                        primaryLabel = "#6";
                                        break;
                                    }
                                    case 55: {
                                        primaryLabel = "#7";
                                        break;
                                    }
                                    case 56: {
                                        primaryLabel = "#8";
                                        break;
                                    }
                                    case 57: {
                                        primaryLabel = "#9";
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                // A binding waiting for a new key gets no label. A label is
                                // highlighted only when it is in the selected row and in the
                                // active column.
                                if (keyCode != -20000) {
                                    GameWorld.drawText(primaryLabel, graphics, this.getWidth(), this.getWidth() - 42 - 5 + 12, itemY, (this.keyColumn == 0 && item == this.selectedIndex) ? 0 : 1, false, true);
                                }
                                // Same lookup and labelling for the secondary binding.
                                switch (item) {
                                    case 0: {
                                        keyCode = GameWorld.secondaryLeft;
                                        break;
                                    }
                                    case 1: {
                                        keyCode = GameWorld.secondaryRight;
                                        break;
                                    }
                                    case 2: {
                                        keyCode = GameWorld.secondaryUp;
                                        break;
                                    }
                                    case 3: {
                                        keyCode = GameWorld.secondaryDown;
                                        break;
                                    }
                                    case 4: {
                                        keyCode = GameWorld.secondaryFire;
                                        break;
                                    }
                                    case 5: {
                                        keyCode = GameWorld.secondaryBack;
                                        break;
                                    }
                                    case 6: {
                                        keyCode = GameWorld.secondaryAction;
                                        break;
                                    }
                                    case 7: {
                                        keyCode = GameWorld.secondaryKey7;
                                        break;
                                    }
                                    case 8: {
                                        keyCode = GameWorld.secondaryKey8;
                                        break;
                                    }
                                    case 9: {
                                        keyCode = GameWorld.secondaryKey9;
                                        break;
                                    }
                                    case 10: {
                                        keyCode = GameWorld.secondaryKey10;
                                        break;
                                    }
                                    case 11: {
                                        keyCode = GameWorld.secondaryKey11;
                                        break;
                                    }
                                    case 12: {
                                        keyCode = GameWorld.secondaryKey12;
                                        break;
                                    }
                                    case 13: {
                                        keyCode = GameWorld.secondaryKey13;
                                        break;
                                    }
                                    case 14: {
                                        keyCode = GameWorld.secondaryKey14;
                                        break;
                                    }
                                    case 15: {
                                        keyCode = GameWorld.secondaryKey15;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                String secondaryLabel = String.valueOf(Math.abs(keyCode));
                                switch (keyCode) {
                                    case -10000: {
                                        secondaryLabel = "-";
                                        break;
                                    }
                                    case 35: {
                                        secondaryLabel = "##";
                                        break;
                                    }
                                    case 42: {
                                        secondaryLabel = "#*";
                                        break;
                                    }
                                    case 48: {
                                        secondaryLabel = "#0";
                                        break;
                                    }
                                    case 49: {
                                        secondaryLabel = "#1";
                                        break;
                                    }
                                    case 50: {
                                        secondaryLabel = "#2";
                                        break;
                                    }
                                    case 51: {
                                        secondaryLabel = "#3";
                                        break;
                                    }
                                    case 52: {
                                        secondaryLabel = "#4";
                                        break;
                                    }
                                    case 53: {
                                        secondaryLabel = "#5";
                                        break;
                                    }
                                    case 54: {
                                        secondaryLabel = "#6";
                                        break;
                                    }
                                    case 55: {
                                        secondaryLabel = "#7";
                                        break;
                                    }
                                    case 56: {
                                        secondaryLabel = "#8";
                                        break;
                                    }
                                    case 57: {
                                        secondaryLabel = "#9";
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                if (keyCode != -20000) {
                                    GameWorld.drawText(secondaryLabel, graphics, this.getWidth(), this.getWidth() - 18 - 5 + 12, itemY, (this.keyColumn == 1 && item == this.selectedIndex) ? 0 : 1, false, true);
                                }
                            }
                            // Keeps the selected row on screen. Above y 30 the scroll target moves
                            // down one line, capped at 0; below height - 40 it moves up one line.
                            // paint runs on every animated frame, so the adjustment repeats until
                            // the row is inside that band.
                            if (item == this.selectedIndex) {
                                this.targetCursorY = itemY;
                                if (itemY < 30) {
                                    this.targetScrollY += GameWorld.lineHeight;
                                    if (this.targetScrollY > 0) {
                                        this.targetScrollY = 0;
                                    }
                                }
                                if (itemY > this.getHeight() - 40) {
                                    this.targetScrollY -= GameWorld.lineHeight;
                                }
                            }
                            itemY += GameWorld.lineHeight;
                            // Headers follow rows 6 and 12, each with a blank line before it, and
                            // an extra gap follows row 15 before the save and cancel rows.
                            if (item == 6) {
                                itemY += GameWorld.lineHeight;
                                GameWorld.drawText(GameWorld.headerControlsMiddle, graphics, this.getWidth(), 5, itemY, 2, false, false);
                                itemY += GameWorld.lineHeight;
                            }
                            else if (item == 12) {
                                itemY += GameWorld.lineHeight;
                                GameWorld.drawText(GameWorld.headerControlsLast, graphics, this.getWidth(), 5, itemY, 2, false, false);
                                itemY += GameWorld.lineHeight;
                            }
                            else if (item == 15) {
                                itemY += GameWorld.lineHeight;
                            }
                        }
                        this.contentBottom = 0;
                        return;
                    }
                    case 16: {
                        // Country list: the text, then one row per entry. A row is only drawn when
                        // its y is below topMargin. contentBottom counts every row plus 30 px.
                        final int textBottom = GameWorld.drawTextBlock(GameWorld.textChooseCountry, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.topMargin, true, false, true);
                        this.contentBottom = textBottom + 30 + GameWorld.lineHeight * this.currentItems.length;
                        this.firstItemY = textBottom + GameWorld.lineHeight + 14;
                        if (this.selectedIndex == -1 && this.firstItemY < this.getHeight() - 5) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex == -1) {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            if (textBottom + item * GameWorld.lineHeight + 14 > this.topMargin) {
                                GameWorld.drawText(this.currentItems[item], graphics, 0, this.getWidth() / 2, textBottom + item * GameWorld.lineHeight + 14, (item == this.selectedIndex) ? 0 : 1, false, true);
                            }
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 14;
                            }
                        }
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        // The cursor target is recomputed from the selection after drawing, and
                        // then the list scrolls itself. When the cursor is within 20 px of the
                        // bottom and the selection is above 1, the target moves up by 2 *
                        // scrollStep. When the cursor is above topMargin + 20, it moves down by 3
                        // * scrollStep, clamped at topMargin. With scrollStep 12 these are 24 and
                        // 36 px.
                        if (this.selectedIndex <= this.currentItems.length) {
                            this.targetCursorY = textBottom + GameWorld.lineHeight * this.selectedIndex + 14;
                        }
                        else {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        if (this.targetCursorY > this.getHeight() - 20 && this.selectedIndex > 1) {
                            this.targetScrollY -= GameWorld.scrollStep << 1;
                            break outer;
                        }
                        if (this.targetCursorY < this.topMargin + 20) {
                            this.targetScrollY += GameWorld.scrollStep * 3;
                            if (this.targetScrollY > this.topMargin) {
                                this.targetScrollY = this.topMargin;
                                break outer;
                            }
                        }
                        return;
                    }
                    case 17: {
                        final int textBottom = GameWorld.drawTextBlock(GameWorld.textCountryInfo, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.topMargin, true, false, true);
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        this.contentBottom = textBottom + 30;
                        this.firstItemY = textBottom + GameWorld.lineHeight + 14;
                        if (this.selectedIndex == -1 && this.firstItemY < this.getHeight() - 5) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex == -1) {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.getWidth() / 2, textBottom + item * GameWorld.lineHeight + 14, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = textBottom + item * GameWorld.lineHeight + 14;
                            }
                        }
                        break outer;
                    }
                    case 18: {
                        // Connecting screen: [C] in the message is replaced by highlightValue, and
                        // the cursor is hidden.
                        this.contentBottom = GameWorld.drawText(GameWorld.replaceTag("[C]", GameWorld.textConnecting, GameWorld.highlightValue), graphics, this.getWidth(), this.menuX + 63, top + 15, 1, true, true) + 30;
                        this.targetCursorY = GameWorld.screenHeight + 5;
                        break outer;
                    }
                    case 19: {
                        // List page: the title at scrollY + 14, rows starting two lines below it,
                        // lineHeight + 3 apart. extraLines, when positive, adds that many lines
                        // after the title and after every row. The last five rows get [C] replaced
                        // by highlightValue.
                        if (this.pageType == 'a') {
                            int titleY = this.scrollY + 0 * GameWorld.lineHeight + 14;
                            GameWorld.drawText(GameWorld.pageTitle, graphics, this.getWidth(), 5, titleY, 2, false, false);
                            if (GameWorld.extraLines > 0) {
                                titleY += GameWorld.lineHeight * GameWorld.extraLines;
                            }
                            int itemY = titleY + (GameWorld.lineHeight << 1);
                            for (int item = 0; item < this.currentItems.length; ++item) {
                                if (item < this.currentItems.length - 5) {
                                    GameWorld.drawText(this.currentItems[item], graphics, this.getWidth(), 5, itemY, (item == this.selectedIndex) ? 0 : 1, false, false);
                                }
                                else {
                                    GameWorld.drawText(GameWorld.replaceTag("[C]", this.currentItems[item], GameWorld.highlightValue), graphics, this.getWidth(), 5, itemY, (item == this.selectedIndex) ? 0 : 1, false, false);
                                }
                                // Same keep-in-view rule as the controls screen.
                                if (item == this.selectedIndex) {
                                    this.targetCursorY = itemY;
                                    if (itemY < 30) {
                                        this.targetScrollY += GameWorld.lineHeight;
                                        if (this.targetScrollY > 0) {
                                            this.targetScrollY = 0;
                                        }
                                    }
                                    if (itemY > this.getHeight() - 40) {
                                        this.targetScrollY -= GameWorld.lineHeight;
                                    }
                                }
                                if (GameWorld.extraLines > 0) {
                                    itemY += GameWorld.lineHeight * GameWorld.extraLines;
                                }
                                itemY += GameWorld.lineHeight + 3;
                            }
                            this.contentBottom = 0;
                            // After the loop, itemY is the page's bottom in screen coordinates, so
                            // pageBottom - scrollY is the content height.
                            final int pageBottom = itemY;
                            // Scrollbar: a 3 px track at the right edge and a thumb one eighth of
                            // the height minus 9. With height 208 the thumb is 24 px and travels
                            // 175 px. Scrolled 100 px into content 500 px tall, it sits at 100 *
                            // 175 / 292 = 59, drawn at y 68.
                            final int barHeight = (this.getHeight() - 9) / 8;
                            int barY;
                            if (pageBottom - this.scrollY > this.getHeight()) {
                                barY = -this.scrollY * (this.getHeight() - 9 - barHeight) / (pageBottom - this.scrollY - this.getHeight());
                            }
                            else {
                                barY = this.getHeight() - 9 - barHeight;
                            }
                            // The bar is drawn only when the page is taller than the screen or has
                            // been scrolled upward.
                            if (pageBottom > this.getHeight() || this.scrollY < 0) {
                                graphics.setColor(50, 0, 0);
                                graphics.fillRect(this.getWidth() - 3, 0, 3, this.getHeight());
                                graphics.setColor(255, 255, 255);
                                graphics.fillRect(this.getWidth() - 3, barY + 9, 2, barHeight);
                            }
                        }
                        else if (this.pageType == 'b') {
                            // Text page: the body text with no top margin, then rows starting 25
                            // px under it, lineHeight + 3 apart, with the same reveal-then-select
                            // rule.
                            final int textBottom = GameWorld.drawTextBlock(GameWorld.pageText, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, 0, true, false, true);
                            this.contentBottom = textBottom + 40 + GameWorld.lineHeight * this.currentItems.length;
                            this.firstItemY = textBottom + GameWorld.lineHeight + 25;
                            if (this.selectedIndex == -1 && this.firstItemY < this.getHeight() - 5) {
                                this.selectedIndex = 0;
                            }
                            if (this.selectedIndex == -1) {
                                this.targetCursorY = GameWorld.screenHeight + 5;
                            }
                            for (int item = 0; item < this.currentItems.length; ++item) {
                                GameWorld.drawText(this.currentItems[item], graphics, this.getWidth(), 5, textBottom + item * (GameWorld.lineHeight + 3) + 25, (item == this.selectedIndex) ? 0 : 1, false, false);
                                if (item == this.selectedIndex) {
                                    this.targetCursorY = textBottom + item * (GameWorld.lineHeight + 3) + 25;
                                }
                            }
                        }
                        // While loading, icon frame 12 is drawn 20 px in from the bottom-right
                        // corner; after a failure, frame 21 is drawn there instead.
                        if (this.loading) {
                            GameWorld.iconSprite.setFrame(12);
                            GameWorld.iconSprite.setPosition(this.getWidth() - 20, this.getHeight() - 20);
                            GameWorld.iconSprite.paint(graphics);
                            break outer;
                        }
                        if (this.loadFailed) {
                            GameWorld.iconSprite.setFrame(21);
                            GameWorld.iconSprite.setPosition(this.getWidth() - 20, this.getHeight() - 20);
                            GameWorld.iconSprite.paint(graphics);
                            break outer;
                        }
                        return;
                    }
                    case 23: {
                        // The registration screen uses the SMS screen's layout with its own rows.
                        final int textBottom = GameWorld.drawTextBlock(GameWorld.textCountry, graphics, this.getWidth(), this.getHeight(), 60, this.scrollY, 7, this.topMargin, true, false, true);
                        GameWorld.drawFrame(graphics, 7 * GameWorld.lineHeight + 3, this.getWidth(), this.getHeight(), false, false, true);
                        this.contentBottom = textBottom + 90;
                        this.firstItemY = textBottom + GameWorld.lineHeight + 14;
                        if (this.selectedIndex == -1 && this.firstItemY < this.getHeight() - 5) {
                            this.selectedIndex = 0;
                        }
                        if (this.selectedIndex == -1) {
                            this.targetCursorY = GameWorld.screenHeight + 5;
                        }
                        int itemY = textBottom + 14;
                        for (int item = 0; item < this.currentItems.length; ++item) {
                            GameWorld.drawText(this.currentItems[item], graphics, 0, this.getWidth() / 2, itemY, (item == this.selectedIndex) ? 0 : 1, false, true);
                            if (item == this.selectedIndex) {
                                this.targetCursorY = itemY;
                            }
                            itemY += GameWorld.lineHeight;
                            if (item == 1) {
                                itemY += 8;
                            }
                        }
                        break outer;
                    }
                    default: {
                        return;
                    }
                }
                // Shared list drawing for the screens that leave the switch with a plain break (1,
                // 4 and 8): blank rows are skipped and the rest are packed onto consecutive lines.
                int row = 0;
                for (int item = 0; item < this.currentItems.length; ++item) {
                    if (this.currentItems[item] != "") {
                        GameWorld.drawText(this.currentItems[item], graphics, 0, this.menuX + 63, top + row * GameWorld.lineHeight, (item == this.selectedIndex) ? 0 : 1, false, true);
                        if (item == this.selectedIndex) {
                            this.targetCursorY = top + row * GameWorld.lineHeight;
                        }
                        ++row;
                    }
                }
                this.contentBottom = 0;
                break;
            }
            case 4: {
                GameWorld.shop.draw(graphics);
                return;
            }
            case 5: {
                GameWorld.overlay.paint(graphics);
                return;
            }
            case 6: {
                ((FallbackCanvas) null).paint(graphics);
                return;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Moves the selection for up/down keys, recognised by game action or by any bound up/down key.
     * It wraps at both ends and skips rows that are empty or start with a space or '_'. Left/right
     * only set keyColumn. At least one selectable row is required, or the skip loop does not end.
     * Example: up from row 0 of 7 gives row 6, or row 5 if row 6 is blank.
     */
    private void moveSelection(final int n) {
        final int gameAction;
        if ((gameAction = this.getGameAction(n)) == Canvas.UP || n == GameWorld.keyUpAlt || n == GameWorld.primaryUp || n == GameWorld.secondaryUp) {
            if (this.selectedIndex != 0) {
                --this.selectedIndex;
            }
            else {
                this.selectedIndex = this.currentItems.length - 1;
            }
            // The skip loop keeps walking upward and wraps to the last row.
            while (this.currentItems[this.selectedIndex] == "" || this.currentItems[this.selectedIndex].length() == 0 || (this.currentItems[this.selectedIndex].length() > 0 && (this.currentItems[this.selectedIndex].charAt(0) == ' ' || this.currentItems[this.selectedIndex].charAt(0) == '_'))) {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.currentItems.length - 1;
                }
            }
            return;
        }
        // Downward: step once, wrap to row 0 past the end, and keep stepping until a selectable
        // row is found.
        if (gameAction == Canvas.DOWN || n == GameWorld.keyDownAlt || n == GameWorld.primaryDown || n == GameWorld.secondaryDown) {
            boolean inRange;
            if (this.selectedIndex != this.currentItems.length - 1) {
                ++this.selectedIndex;
                inRange = true;
            }
            else {
                inRange = false;
            }
            while (true) {
                if (inRange) {
                    if (this.currentItems[this.selectedIndex] != "" && this.currentItems[this.selectedIndex].length() != 0 && (this.currentItems[this.selectedIndex].length() <= 0 || (this.currentItems[this.selectedIndex].charAt(0) != ' ' && this.currentItems[this.selectedIndex].charAt(0) != '_'))) {
                        return;
                    }
                    ++this.selectedIndex;
                    inRange = this.selectedIndex <= this.currentItems.length - 1;
                }
                else {
                    this.selectedIndex = 0;
                    inRange = true;
                }
            }
        }
        // Left and right only choose the binding column, which paint and keyPressed use on the
        // controls screen.
        if (gameAction == Canvas.LEFT || n == GameWorld.keyLeftAlt || n == GameWorld.primaryLeft || n == GameWorld.secondaryLeft) {
            this.keyColumn = 0;
            return;
        }
        if (gameAction == Canvas.RIGHT || n == GameWorld.keyRightAlt || n == GameWorld.primaryRight || n == GameWorld.secondaryRight) {
            this.keyColumn = 1;
        }
    }
    
    /**
     * Up/down handling for text screens. When the content is taller than the screen, down scrolls
     * the target up by 2 * scrollStep (28 px with scrollStep 14). When it fits, down steps the
     * selection, skipping unselectable rows and stopping at the last row. The country list steps
     * its selection until the cursor nears the bottom, and only then scrolls.
     */
    private void scrollSelection(final int n) {
        final int gameAction;
        if ((gameAction = this.getGameAction(n)) != Canvas.UP && n != GameWorld.keyUpAlt && n != GameWorld.primaryUp && n != GameWorld.secondaryUp) {
            if (gameAction == Canvas.DOWN || n == GameWorld.keyDownAlt || n == GameWorld.primaryDown || n == GameWorld.secondaryDown) {
                if (this.contentBottom > this.getHeight()) {
                    if (this.screenStateIndex != 16 || this.targetCursorY >= this.getHeight() - 20 || this.selectedIndex >= this.currentItems.length - 1) {
                        this.targetScrollY -= GameWorld.scrollStep << 1;
                        return;
                    }
                    ++this.selectedIndex;
                    if (this.selectedIndex != -1) {
                        // After stepping, rows that are empty or start with ' ' or '_' are passed
                        // over, but never beyond the last row.
                        while (this.selectedIndex < this.currentItems.length - 1 && (this.currentItems[this.selectedIndex] == "" || this.currentItems[this.selectedIndex].length() == 0 || (this.currentItems[this.selectedIndex].length() > 0 && (this.currentItems[this.selectedIndex].charAt(0) == ' ' || this.currentItems[this.selectedIndex].charAt(0) == '_')))) {
                            ++this.selectedIndex;
                        }
                    }
                }
                else if (this.selectedIndex < this.currentItems.length - 1) {
                    ++this.selectedIndex;
                    if (this.selectedIndex != -1) {
                        while (this.selectedIndex < this.currentItems.length - 1 && (this.currentItems[this.selectedIndex] == "" || this.currentItems[this.selectedIndex].length() == 0 || (this.currentItems[this.selectedIndex].length() > 0 && (this.currentItems[this.selectedIndex].charAt(0) == ' ' || this.currentItems[this.selectedIndex].charAt(0) == '_')))) {
                            ++this.selectedIndex;
                        }
                    }
                }
            }
        }
        else if ((this.contentBottom < this.getHeight() && this.selectedIndex > 0) || (this.screenStateIndex == 16 && this.selectedIndex > 0)) {
            --this.selectedIndex;
            if (this.selectedIndex != -1) {
                while (this.selectedIndex > 0 && (this.currentItems[this.selectedIndex] == "" || this.currentItems[this.selectedIndex].length() == 0 || (this.currentItems[this.selectedIndex].length() > 0 && (this.currentItems[this.selectedIndex].charAt(0) == ' ' || this.currentItems[this.selectedIndex].charAt(0) == '_')))) {
                    --this.selectedIndex;
                }
            }
        }
        else {
            this.targetScrollY += GameWorld.scrollStep << 1;
            if (this.targetScrollY > this.topMargin) {
                this.targetScrollY = this.topMargin;
                return;
            }
        }
    }
    
    /**
     * Stages the country list (screen 16): one row per country, then an info row and a back row.
     * It clears countryIndex and resets the remembered scroll; the caller starts the slide. With
     * countryIndex cleared, row 0 is selected unless ImageData.refresh sets the index again.
     */
    public final void showCountryList() {
        GameWorld.countryIndex = -1;
        this.savedScrollY = this.topMargin;
        ImageData.refresh();
        this.nextItems = null;
        // Two rows more than there are countries: info at index countryCount, back right after it.
        this.nextItems = new String[GameWorld.countryCount + 2];
        for (int country = 0; country < GameWorld.countryCount; ++country) {
            this.nextItems[country] = (String) GameWorld.countries.elementAt(country);
        }
        this.nextItems[GameWorld.countryCount] = GameWorld.labelCountryInfo;
        this.nextItems[GameWorld.countryCount + 1] = GameWorld.labelBack;
        this.nextScreenIndex = 16;
        if (GameWorld.countryIndex > -1) {
            this.nextSelectedIndex = GameWorld.countryIndex;
            return;
        }
        this.nextSelectedIndex = 0;
    }
    
    /**
     * Flips sound on or off. When turning it on, it starts the music that fits the state through a
     * DelayedTask: the current level's music during play, the intro music otherwise. Turning it
     * off stops the music.
     */
    private void toggleSound() {
        this.menuOptionStates[1] = !this.menuOptionStates[1];
        GameWorld.soundEnabled = this.menuOptionStates[1];
        if (this.menuOptionStates[1]) {
            if (GameWorld.state == 2) {
                final String music = GameWorld.musicForLevel(GameWorld.gameScreen.levelNumber);
                new DelayedTask(2, 0L, music);
                return;
            }
            new DelayedTask(2, 0L, "intro.mid");
            return;
        }
        GameWorld.stopMusic();
    }
    
    /**
     * Fills the slot labels from the saves store. The store is created if missing and padded with
     * empty records until it has six, so a new store gets record ids 1 to 6. Each non-empty record
     * starts with the level (stored one lower than shown), money, score and two more ints. Level
     * 4, money 300 and score 1200 are shown as level 5, score 1200, money 300.
     */
    private void loadSaveSlots() {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore("saves", true);
            while (store.getNumRecords() < 6) {
                store.addRecord(null, 0, 0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            final int numRecords = store.getNumRecords();
            // Reads ids 1 through getNumRecords, relying on the ids running consecutively from 1
            // as the padding creates them.
            for (int slot = 1; slot <= numRecords; ++slot) {
                if (store.getRecordSize(slot) > 0) {
                    final ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(slot));
                    final DataInputStream dataInputStream = new DataInputStream(byteStream);
                    final int level = dataInputStream.readInt() + 1;
                    final int money = dataInputStream.readInt();
                    final int score = dataInputStream.readInt();
                    dataInputStream.readInt();
                    dataInputStream.readInt();
                    if (slot != 6) {
                        // Screens 144 px wide or narrower get abbreviated words; record 6 only
                        // shows the autosave label with the level.
                        if (this.getWidth() <= 144) {
                            this.saveSlotItems[slot - 1] = new StringBuffer().append(GameWorld.abbrLevel).append(".").append(level).append(", ").append(GameWorld.abbrScore).append(".").append(score).append(", ").append(GameWorld.abbrMoney).append(".").append(money).toString();
                        }
                        else {
                            this.saveSlotItems[slot - 1] = new StringBuffer().append(GameWorld.wordLevel).append(" ").append(level).append(", ").append(GameWorld.wordScore).append(" ").append(score).append(", ").append(GameWorld.wordMoney).append(" ").append(money).toString();
                        }
                    }
                    else {
                        this.saveSlotItems[slot - 1] = new StringBuffer().append(GameWorld.labelAutoSave).append(": ").append(GameWorld.abbrLevel).append(". ").append(level).toString();
                    }
                    dataInputStream.close();
                    byteStream.close();
                }
            }
            store.closeRecordStore();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    /**
     * Keys on the SMS screen (9). Arrows go through scrollSelection first, and then a select key
     * acts on the row now selected: send the SMS through a DelayedTask with the SMS number, open
     * the code-entry overlay, switch to the country list remembering the scroll, or go back.
     */
    private void handleCountryMenuKey(final int n) {
        this.scrollSelection(n);
        if (this.getGameAction(n) == Canvas.FIRE || n == GameWorld.keySelectAlt || n == GameWorld.primaryFire || n == GameWorld.secondaryFire || n == GameWorld.primaryAction || n == GameWorld.secondaryAction) {
            switch (this.selectedIndex) {
                case 0: {
                    new DelayedTask(7, 0L, GameWorld.smsNumber);
                    return;
                }
                case 1: {
                    GameWorld.overlay = new PinEntryCanvas(this, true);
                    return;
                }
                case 2: {
                    // run restores savedScrollY when the list is later left for any screen but the
                    // info screen.
                    this.savedScrollY = this.scrollY;
                    GameWorld.selectCountry(GameWorld.countryIndex);
                    ImageData.refresh();
                    this.nextItems = null;
                    this.nextItems = new String[GameWorld.countryCount + 2];
                    for (int country = 0; country < GameWorld.countryCount; ++country) {
                        this.nextItems[country] = (String) GameWorld.countries.elementAt(country);
                    }
                    this.nextItems[GameWorld.countryCount] = GameWorld.labelCountryInfo;
                    this.nextItems[GameWorld.countryCount + 1] = GameWorld.labelBack;
                    this.nextScreenIndex = 16;
                    if (GameWorld.countryIndex > -1) {
                        this.nextSelectedIndex = GameWorld.countryIndex;
                    }
                    else {
                        this.nextSelectedIndex = 0;
                    }
                    this.targetMenuX = -176;
                    return;
                }
                case 3: {
                    this.goBack();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Keys on the registration screen (23). Row 0 starts a request carrying the client code, with
     * spaces as '-', and shows a waiting label; run picks up the reply. A registered player gets
     * no request. Row 1 opens the country list, and row 2 goes back only while no request object
     * is held.
     */
    private void handleOnlineSelect(final int n) {
        if (requestPending) {
            return;
        }
        this.scrollSelection(n);
        // Game action 8 is Canvas.FIRE.
        if (this.getGameAction(n) == 8 || n == GameWorld.keySelectAlt || n == GameWorld.primaryFire || n == GameWorld.secondaryFire || n == GameWorld.primaryAction || n == GameWorld.secondaryAction) {
            switch (this.selectedIndex) {
                case 0: {
                    if (!GameWorld.registered) {
                        final String code = new StringBuffer().append("").append(GameWorld.clientCode).toString().replace(' ', '-');
                        currentButton = new NetRequest(new StringBuffer().append("http://").append(GameWorld.smsNumber).append("?text=").append(GameWorld.smsPrefix).append(code).toString());
                        requestPending = true;
                        this.currentItems[0] = GameWorld.labelWaiting;
                        this.repaint();
                        return;
                    }
                    break;
                }
                case 1: {
                    this.savedScrollY = this.scrollY;
                    GameWorld.selectCountry(GameWorld.countryIndex);
                    ImageData.refresh();
                    this.nextItems = null;
                    this.nextItems = new String[GameWorld.countryCount + 2];
                    for (int country = 0; country < GameWorld.countryCount; ++country) {
                        this.nextItems[country] = (String) GameWorld.countries.elementAt(country);
                    }
                    this.nextItems[GameWorld.countryCount] = GameWorld.labelCountryInfo;
                    this.nextItems[GameWorld.countryCount + 1] = GameWorld.labelBack;
                    this.nextScreenIndex = 16;
                    if (GameWorld.countryIndex > -1) {
                        this.nextSelectedIndex = GameWorld.countryIndex;
                    }
                    else {
                        this.nextSelectedIndex = 0;
                    }
                    this.targetMenuX = -176;
                    return;
                }
                case 2: {
                    if (currentButton == null) {
                        this.goBack();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    /**
     * Stages the parent of the current screen and slides the menu out to the right. It returns -1
     * only when the save-slot screen hands control to the shop, and 0 otherwise. Screens without a
     * case here change nothing and do not slide. The row selected on return is the entry that led
     * here, for example Options on the main menu.
     */
    public final int goBack() {
        boolean slideOut = true;
        switch (this.screenStateIndex) {
            case 1: {
                this.nextScreenIndex = 0;
                this.nextSelectedIndex = 0;
                this.nextItems = this.mainMenuItems;
                break;
            }
            // When the high-score screen was opened, next* was staged with the profile rows and
            // selection, so only the id needs setting here.
            case 2: {
                this.nextScreenIndex = 1;
                break;
            }
            case 3: {
                this.nextScreenIndex = this.returnScreen;
                if (this.returnScreen == 0) {
                    this.nextSelectedIndex = 3;
                    this.nextItems = this.mainMenuItems;
                    break;
                }
                this.nextSelectedIndex = 2;
                this.nextItems = this.pauseMenuItems;
                break;
            }
            case 4: {
                // When saving from the game, leaving the slots reopens the shop for the current
                // level, and the caller learns of it through -1.
                if (this.savingFromGame) {
                    GameWorld.shop.open(GameWorld.gameScreen.levelNumber, false, false, true);
                    return -1;
                }
                this.nextScreenIndex = this.returnScreen;
                if (this.returnScreen == 1) {
                    this.nextItems = this.profileMenuItems;
                    this.nextSelectedIndex = 2;
                    break;
                }
                this.nextItems = this.pauseMenuItems;
                this.nextSelectedIndex = 2;
                break;
            }
            case 5: {
                this.nextSelectedIndex = 5;
                this.nextScreenIndex = 3;
                this.nextItems = this.optionsMenuItems;
                break;
            }
            case 6: {
                // Leaving the about screen switches back to menu mode and restarts the intro
                // music.
                this.loopMode = 1;
                this.scrollStopped = true;
                this.nextScreenIndex = 0;
                this.nextSelectedIndex = 4;
                this.nextItems = this.mainMenuItems;
                new DelayedTask(2, 0L, "intro.mid");
                break;
            }
            case 7: {
                this.nextScreenIndex = this.returnScreen;
                if (this.returnScreen == 0) {
                    this.nextSelectedIndex = 5;
                    this.nextItems = this.mainMenuItems;
                    break;
                }
                this.nextSelectedIndex = 3;
                this.nextItems = this.pauseMenuItems;
                break;
            }
            case 8: {
                // Leaving the pause menu resumes the game. Clearing loopThread ends run, and state
                // 2 sends paint and keys to the game screen.
                this.loopThread = null;
                GameWorld.state = 2;
                GameWorld.gameScreen.initLevel();
                GameWorld.gameScreen.startLoop();
                break;
            }
            case 9:
            case 23: {
                // Main menu selection on return: Register while still unregistered, Play
                // otherwise.
                if (!GameWorld.registered) {
                    this.nextSelectedIndex = 2;
                }
                else {
                    this.nextSelectedIndex = 0;
                }
                this.nextScreenIndex = 0;
                this.nextItems = this.mainMenuItems;
                break;
            }
            case 10: {
                this.nextSelectedIndex = 4;
                this.nextScreenIndex = 8;
                this.nextItems = this.pauseMenuItems;
                break;
            }
            case 11: {
                this.nextSelectedIndex = 0;
                this.nextScreenIndex = 1;
                this.nextItems = this.profileMenuItems;
                break;
            }
            case 12: {
                this.nextScreenIndex = 8;
                this.nextSelectedIndex = 1;
                this.nextItems = this.pauseMenuItems;
                break;
            }
            case 13: {
                this.nextScreenIndex = 1;
                this.nextSelectedIndex = 2;
                this.nextItems = this.profileMenuItems;
                break;
            }
            case 14: {
                this.nextScreenIndex = 0;
                this.nextSelectedIndex = 1;
                this.nextItems = this.mainMenuItems;
                break;
            }
            case 15: {
                this.nextScreenIndex = 3;
                this.nextSelectedIndex = 4;
                this.nextItems = this.optionsMenuItems;
                // Back from the controls screen keeps the edited bindings by saving them.
                GameWorld.saveControls();
                break;
            }
            case 16: {
                // With no country chosen, Back returns to the main menu. Otherwise it goes to the
                // registration or the SMS screen depending on keyRequestMode, keeping whatever
                // selection is already staged.
                if (GameWorld.countryIndex == -1) {
                    this.nextScreenIndex = 0;
                    this.nextSelectedIndex = 2;
                    this.nextItems = this.mainMenuItems;
                    this.savedScrollY = this.topMargin;
                    break;
                }
                if (GameWorld.keyRequestMode) {
                    this.nextScreenIndex = 23;
                    this.nextItems = this.registrationMenuItems;
                    break;
                }
                this.nextScreenIndex = 9;
                this.nextItems = this.countryMenuItems;
                break;
            }
            case 17: {
                this.nextScreenIndex = 16;
                // Returns to the list with the info row selected. The list is rebuilt because
                // next* still holds the info screen's rows.
                this.nextSelectedIndex = GameWorld.countryCount;
                this.nextItems = null;
                this.nextItems = new String[GameWorld.countryCount + 2];
                for (int country = 0; country < GameWorld.countryCount; ++country) {
                    this.nextItems[country] = (String) GameWorld.countries.elementAt(country);
                }
                this.nextItems[GameWorld.countryCount] = GameWorld.labelCountryInfo;
                this.nextItems[GameWorld.countryCount + 1] = GameWorld.labelBack;
                break;
            }
            case 19: {
                // Only the first page and the offline page lead back to the profile menu. On
                // deeper pages next* is unchanged, so the menu slides out and back in with the
                // values already staged.
                if (!this.currentPage.equals("main") && !this.currentPage.equals("emergency_exit")) {
                    break;
                }
                this.nextScreenIndex = 1;
                this.nextSelectedIndex = 1;
                this.nextItems = this.profileMenuItems;
                break;
            }
            default: {
                slideOut = false;
                break;
            }
        }
        if (slideOut) {
            // width + 50 lies past the right limit, so run's rightward wrap triggers.
            this.targetMenuX = this.getWidth() + 50;
        }
        return 0;
    }
    
    /**
     * Fills GameWorld.textCountry from a template by tag replacement: [N] becomes the provider and
     * [P] the price. In SMS mode, [X] becomes the number, [M] the message template with its own
     * [X] set to the client code, and [Y] the full text to send. [Y] is an optional command, the
     * prefix, the client code and an optional suffix. A one-character prefix joins directly
     * ("A123"), a longer prefix is followed by a space, and a non-empty suffix is preceded by one.
     */
    protected static void updateCountryText() {
        if (GameWorld.keyRequestMode) {
            GameWorld.textCountry = GameWorld.replaceTag("[N]", GameWorld.templateKeyRequest, GameWorld.providerName);
            GameWorld.textCountry = GameWorld.replaceTag("[P]", GameWorld.textCountry, GameWorld.price);
            return;
        }
        GameWorld.textCountry = GameWorld.replaceTag("[N]", GameWorld.templateSms, GameWorld.providerName);
        GameWorld.textCountry = GameWorld.replaceTag("[P]", GameWorld.textCountry, GameWorld.price);
        GameWorld.textCountry = GameWorld.replaceTag("[X]", GameWorld.textCountry, GameWorld.smsNumber);
        final String message = GameWorld.replaceTag("[X]", GameWorld.messageTemplate, GameWorld.clientCode);
        GameWorld.textCountry = GameWorld.replaceTag("[M]", GameWorld.textCountry, message);
        String s;
        if (GameWorld.smsPrefix != null) {
            s = new StringBuffer().append(GameWorld.smsPrefix).append((GameWorld.smsPrefix.length() == 1) ? "" : " ").toString();
        }
        else {
            s = "";
        }
        String suffix = "";
        if (GameWorld.smsSuffix != null) {
            suffix = new StringBuffer().append((GameWorld.smsSuffix.length() > 0) ? " " : "").append(GameWorld.smsSuffix).toString();
        }
        // With useSmsCommand, the command and a space go in front of the prefix.
        if (GameWorld.useSmsCommand) {
            s = new StringBuffer().append(GameWorld.smsCommand).append(" ").append(s).toString();
        }
        GameWorld.textCountry = GameWorld.replaceTag("[Y]", GameWorld.textCountry, new StringBuffer().append(s).append(GameWorld.clientCode).append(suffix).toString());
    }
    
    /**
     * Key entry point for every state. Blocked input is ignored, states 1, 2, 4 and 5 go to their
     * own handlers, and the remaining states act on the menu. In the menu a pending rebinding
     * takes the key first, back keys go to goBack, and any other key sets up auto-repeat, acts on
     * the current screen and triggers a repaint.
     */
    protected final void keyPressed(final int n) {
        if (GameWorld.isInputBlocked()) {
            return;
        }
        switch (GameWorld.state) {
            case 1: {
                GameWorld.introScreen.handleKey(n);
                return;
            }
            case 2: {
                GameWorld.gameScreen.keyPressed(n);
                return;
            }
            case 4: {
                GameWorld.shop.onKeyDown(n);
                return;
            }
            case 5: {
                GameWorld.overlay.keyPressed(n);
                return;
            }
            case 6: {
                ((FallbackCanvas) null).keyPressed(n);
                return;
            }
            default: {
                if (this.awaitingKey) {
                    // Clearing the flag first means only this one key is captured.
                    this.awaitingKey = false;
                    // a key already bound inside the same group becomes unassigned (-10000)
                    if (this.selectedIndex >= 0 && this.selectedIndex <= 6) {
                        if (GameWorld.primaryLeft == n) {
                            GameWorld.primaryLeft = -10000;
                        }
                        if (GameWorld.primaryRight == n) {
                            GameWorld.primaryRight = -10000;
                        }
                        if (GameWorld.primaryUp == n) {
                            GameWorld.primaryUp = -10000;
                        }
                        if (GameWorld.primaryDown == n) {
                            GameWorld.primaryDown = -10000;
                        }
                        if (GameWorld.primaryFire == n) {
                            GameWorld.primaryFire = -10000;
                        }
                        if (GameWorld.primaryBack == n) {
                            GameWorld.primaryBack = -10000;
                        }
                        if (GameWorld.primaryAction == n) {
                            GameWorld.primaryAction = -10000;
                        }
                        if (GameWorld.secondaryLeft == n) {
                            GameWorld.secondaryLeft = -10000;
                        }
                        if (GameWorld.secondaryRight == n) {
                            GameWorld.secondaryRight = -10000;
                        }
                        if (GameWorld.secondaryUp == n) {
                            GameWorld.secondaryUp = -10000;
                        }
                        if (GameWorld.secondaryDown == n) {
                            GameWorld.secondaryDown = -10000;
                        }
                        if (GameWorld.secondaryFire == n) {
                            GameWorld.secondaryFire = -10000;
                        }
                        if (GameWorld.secondaryBack == n) {
                            GameWorld.secondaryBack = -10000;
                        }
                        if (GameWorld.secondaryAction == n) {
                            GameWorld.secondaryAction = -10000;
                        }
                    }
                    else if (this.selectedIndex >= 7 && this.selectedIndex <= 12) {
                        if (GameWorld.primaryKey7 == n) {
                            GameWorld.primaryKey7 = -10000;
                        }
                        if (GameWorld.primaryKey8 == n) {
                            GameWorld.primaryKey8 = -10000;
                        }
                        if (GameWorld.primaryKey9 == n) {
                            GameWorld.primaryKey9 = -10000;
                        }
                        if (GameWorld.primaryKey10 == n) {
                            GameWorld.primaryKey10 = -10000;
                        }
                        if (GameWorld.primaryKey11 == n) {
                            GameWorld.primaryKey11 = -10000;
                        }
                        if (GameWorld.primaryKey12 == n) {
                            GameWorld.primaryKey12 = -10000;
                        }
                        if (GameWorld.secondaryKey7 == n) {
                            GameWorld.secondaryKey7 = -10000;
                        }
                        if (GameWorld.secondaryKey8 == n) {
                            GameWorld.secondaryKey8 = -10000;
                        }
                        if (GameWorld.secondaryKey9 == n) {
                            GameWorld.secondaryKey9 = -10000;
                        }
                        if (GameWorld.secondaryKey10 == n) {
                            GameWorld.secondaryKey10 = -10000;
                        }
                        if (GameWorld.secondaryKey11 == n) {
                            GameWorld.secondaryKey11 = -10000;
                        }
                        if (GameWorld.secondaryKey12 == n) {
                            GameWorld.secondaryKey12 = -10000;
                        }
                    }
                    else if (this.selectedIndex >= 13 && this.selectedIndex <= 14) {
                        if (GameWorld.primaryKey13 == n) {
                            GameWorld.primaryKey13 = -10000;
                        }
                        if (GameWorld.primaryKey14 == n) {
                            GameWorld.primaryKey14 = -10000;
                        }
                        if (GameWorld.primaryKey15 == n) {
                            GameWorld.primaryKey15 = -10000;
                        }
                        if (GameWorld.secondaryKey13 == n) {
                            GameWorld.secondaryKey13 = -10000;
                        }
                        if (GameWorld.secondaryKey14 == n) {
                            GameWorld.secondaryKey14 = -10000;
                        }
                        if (GameWorld.secondaryKey15 == n) {
                            GameWorld.secondaryKey15 = -10000;
                        }
                    }
                    // Assigns the key to the selected row's binding in the active column. This
                    // also overwrites the -20000 marker set when the row was chosen.
                    if (this.keyColumn == 0) {
                        switch (this.selectedIndex) {
                            case 0: {
                                GameWorld.primaryLeft = n;
                                break;
                            }
                            case 1: {
                                GameWorld.primaryRight = n;
                                break;
                            }
                            case 2: {
                                GameWorld.primaryUp = n;
                                break;
                            }
                            case 3: {
                                GameWorld.primaryDown = n;
                                break;
                            }
                            case 4: {
                                GameWorld.primaryFire = n;
                                break;
                            }
                            case 5: {
                                GameWorld.primaryBack = n;
                                break;
                            }
                            case 6: {
                                GameWorld.primaryAction = n;
                                break;
                            }
                            case 7: {
                                GameWorld.primaryKey7 = n;
                                break;
                            }
                            case 8: {
                                GameWorld.primaryKey8 = n;
                                break;
                            }
                            case 9: {
                                GameWorld.primaryKey9 = n;
                                break;
                            }
                            case 10: {
                                GameWorld.primaryKey10 = n;
                                break;
                            }
                            case 11: {
                                GameWorld.primaryKey11 = n;
                                break;
                            }
                            case 12: {
                                GameWorld.primaryKey12 = n;
                                break;
                            }
                            case 13: {
                                GameWorld.primaryKey13 = n;
                                break;
                            }
                            case 14: {
                                GameWorld.primaryKey14 = n;
                                break;
                            }
                            case 15: {
                                GameWorld.primaryKey15 = n;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    else {
                        switch (this.selectedIndex) {
                            case 0: {
                                GameWorld.secondaryLeft = n;
                                break;
                            }
                            case 1: {
                                GameWorld.secondaryRight = n;
                                break;
                            }
                            case 2: {
                                GameWorld.secondaryUp = n;
                                break;
                            }
                            case 3: {
                                GameWorld.secondaryDown = n;
                                break;
                            }
                            case 4: {
                                GameWorld.secondaryFire = n;
                                break;
                            }
                            case 5: {
                                GameWorld.secondaryBack = n;
                                break;
                            }
                            case 6: {
                                GameWorld.secondaryAction = n;
                                break;
                            }
                            case 7: {
                                GameWorld.secondaryKey7 = n;
                                break;
                            }
                            case 8: {
                                GameWorld.secondaryKey8 = n;
                                break;
                            }
                            case 9: {
                                GameWorld.secondaryKey9 = n;
                                break;
                            }
                            case 10: {
                                GameWorld.secondaryKey10 = n;
                                break;
                            }
                            case 11: {
                                GameWorld.secondaryKey11 = n;
                                break;
                            }
                            case 12: {
                                GameWorld.secondaryKey12 = n;
                                break;
                            }
                            case 13: {
                                GameWorld.secondaryKey13 = n;
                                break;
                            }
                            case 14: {
                                GameWorld.secondaryKey14 = n;
                                break;
                            }
                            case 15: {
                                GameWorld.secondaryKey15 = n;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                    this.repaint();
                    return;
                }
                final int gameAction = this.getGameAction(n);
                // Makes the crawl loop repaint once, even when the crawl is stopped.
                this.needsRepaint = true;
                // The bound back keys and code -11 skip the per-screen handling and go to goBack
                // at the end.
                if (n != GameWorld.primaryBack && n != GameWorld.secondaryBack && n != -11) {
                    // holding the 7 and 9 keys together toggles access to the storage info screen
                    if (n == Canvas.KEY_NUM7 || n == Canvas.KEY_NUM9) {
                        // Each press of 7 or 9 counts up, to at most 2, and the flag flips
                        // whenever the count reaches 2; releases count down. Pressing 7 and then 9
                        // flips it, and releasing 9 and pressing it again flips it back.
                        if (this.comboKeyCount < 2) {
                            ++this.comboKeyCount;
                        }
                        if (this.comboKeyCount == 2) {
                            storageInfoUnlocked = !storageInfoUnlocked;
                        }
                    }
                    // Starts auto-repeat for up or down; run repeats the key once it has been held
                    // for a few frames.
                    if (gameAction != Canvas.UP && n != GameWorld.keyUpAlt && n != GameWorld.primaryUp && n != GameWorld.secondaryUp) {
                        if (gameAction == Canvas.DOWN || n == GameWorld.keyDownAlt || n == GameWorld.primaryDown || n == GameWorld.secondaryDown) {
                            this.downKeyHeld = true;
                            this.holdTicks = 0;
                        }
                    }
                    else {
                        this.upKeyHeld = true;
                        this.holdTicks = 0;
                    }
                    switch (this.screenStateIndex) {
                        case 0: {
                            // Main menu: arrows are handled first, and then a select key acts on
                            // the selected row.
                            final int selectAction = this.getGameAction(n);
                            System.gc();
                            this.moveSelection(n);
                            if (selectAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            switch (this.selectedIndex) {
                                case 0: {
                                    this.nextScreenIndex = 1;
                                    this.nextSelectedIndex = 0;
                                    this.nextItems = this.profileMenuItems;
                                    // Hides the profile menu's high-score row, which moveSelection
                                    // will then skip.
                                    this.nextItems[3] = "";
                                    this.targetMenuX = -176;
                                    break;
                                }
                                case 1: {
                                    this.nextScreenIndex = 14;
                                    // -1 leaves the PIN rows unselected until they are visible.
                                    this.nextSelectedIndex = -1;
                                    this.nextItems = this.pinItems;
                                    this.targetMenuX = -176;
                                    this.scrollY = this.topMargin;
                                    this.targetScrollY = this.topMargin;
                                    break;
                                }
                                case 2: {
                                    GameWorld.selectCountry(GameWorld.countryIndex);
                                    this.nextItems = null;
                                    // The country list is skipped, and the SMS or registration
                                    // screen opened directly, only when the chosen country's
                                    // unlock code equals (seed + 255) << 3. With seed 1 that is
                                    // 256 * 8 = 2048. Otherwise the country list opens.
                                    if (GameWorld.countryIndex != -1 && GameWorld.unlockCodes[GameWorld.countryIndex] == GameWorld.countrySeeds[GameWorld.countryIndex] + 255 << 3) {
                                        updateCountryText();
                                        if (GameWorld.keyRequestMode) {
                                            this.nextScreenIndex = 23;
                                            this.nextItems = this.registrationMenuItems;
                                        }
                                        else {
                                            this.nextScreenIndex = 9;
                                            this.nextItems = this.countryMenuItems;
                                        }
                                    }
                                    else {
                                        this.showCountryList();
                                    }
                                    this.targetMenuX = -176;
                                    this.scrollY = this.topMargin;
                                    this.targetScrollY = this.topMargin;
                                    break;
                                }
                                case 3: {
                                    // Option flags are refreshed from GameWorld and from options
                                    // flags 3 and 4, so the screen shows the stored values.
                                    this.menuOptionStates[1] = GameWorld.soundEnabled;
                                    this.menuOptionStates[2] = GameWorld.loadBool("options", 3, this.menuOptionStates[2]);
                                    this.menuOptionStates[3] = GameWorld.loadBool("options", 4, this.menuOptionStates[3]);
                                    GameWorld.effectsEnabled = this.menuOptionStates[3];
                                    this.returnScreen = this.screenStateIndex;
                                    this.nextScreenIndex = 3;
                                    this.nextSelectedIndex = 0;
                                    this.nextItems = this.optionsMenuItems;
                                    this.targetMenuX = -176;
                                    break;
                                }
                                case 4: {
                                    // About switches at once, without a slide, and starts crawl
                                    // mode.
                                    this.showAbout();
                                    break;
                                }
                                case 5: {
                                    this.returnScreen = this.screenStateIndex;
                                    this.nextSelectedIndex = 0;
                                    this.nextItems = this.helpItems;
                                    this.nextScreenIndex = 7;
                                    this.targetMenuX = -176;
                                    this.scrollY = this.topMargin;
                                    this.targetScrollY = this.topMargin;
                                    break;
                                }
                                case 6: {
                                    // Exit stops music and tells the platform that the MIDlet is
                                    // finished.
                                    GameWorld.stopMusic();
                                    GameWorld.midlet.notifyDestroyed();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            this.moveSelection(n);
                            final int selectAction = this.getGameAction(n);
                            if (selectAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            switch (this.selectedIndex) {
                                case 0: {
                                    // New game resets progress and then shows the intro text, with
                                    // Start unselected until it is visible.
                                    GameWorld.resetProgress(0, null);
                                    this.nextScreenIndex = 11;
                                    this.nextSelectedIndex = -1;
                                    this.nextItems = this.newGameItems;
                                    this.targetMenuX = -176;
                                    this.scrollY = this.topMargin;
                                    this.targetScrollY = this.topMargin;
                                    break;
                                }
                                case 1: {
                                    this.nextScreenIndex = 18;
                                    this.nextSelectedIndex = 0;
                                    this.scrollY = this.topMargin;
                                    this.targetScrollY = this.topMargin;
                                    this.targetMenuX = -176;
                                    // Online: screen 18 shows a connecting message, and after 50
                                    // run frames the first page is requested.
                                    this.loadDelay = 50;
                                    break;
                                }
                                case 2: {
                                    // Load Game refreshes the labels and opens the slots for
                                    // loading (saveMode false); returnScreen 1 makes Back return
                                    // to this row.
                                    this.loadSaveSlots();
                                    this.returnScreen = this.screenStateIndex;
                                    this.nextScreenIndex = 4;
                                    this.nextSelectedIndex = 0;
                                    this.nextItems = this.saveSlotItems;
                                    this.saveMode = false;
                                    this.targetMenuX = -176;
                                    break;
                                }
                                case 3: {
                                    // High scores: record i, counting from 1, becomes entry i - 1,
                                    // so the store is expected to hold at most five records. If
                                    // the store cannot be opened, the screen is not shown.
                                    this.highScores = new int[5];
                                    RecordStore store;
                                    int record;
                                    try {
                                        store = RecordStore.openRecordStore("high-scores", true);
                                        record = 1;
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                        break;
                                    }
                                    try {
                                        for (; record <= store.getNumRecords(); ++record) {
                                            if (store.getRecordSize(record) > 0) {
                                                final ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(record));
                                                final DataInputStream dataInputStream = new DataInputStream(byteStream);
                                                this.highScores[record - 1] = dataInputStream.readInt();
                                                dataInputStream.close();
                                            }
                                        }
                                        store.closeRecordStore();
                                    }
                                    catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                    // The profile rows and selection are staged as next*, which
                                    // goBack from screen 2 relies on.
                                    this.nextScreenIndex = 2;
                                    this.nextSelectedIndex = this.selectedIndex;
                                    this.nextItems = this.currentItems;
                                    this.targetMenuX = -176;
                                    break;
                                }
                                case 4: {
                                    // Training starts a level directly with its own set of flags.
                                    GameWorld.gameScreen.startLevel(false, true, false, false, 0);
                                    break;
                                }
                                case 5: {
                                    this.goBack();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            // Any key leaves the high scores at once, without a slide, returning
                            // to the profile screen; currentItems still holds the profile rows
                            // because the high-score screen was staged with them.
                            this.screenStateIndex = 1;
                            break;
                        }
                        case 3: {
                            this.moveSelection(n);
                            final int selectAction = this.getGameAction(n);
                            if (selectAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                // Non-select keys on options: with storageInfoUnlocked, right
                                // opens StorageInfoCanvas. Otherwise, on the sound row, left and
                                // right change the volume in steps of 10 within 0 to 100.
                                if (n != GameWorld.primaryRight && n != GameWorld.secondaryRight || !storageInfoUnlocked) {
                                    if (this.selectedIndex == 0) {
                                        if (n != GameWorld.primaryLeft && n != GameWorld.secondaryLeft) {
                                            if (n == GameWorld.primaryRight || n == GameWorld.secondaryRight) {
                                                GameWorld.volume += 10;
                                                if (GameWorld.volume > 100) {
                                                    GameWorld.volume = 100;
                                                }
                                                // Raising the volume while muted turns sound on.
                                                // Lowering it to 0 turns sound off and skips
                                                // setVolume.
                                                if (GameWorld.volume > 0 && !this.menuOptionStates[1]) {
                                                    this.toggleSound();
                                                }
                                                GameWorld.setVolume(GameWorld.volume);
                                            }
                                        }
                                        else {
                                            GameWorld.volume -= 10;
                                            if (GameWorld.volume < 0) {
                                                GameWorld.volume = 0;
                                            }
                                            if (GameWorld.volume == 0 && this.menuOptionStates[1]) {
                                                this.toggleSound();
                                            }
                                            else {
                                                GameWorld.setVolume(GameWorld.volume);
                                            }
                                        }
                                        // The volume is stored at options int 7 only when it is
                                        // above 20, so lowering it from 30 to 20 is not stored.
                                        if (GameWorld.volume > 20) {
                                            GameWorld.saveInt("options", 7, GameWorld.volume);
                                        }
                                    }
                                    break;
                                }
                                new StorageInfoCanvas(this);
                                break;
                            }
                            switch (this.selectedIndex) {
                                case 0: {
                                    this.toggleSound();
                                    break;
                                }
                                case 1: {
                                    this.menuOptionStates[2] = !this.menuOptionStates[2];
                                    // Vibration and effects persist as options flags 3 and 4, and
                                    // switching vibration on gives a 500 ms buzz.
                                    GameWorld.saveBool("options", 3, this.menuOptionStates[2]);
                                    GameWorld.vibrationEnabled = this.menuOptionStates[2];
                                    if (this.menuOptionStates[2]) {
                                        GameWorld.display.vibrate(500);
                                    }
                                    break;
                                }
                                case 2: {
                                    this.menuOptionStates[3] = !this.menuOptionStates[3];
                                    GameWorld.saveBool("options", 4, this.menuOptionStates[3]);
                                    GameWorld.effectsEnabled = this.menuOptionStates[3];
                                    break;
                                }
                                case 3: {
                                    // Hints persist as options flag 6, and the row's label swaps
                                    // between on and off.
                                    this.menuOptionStates[5] = !this.menuOptionStates[5];
                                    GameWorld.hintsEnabled = this.menuOptionStates[5];
                                    GameWorld.saveBool("options", 6, this.menuOptionStates[5]);
                                    if (this.menuOptionStates[5]) {
                                        this.optionsMenuItems[3] = GameWorld.labelHintsOn;
                                        break;
                                    }
                                    this.optionsMenuItems[3] = GameWorld.labelHintsOff;
                                    break;
                                }
                                case 4: {
                                    this.nextScreenIndex = 15;
                                    this.nextSelectedIndex = 0;
                                    this.nextItems = this.controlItems;
                                    // Controls open scrolled to 14, a value run keeps because
                                    // screen 15 is excluded from the scroll reset.
                                    this.scrollY = 14;
                                    this.targetScrollY = 14;
                                    this.targetMenuX = -176;
                                    break;
                                }
                                case 5: {
                                    this.nextScreenIndex = 5;
                                    // The reset confirmation opens with row 1 (No) selected.
                                    this.nextSelectedIndex = 1;
                                    this.nextItems = this.resetConfirmItems;
                                    this.targetMenuX = -176;
                                    break;
                                }
                                case 6: {
                                    this.goBack();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 4: {
                            // Slot screen: saveMode decides whether a select key saves or loads,
                            // and row 6 is Back.
                            final boolean saving = this.saveMode;
                            this.moveSelection(n);
                            final int selectAction = this.getGameAction(n);
                            boolean exitRequested = false;
                            if (selectAction == Canvas.FIRE || n == GameWorld.keySelectAlt || n == GameWorld.primaryFire || n == GameWorld.secondaryFire || n == GameWorld.primaryAction || n == GameWorld.secondaryAction) {
                                if (this.selectedIndex == 6) {
                                    if (this.goBack() == -1) {
                                        exitRequested = true;
                                    }
                                }
                                else if (!saving) {
                                    // Loading needs a slot whose label no longer contains the
                                    // empty-slot label. After loadGame, the player's stats are
                                    // copied to GameWorld.saved* and the shop opens for the loaded
                                    // level; the method then returns without repainting this
                                    // screen.
                                    if (this.saveSlotItems[this.selectedIndex].indexOf(GameWorld.labelEmptySlot) == -1) {
                                        GameWorld.loadGame(this.selectedIndex + 1);
                                        GameWorld.gameScreen.paused = true;
                                        GameWorld.savedReserve = GameWorld.gameScreen.player.reserve;
                                        GameWorld.savedArmor = GameWorld.gameScreen.player.armor;
                                        GameWorld.savedScore = GameWorld.gameScreen.player.score;
                                        GameWorld.savedAmmo = GameWorld.gameScreen.player.ammo;
                                        GameWorld.savedSpeed = GameWorld.gameScreen.player.speed;
                                        GameWorld.savedMoney = GameWorld.gameScreen.player.coins;
                                        GameWorld.savedWeaponLevel = GameWorld.gameScreen.player.weaponLevel;
                                        GameWorld.savedBonuses = GameWorld.gameScreen.player.bonuses;
                                        GameWorld.savedKills = GameWorld.gameScreen.player.kills;
                                        GameWorld.savedShots = GameWorld.gameScreen.player.shots;
                                        GameWorld.savedHits = GameWorld.gameScreen.player.hits;
                                        GameWorld.savedDeaths = GameWorld.gameScreen.player.deaths;
                                        GameWorld.savedPower = GameWorld.gameScreen.player.power;
                                        GameWorld.savedRockets = GameWorld.gameScreen.player.rockets;
                                        GameWorld.savedMines = GameWorld.gameScreen.player.mines;
                                        GameWorld.shop.open(GameWorld.gameScreen.levelNumber, false, true, false);
                                        exitRequested = true;
                                    }
                                }
                                else if (GameWorld.gameScreen != null) {
                                    // Saving writes record selectedIndex + 1, refreshes the labels
                                    // and leaves through goBack.
                                    GameWorld.saveGame(this.selectedIndex + 1);
                                    this.loadSaveSlots();
                                    if (this.goBack() == -1) {
                                        exitRequested = true;
                                    }
                                }
                            }
                            if (exitRequested) {
                                return;
                            }
                            break;
                        }
                        case 5: {
                            this.moveSelection(n);
                            if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            if (this.selectedIndex == 0) {
                                // Yes deletes both stores and reloads the controls; either answer
                                // then returns to options.
                                GameWorld.deleteStore("controls");
                                GameWorld.deleteStore("options");
                                GameWorld.loadControls();
                            }
                            this.goBack();
                            break;
                        }
                        case 6: {
                            // Once the crawl is stopped, arrows scroll the text and a select key
                            // leaves the screen.
                            if (this.scrollStopped) {
                                this.scrollSelection(n);
                                if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                    break;
                                }
                                this.loopMode = 1;
                                this.goBack();
                                break;
                            }
                            // While the text crawls, a select key stops it and eases it to a
                            // resting place. If scrollY is still positive, the target is
                            // topMargin. If the text's bottom is above the screen bottom, the
                            // target brings the bottom to the edge: scrollY -300, bottom 100 and
                            // height 208 give -192.
                            if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction && n != GameWorld.primaryBack && n != GameWorld.secondaryBack) {
                                break;
                            }
                            this.scrollStopped = true;
                            if (this.scrollY > 0) {
                                this.targetScrollY = this.topMargin;
                                this.startLoop(true);
                            }
                            if (this.contentBottom < this.getHeight()) {
                                this.targetScrollY = this.scrollY + this.getHeight() - this.contentBottom;
                                this.startLoop(true);
                            }
                            break;
                        }
                        case 7: {
                            this.scrollSelection(n);
                            if ((gameAction == Canvas.FIRE || n == GameWorld.keySelectAlt || n == GameWorld.primaryFire || n == GameWorld.secondaryFire || n == GameWorld.primaryAction || n == GameWorld.secondaryAction) && this.selectedIndex == 0) {
                                this.goBack();
                            }
                            break;
                        }
                        case 8: {
                            // Every key on the pause menu stores the current stats first.
                            saveStats();
                            this.moveSelection(n);
                            final int selectAction = this.getGameAction(n);
                            boolean exitRequested = false;
                            if (selectAction == Canvas.FIRE || n == GameWorld.keySelectAlt || n == GameWorld.primaryFire || n == GameWorld.secondaryFire || n == GameWorld.primaryAction || n == GameWorld.secondaryAction) {
                                switch (this.selectedIndex) {
                                    case 0: {
                                        // Resume: clearing loopThread ends the menu loop before
                                        // the game loop starts.
                                        this.loopThread = null;
                                        GameWorld.state = 2;
                                        GameWorld.gameScreen.initLevel();
                                        GameWorld.gameScreen.startLoop();
                                        break;
                                    }
                                    case 1: {
                                        // Save: if allowed, the player's stats are copied and the
                                        // shop opens in save mode; otherwise the save-information
                                        // screen is staged.
                                        if (this.saveAllowed) {
                                            GameWorld.savedReserve = GameWorld.gameScreen.player.reserve;
                                            GameWorld.savedArmor = GameWorld.gameScreen.player.armor;
                                            GameWorld.savedScore = GameWorld.gameScreen.player.score;
                                            GameWorld.savedAmmo = GameWorld.gameScreen.player.ammo;
                                            GameWorld.savedSpeed = GameWorld.gameScreen.player.speed;
                                            GameWorld.savedMoney = GameWorld.gameScreen.player.coins;
                                            GameWorld.savedWeaponLevel = GameWorld.gameScreen.player.weaponLevel;
                                            GameWorld.savedBonuses = GameWorld.gameScreen.player.bonuses;
                                            GameWorld.savedKills = GameWorld.gameScreen.player.kills;
                                            GameWorld.savedShots = GameWorld.gameScreen.player.shots;
                                            GameWorld.savedHits = GameWorld.gameScreen.player.hits;
                                            GameWorld.savedDeaths = GameWorld.gameScreen.player.deaths;
                                            GameWorld.savedPower = GameWorld.gameScreen.player.power;
                                            GameWorld.savedRockets = GameWorld.gameScreen.player.rockets;
                                            GameWorld.savedMines = GameWorld.gameScreen.player.mines;
                                            this.loopThread = null;
                                            GameWorld.shop.open(GameWorld.gameScreen.levelNumber, true, false, false);
                                            exitRequested = true;
                                            break;
                                        }
                                        this.nextScreenIndex = 12;
                                        this.nextSelectedIndex = 0;
                                        this.nextItems = this.saveInfoItems;
                                        this.targetMenuX = -176;
                                        this.scrollY = this.topMargin;
                                        this.targetScrollY = this.topMargin;
                                        break;
                                    }
                                    case 2: {
                                        this.menuOptionStates[1] = GameWorld.soundEnabled;
                                        this.menuOptionStates[2] = GameWorld.loadBool("options", 3, this.menuOptionStates[2]);
                                        this.menuOptionStates[3] = GameWorld.loadBool("options", 4, this.menuOptionStates[3]);
                                        this.returnScreen = this.screenStateIndex;
                                        this.nextScreenIndex = 3;
                                        this.nextSelectedIndex = 0;
                                        this.nextItems = this.optionsMenuItems;
                                        this.targetMenuX = -176;
                                        break;
                                    }
                                    case 3: {
                                        this.returnScreen = this.screenStateIndex;
                                        this.nextSelectedIndex = 0;
                                        this.nextItems = this.helpItems;
                                        this.nextScreenIndex = 7;
                                        this.targetMenuX = -176;
                                        this.scrollY = this.topMargin;
                                        this.targetScrollY = this.topMargin;
                                        break;
                                    }
                                    case 4: {
                                        this.nextItems = this.exitConfirmItems;
                                        this.nextScreenIndex = 10;
                                        this.nextSelectedIndex = 0;
                                        this.targetMenuX = -176;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                            if (exitRequested) {
                                return;
                            }
                            break;
                        }
                        case 9: {
                            this.handleCountryMenuKey(n);
                            break;
                        }
                        case 10: {
                            this.moveSelection(n);
                            if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            // Confirming exit returns to the main menu with the intro music;
                            // cancel goes back to the pause menu.
                            if (this.selectedIndex == 0) {
                                System.gc();
                                new DelayedTask(2, 0L, "intro.mid");
                                this.nextItems = this.mainMenuItems;
                                this.nextScreenIndex = 0;
                                this.nextSelectedIndex = 0;
                                this.targetMenuX = -176;
                                break;
                            }
                            this.goBack();
                            break;
                        }
                        case 11: {
                            this.scrollSelection(n);
                            if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction || this.selectedIndex != 0) {
                                break;
                            }
                            // Start stages id 100 and slides left, and run starts the level once
                            // the menu has left the screen. The method returns without a repaint.
                            this.targetMenuX = -176;
                            this.nextScreenIndex = 100;
                            return;
                        }
                        case 12: {
                            this.moveSelection(n);
                            if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            this.goBack();
                            break;
                        }
                        case 13: {
                            this.scrollSelection(n);
                            if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            switch (this.selectedIndex) {
                                case 0: {
                                    try {
                                        // platformRequest hands the address to the device. Any
                                        // exception is printed, and the screen goes back either
                                        // way.
                                        GameWorld.midlet.platformRequest("http://wap.game-portal.example");
                                    }
                                    catch (Exception ex3) {
                                        ex3.printStackTrace();
                                    }
                                    this.goBack();
                                    break;
                                }
                                case 1: {
                                    this.goBack();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 14: {
                            this.scrollSelection(n);
                            if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            switch (this.selectedIndex) {
                                case 0: {
                                    // Opens the PIN entry overlay, with the opposite flag to the
                                    // one the SMS screen passes.
                                    GameWorld.overlay = new PinEntryCanvas(this, false);
                                    break;
                                }
                                case 1: {
                                    this.goBack();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 15: {
                            this.moveSelection(n);
                            final int selectAction = this.getGameAction(n);
                            if (selectAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            // A select key on a binding row arms the capture: the chosen column's
                            // binding becomes -20000, which hides its label, until the next key
                            // press.
                            if (this.selectedIndex <= 15) {
                                this.awaitingKey = true;
                            }
                            // -20000 marks the key that waits for a new assignment
                            switch (this.selectedIndex) {
                                case 0: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryLeft = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryLeft = -20000;
                                    break;
                                }
                                case 1: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryRight = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryRight = -20000;
                                    break;
                                }
                                case 2: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryUp = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryUp = -20000;
                                    break;
                                }
                                case 3: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryDown = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryDown = -20000;
                                    break;
                                }
                                case 4: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryFire = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryFire = -20000;
                                    break;
                                }
                                case 5: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryBack = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryBack = -20000;
                                    break;
                                }
                                case 6: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryAction = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryAction = -20000;
                                    break;
                                }
                                case 7: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey7 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey7 = -20000;
                                    break;
                                }
                                case 8: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey8 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey8 = -20000;
                                    break;
                                }
                                case 9: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey9 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey9 = -20000;
                                    break;
                                }
                                case 10: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey10 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey10 = -20000;
                                    break;
                                }
                                case 11: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey11 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey11 = -20000;
                                    break;
                                }
                                case 12: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey12 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey12 = -20000;
                                    break;
                                }
                                case 13: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey13 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey13 = -20000;
                                    break;
                                }
                                case 14: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey14 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey14 = -20000;
                                    break;
                                }
                                case 15: {
                                    if (this.keyColumn == 0) {
                                        GameWorld.primaryKey15 = -20000;
                                        break;
                                    }
                                    GameWorld.secondaryKey15 = -20000;
                                    break;
                                }
                                case 16: {
                                    // Save stores the bindings; cancel reloads the stored ones,
                                    // dropping any edits.
                                    GameWorld.saveControls();
                                    this.goBack();
                                    break;
                                }
                                case 17: {
                                    GameWorld.loadControls();
                                    this.goBack();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            break;
                        }
                        case 16: {
                            this.scrollSelection(n);
                            if (gameAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction) {
                                break;
                            }
                            // A country row selects that country, rebuilds the SMS text and keeps
                            // countryIndex only if the unlock code matches. goBack then leads to
                            // the SMS or registration screen, or to the main menu when the index
                            // was cleared.
                            if (this.selectedIndex < GameWorld.countryCount) {
                                GameWorld.selectCountry(this.selectedIndex);
                                updateCountryText();
                                ImageData.refresh();
                                if (GameWorld.unlockCodes[GameWorld.countryIndex] != GameWorld.countrySeeds[GameWorld.countryIndex] + 255 << 3) {
                                    GameWorld.countryIndex = -1;
                                }
                                this.goBack();
                                break;
                            }
                            if (this.selectedIndex == GameWorld.countryCount) {
                                // The info row opens screen 17 with no row selected; any other
                                // row, the back row, goes back.
                                this.nextItems = this.countryInfoItems;
                                this.nextScreenIndex = 17;
                                this.nextSelectedIndex = -1;
                                this.targetMenuX = -176;
                                break;
                            }
                            this.goBack();
                            break;
                        }
                        case 17: {
                            this.scrollSelection(n);
                            if ((gameAction == Canvas.FIRE || n == GameWorld.keySelectAlt || n == GameWorld.primaryFire || n == GameWorld.secondaryFire || n == GameWorld.primaryAction || n == GameWorld.secondaryAction) && this.selectedIndex == 0) {
                                this.goBack();
                            }
                            break;
                        }
                        case 19: {
                            // On list pages with a row selected, arrows move between rows; text
                            // pages, and pages with no row selected, scroll.
                            if (this.pageType != 'b' && this.selectedIndex != -1) {
                                this.moveSelection(n);
                            }
                            else {
                                this.scrollSelection(n);
                            }
                            // A select key follows the selected row only if it contains a '|'
                            // after at least one character of text; any other key ends the
                            // handling here.
                            final int selectAction = this.getGameAction(n);
                            final int typeSep;
                            // a link item has the form "text|type|query|index"
                            if (selectAction != Canvas.FIRE && n != GameWorld.keySelectAlt && n != GameWorld.primaryFire && n != GameWorld.secondaryFire && n != GameWorld.primaryAction && n != GameWorld.secondaryAction || this.selectedIndex < 0 || this.selectedIndex >= this.currentItems.length || (typeSep = this.currentItems[this.selectedIndex].indexOf("|")) <= 0) {
                                break;
                            }
                            final int querySep;
                            // Splits the row at the following '|' characters, so "News|a|news|2"
                            // sets type 'a', query "news" and linkIndex 2. If the type or query
                            // field is missing, query and queryType keep their previous values. A
                            // link index that does not parse leaves linkIndex as it was.
                            if ((querySep = this.currentItems[this.selectedIndex].indexOf("|", typeSep + 1)) > 0) {
                                final String type = this.currentItems[this.selectedIndex].substring(typeSep + 1, querySep);
                                if (type.length() > 0) {
                                    this.queryType = type.charAt(0);
                                }
                                final int indexSep;
                                if ((indexSep = this.currentItems[this.selectedIndex].indexOf("|", querySep + 1)) > 0) {
                                    this.query = this.currentItems[this.selectedIndex].substring(querySep + 1, indexSep);
                                    final int endSep = this.currentItems[this.selectedIndex].indexOf("|", indexSep + 1);
                                    try {
                                        if (endSep > 0) {
                                            this.linkIndex = Integer.parseInt(this.currentItems[this.selectedIndex].substring(indexSep + 1, endSep));
                                        }
                                        else {
                                            this.linkIndex = Integer.parseInt(this.currentItems[this.selectedIndex].substring(indexSep + 1));
                                        }
                                    }
                                    catch (Exception ex6) {
                                        ex6.printStackTrace();
                                    }
                                }
                            }
                            // The exit link leaves the online screens through goBack.
                            if (this.query.indexOf("online_exit") > -1) {
                                this.goBack();
                                break;
                            }
                            // Shows the busy icon and gives run 3 frames, about 105 ms, before the
                            // load, so the icon can be drawn before the request occupies the run
                            // thread.
                            this.loading = true;
                            this.loadDelay = 3;
                            break;
                        }
                        case 23: {
                            this.handleOnlineSelect(n);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.repaint();
                    return;
                }
                // -1 means the shop has taken over, so this canvas is not repainted.
                if (this.goBack() == -1) {
                    return;
                }
                this.repaint();
            }
        }
    }
    
    /**
     * In the menu, ends auto-repeat and lowers the 7/9 count. The intro, game and shop get their
     * own release handling; every other state uses the menu's.
     */
    protected final void keyReleased(final int n) {
        switch (GameWorld.state) {
            case 1: {
                GameWorld.introScreen.clearKey();
                return;
            }
            case 2: {
                GameWorld.gameScreen.keyReleased(n);
                return;
            }
            case 4: {
                GameWorld.shop.onKeyUp(n);
                return;
            }
            default: {
                final int gameAction = this.getGameAction(n);
                if ((n == Canvas.KEY_NUM7 || n == Canvas.KEY_NUM9) && this.comboKeyCount > 0) {
                    --this.comboKeyCount;
                }
                if (gameAction != Canvas.UP && n != GameWorld.keyUpAlt && n != GameWorld.primaryUp && n != GameWorld.secondaryUp) {
                    if (gameAction == Canvas.DOWN || n == GameWorld.keyDownAlt || n == GameWorld.primaryDown || n == GameWorld.secondaryDown) {
                        this.downKeyHeld = false;
                        this.holdTicks = 0;
                    }
                    return;
                }
                this.upKeyHeld = false;
                this.holdTicks = 0;
            }
        }
    }
    
    /**
     * Copies the player's coins and score, and the game screen's average frame rate and frame
     * delay (truncated to int), into GameWorld. It writes them to options ints 11, 12, 14 and 15,
     * and reads the level back from int 13. A live game screen with a player is required.
     */
    public static void saveStats() {
        GameWorld.savedMoney = GameWorld.gameScreen.player.coins;
        GameWorld.savedScore = GameWorld.gameScreen.player.score;
        GameWorld.savedFps = (int) GameWorld.gameScreen.averageFps();
        GameWorld.savedFrameDelay = (int) GameWorld.gameScreen.averageDelay();
        GameWorld.savedLevel = GameWorld.loadInt("options", 13, 0);
        GameWorld.saveInt("options", 15, GameWorld.savedFrameDelay);
        GameWorld.saveInt("options", 11, GameWorld.savedMoney);
        GameWorld.saveInt("options", 12, GameWorld.savedScore);
        GameWorld.saveInt("options", 14, GameWorld.savedFps);
    }
    
    /**
     * Switches to the about screen without a slide. The menu and cursor are placed at rest with
     * the cursor below the screen, there are no rows, and the text starts at the bottom edge and
     * crawls. The about music starts and the loop switches to crawl mode.
     */
    public final void showAbout() {
        this.targetCursorY = this.getHeight() + 5;
        this.cursorY = this.targetCursorY;
        this.targetMenuX = this.getWidth() / 2 - 63;
        this.menuX = this.targetMenuX;
        this.screenStateIndex = 6;
        this.selectedIndex = 0;
        this.currentItems = this.emptyItems;
        this.scrollY = this.getHeight();
        this.targetScrollY = this.getHeight();
        this.scrollStopped = false;
        new DelayedTask(2, 0L, "about.mid");
        this.startLoop(false);
    }
}
