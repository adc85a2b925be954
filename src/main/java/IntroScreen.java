/*
 * Plays the start-up sequence: a logo image, a sound on/off choice, then timed splash and fade
 * stages, and afterwards sets up the user id, device code and registration state. The constructor
 * loads the images, registers itself in GameWorld and calls run directly, so it blocks until the
 * intro ends. run repaints the menu screen about every 50 ms while phase is at most 14. phase
 * changes only in paint, which draws the current stage and advances phase and phaseTicks, so the
 * loop depends on repaint reaching this paint. handleKey records the last key and which side it
 * belongs to, and paint uses these to leave or skip stages.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IntroScreen implements Runnable {

	private Image splashImage1;
	private Image splashImage2;
	private Image huIntroImage;
	private Image logoImage;
	private Image pictImage;
	private Image soundImage;
	private Image fadeOutImage;
	private Image menuBackground;

	private Sprite fadeSprite;
	private Sprite soundSprite;

	/**
	 * Phase -2 shows the logo image, -1 the sound choice, and 0 to 14 the timed stages; run stops
	 * once phase goes past 14.
	 */
	private int phase = 0;
	private int phaseTicks = 0;
	private boolean skipRequested = false;

	// 0 = none, 1 = left-side key pressed, 2 = right-side key pressed
	private int continueAction = 0;
	private int lastKey = 0;
	private int frameCount = 0;

	public IntroScreen() {
		try {
			splashImage1 = Image.createImage("/intro1.png");
			splashImage2 = Image.createImage("/intro2.png");
			huIntroImage = Image.createImage("/intro_huintro.png");
			logoImage = Image.createImage("/intro_logo.png");
			pictImage = Image.createImage("/intro_pict.png");
			fadeOutImage = Image.createImage("/intro_fadeout.png");
			soundImage = Image.createImage("/intro_sound.png");
			menuBackground = Image.createImage("/menu_backgr.png");

			fadeSprite = new Sprite(fadeOutImage, 123, 10);
			soundSprite = new Sprite(soundImage, 38, 29);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// If any of the three resource checksums differs from its expected value, four of the
		// images are dropped.
		if (GameWorld.resourceChecksum("/intro1.png") != 98 || GameWorld.resourceChecksum("/menu_backgr.png") != 115 || GameWorld.resourceChecksum("/intro_pict.png") != 12) {
			splashImage1 = null;
			splashImage2 = null;
			huIntroImage = null;
			menuBackground = null;
		}
		
		GameWorld.introScreen = this;
		GameWorld.state = 1;
		
		// Run the intro loop
		run();
	}

	/**
	 * Keys not in either list only update lastKey.
	 */
	protected final void handleKey(int keyCode) {
		lastKey = keyCode;

		if (keyCode == GameWorld.leftSoftKey
				|| keyCode == GameWorld.leftSoftKeyAlt
				|| keyCode == Canvas.KEY_NUM1
				|| keyCode == Canvas.KEY_NUM4
				|| keyCode == Canvas.KEY_NUM7
				|| keyCode == Canvas.KEY_STAR
				|| keyCode == GameWorld.leftKey
				|| keyCode == GameWorld.leftKeyAlt) {
			continueAction = 1;
		} else if (keyCode == GameWorld.rightSoftKey
			|| keyCode == GameWorld.rightSoftKeyAlt
			|| keyCode == Canvas.KEY_NUM6
			|| keyCode == Canvas.KEY_NUM3
			|| keyCode == Canvas.KEY_NUM9
			|| keyCode == Canvas.KEY_POUND
			|| keyCode == GameWorld.rightKey
			|| keyCode == GameWorld.rightKeyAlt) {
			continueAction = 2;
		}
	}

	protected final void clearKey() {
		lastKey = 0;
	}

	public final void paint(Graphics g) {
		// The logo image stays for 50 frames, about 2.5 s at run's 50 ms period, or until any key
		// is pressed.
		if (phase == -2) {
			frameCount++;

			if (frameCount > 50 || lastKey != 0) {
				phase++;
				phaseTicks = 0;
				lastKey = 0;
				continueAction = 0;

				return;
			} else {
				g.drawImage(huIntroImage, GameWorld.screenWidth / 2, GameWorld.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

				return;
			}
		}

		// The sound choice waits for as long as it takes until a side key is pressed: left turns
		// sound off, right turns it on and starts the intro music. Either choice moves to phase 0.
		if (phase == -1) {
			g.setColor(0x000000);
			g.fillRect(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);

			for (int i = 0; i <= GameWorld.screenWidth; i++) {
				g.drawImage(menuBackground, i, GameWorld.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
			}

			g.drawImage(logoImage, GameWorld.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);

			soundSprite.setFrame(1);
			soundSprite.setPosition(0, GameWorld.screenHeight - soundSprite.getHeight() - 5);
			soundSprite.paint(g);

			soundSprite.setFrame(0);
			soundSprite.setPosition(GameWorld.screenWidth - soundSprite.getWidth() - 3, GameWorld.screenHeight - soundSprite.getHeight() - 5);
			soundSprite.paint(g);

			if (continueAction == 1) {
				GameWorld.soundEnabled = false;
				GameWorld.soundPaused = false;

				phase = 0;
			} else if (continueAction == 2) {
				GameWorld.soundEnabled = true;
				GameWorld.soundPaused = false;

				new DelayedTask(2, 0L, "intro.mid");
				
				GameWorld.setVolume(GameWorld.volume);
				phase = 0;
			}

			return;
		}

		// Check if the next stage can be skipped
		if (phase > 2 && lastKey != 0 && !GameWorld.firstRun) {
			skipRequested = true;

			if (phase == 4 || phase == 7 || phase == 8 || phase == 11 || phase == 12) {
				phase++;
				phaseTicks = 0;
			}
		}

		g.setColor(0x000000);
		g.fillRect(0, 0, GameWorld.screenWidth, GameWorld.screenHeight);

		switch (phase) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				g.drawImage(splashImage1, GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 - 15, Graphics.HCENTER | Graphics.VCENTER);

				break;

			case 7:
			case 8:
			case 9:
				g.drawImage(splashImage2, GameWorld.screenWidth / 2, GameWorld.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

				break;

			case 11:
			case 12:
			case 13:
				g.drawImage(pictImage, GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 10, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(logoImage, GameWorld.screenWidth / 2, GameWorld.screenHeight / 2 + 10, Graphics.TOP | Graphics.HCENTER);

				break;
		}

		switch (phase) {
			case 7:
			case 11:
				// Fade frames run from 4 down to 0 as phaseTicks goes from 0 to 4, which matches
				// the 5-tick length of these stages.
				fadeSprite.setFrame(4 - phaseTicks);

				for (int i = 0; i < 19 - 3; i++) {
					fadeSprite.setPosition(GameWorld.screenWidth / 2 - fadeSprite.getWidth() / 2, GameWorld.screenHeight / 2 - pictImage.getHeight() + i * 10);
					fadeSprite.paint(g);
				}

				break;

			case 5:
			case 9:
			case 13:
				fadeSprite.setFrame(phaseTicks);

				for (int i = 0; i < 19 - 3; i++) {
					fadeSprite.setPosition(GameWorld.screenWidth / 2 - fadeSprite.getWidth() / 2, GameWorld.screenHeight / 2 - pictImage.getHeight() + i * 10);
					fadeSprite.paint(g);
				}

				break;

			case 1:
				fadeSprite.setFrame(4 - phaseTicks);

				for (int i = 0; i < 2; i++) {
					fadeSprite.setPosition(GameWorld.screenWidth / 2 - fadeSprite.getWidth() / 2, GameWorld.screenHeight / 2 - splashImage1.getHeight() / 2 - 15 + 30 + i * 10);
					fadeSprite.paint(g);
				}
			case 2:
				fadeSprite.setFrame(4);

				for (int i = 0; i < 3; i++) {
					fadeSprite.setPosition(GameWorld.screenWidth / 2 - fadeSprite.getWidth() / 2, GameWorld.screenHeight / 2 - splashImage1.getHeight() / 2 - 15 + i * 10);
					fadeSprite.paint(g);
					fadeSprite.paint(g);
				}

				break;

			case 3:
				fadeSprite.setFrame(4 - phaseTicks);

				for (int i = 0; i < 3; i++) {
					fadeSprite.setPosition(GameWorld.screenWidth / 2 - fadeSprite.getWidth() / 2, GameWorld.screenHeight / 2 - splashImage1.getHeight() / 2 - 15 + i * 10);
					fadeSprite.paint(g);
				}

				break;
		}

		// While skipping, ticks rise by 4 per frame, so the 40-tick stage 4 takes 10 frames
		// instead of 40.
		if (!skipRequested) {
			phaseTicks++;
		} else {
			// Stage has been skipped, speed it up
			phaseTicks += 4;
		}

		switch (phase) {
			case 0:
				if (phaseTicks < 15) return;
				break;
			case 1:
				if (phaseTicks < 5) return;
				break;
			case 2:
				if (phaseTicks < 15) return;
				break;
			case 3:
				if (phaseTicks < 5) return;
				break;
			case 4:
				if (phaseTicks < 40) return;
				break;
			case 5:
				if (phaseTicks < 5) return;
				break;
			case 6:
				// When skipping, phases 6 and 10 jump straight to phase 11, the final picture.
				if (skipRequested) {
					phase = 11;
					phaseTicks = 0;
					return;
				} else if (phaseTicks < 15) return;
				break;
			case 7:
				if (phaseTicks < 5) return;
				break;
			case 8:
				if (phaseTicks < 30) return;
				break;
			case 9:
				if (phaseTicks < 5) return;
				break;
			case 10:
				if (skipRequested) {
					phase = 11;
					phaseTicks = 0;
					return;
				} else if (phaseTicks < 10) return;
				break;
			case 11:
				if (phaseTicks < 5) return;
				break;
			case 12:
				if (phaseTicks < 60) return;
				break;
			case 13:
				if (phaseTicks < 5) return;
				break;
			case 14:
				if (phaseTicks < 10 && !skipRequested) return;
				break;
			// Phases outside 0 to 14 do not advance here.
			default:
					return;
		}

		phase++;
		phaseTicks = 0;
	}

	public final void run() {
		phase = -2;
		phaseTicks = 0;
		long startTime = 0;
		long elapsedTime = 0;

		while (phase <= 14) {
			startTime = GameWorld.now();

			// Paint to the screen
			GameWorld.menuScreen.repaint();

			elapsedTime = GameWorld.now() - startTime;
			// Turns the frame's elapsed time into the time left to sleep: a 12 ms frame waits 38
			// ms, and a frame of 50 ms or more only yields.
			elapsedTime = elapsedTime < 50L ? 50L - elapsedTime : 0L;

			if (elapsedTime > 0L) {
				synchronized (this) {
					try {
						wait(elapsedTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Thread.yield();
			}
		}

		// Check if an id has already been generated
		int recordId = GameWorld.loadInt("temp", 1, 0);
		
		if (recordId == 0) {
			// Not found, make a new one and save it
			recordId = GameWorld.randomInt(1001003, 9999999) + 40000000;

			GameWorld.saveInt("temp", 1, recordId);
		}

		// Keeps the last seven digits; for example, 45123456 gives 5123456.
		GameWorld.userId = recordId % 10000000;
		GameWorld.userIdType = 3;

		String code = String.valueOf(recordId);
		// Formats the id as two groups of four, for example "4512 3456".
		code = code.substring(0, 4) + " " + code.substring(4, 8);

		int key = 0;

		// Packs 2-bit buckets into key: screen height at bits 11 and 9, alpha levels at bit 7 and
		// memory at bit 5. For example, height 220, 8 alpha levels and memory 2500 give 4096 +
		// 1024 + 384 + 64 = 5568.
		key += (GameWorld.screenHeight <= 128 ? 0 : GameWorld.screenHeight <= 200
			? 1
			: GameWorld.screenHeight <= 300 ? 2 : 3) << 11;

		key += (GameWorld.screenHeight <= 128 ? 0 : GameWorld.screenHeight <= 200
			? 1
			: GameWorld.screenHeight <= 300 ? 2 : 3) << 9;

		key += (GameWorld.display.numAlphaLevels() <= 1 ? 0 : GameWorld.display.numAlphaLevels() == 2
			? 1
			: GameWorld.display.numAlphaLevels() == 4 ? 2 : 3) << 7;

		long memory = GameWorld.memorySize();

		key += (memory < 1024L ? 0 : memory < 2048L
			? 1
			: memory < 3072L ? 2 : 3) << 5;

		String deviceCode = String.valueOf(key);

		// Left-pads with zeros to at least four digits, so 96 becomes "0096".
		while (deviceCode.length() < 4) {
			deviceCode = "0" + deviceCode;
		}

		GameWorld.initialize();

		String newPrefix = GameWorld.midlet.getAppProperty("Prefix");

		// A missing property, or one equal to "0000", leaves the prefix unchanged.
		if (newPrefix != null && newPrefix.compareTo("0000") != 0) {
			GameWorld.prefix = GameWorld.prefixBase + newPrefix;
		}

		GameWorld.codeState = 1;

		GameWorld.serialSuffix = GameWorld.serialSuffix.substring(1);

		// The client code joins the spaced id, the shortened serial suffix and a trailing "5".
		GameWorld.clientCode = code + " " + GameWorld.serialSuffix + "5";

		String versionText = GameWorld.versionLabel;

		if (GameWorld.prefix.length() > 0) {
			versionText += " ~(" + GameWorld.prefix + ")";
		}

		// Substitute the "X" placeholders
		GameWorld.aboutText = GameWorld.replaceTag("X", GameWorld.aboutText, GameWorld.versionLabel);
		GameWorld.aboutText = GameWorld.replaceTag("X", GameWorld.aboutText, versionText);

		int lc = GameWorld.loadInt("temp", 2, 0);

		if (GameWorld.unlockedDefault) {
			GameWorld.registered = true;
		} else {
			GameWorld.registered = false;
		}

		// Verify the code stored in record 2
		if (lc != 0 && GameWorld.userIdType == 3) {
			long uid = GameWorld.userId;
			String uids = String.valueOf(uid); 
			// Sums the first seven digits of userId, which therefore needs at least seven digits.
			// For example, 5123456 sums to 26, and 26 * 321 + 213 = 8559, which masks to 111.
			int key2 = Integer.parseInt(uids.substring(0, 1))
				+ Integer.parseInt(uids.substring(1, 2))
				+ Integer.parseInt(uids.substring(2, 3))
				+ Integer.parseInt(uids.substring(3, 4))
				+ Integer.parseInt(uids.substring(4, 5))
				+ Integer.parseInt(uids.substring(5, 6))
				+ Integer.parseInt(uids.substring(6, 7));

			// Obtain the key
			key2 *= 321;
			key2 += 213;
			key2 &= 0xFF;

			// Transform the id
			uid ^= 0x1c91bf;
			uid ^= key2;
			uid ^= key2 << 8;
			uid ^= key2 << 16;
			uid <<= 3;

			uid *= 3;
			uid += 2129;

			// Compare
			uids = String.valueOf(uid).substring(0, 7);
			// Compares the first four digits of the transformed id with digits 1 to 4 of the
			// stored code, so the stored code needs at least five digits.
			if (uids.substring(0, 4).compareTo(String.valueOf(lc).substring(1, 5)) == 0) {
				GameWorld.registered = true;
			}
		}

		// firstRun is read back right after false is written, so later intros can be skipped only
		// if that write persists.
		GameWorld.saveBool("options", 2, false);
		GameWorld.firstRun = GameWorld.loadBool("options", 2, true);

		// Release the intro resources
		splashImage1 = null;
		splashImage2 = null;
		huIntroImage = null;
		pictImage = null;
		logoImage = null;
		soundImage = null;
		menuBackground = null;
		fadeOutImage = null;
		fadeSprite = null;
		soundSprite = null;
	}
}
