/*
 * Runs a Bluetooth two-player lobby and the text protocol the game uses over it. The menu starts a
 * hosting or joining thread that receives this canvas, and static accessors let other classes set
 * the stage, write tokens and swap connections. Outgoing messages are integers joined by ':' and
 * closed by ';', built in outBuffer and written to every connection. Incoming text is buffered in
 * pending, cut at each ';', split into tokens and dispatched on the first token. byteCounts tracks
 * sent and received sizes at two bytes per character for the progress screens.
 */
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class FallbackCanvas extends GameCanvas {
	/**
	 * 0 is the menu, 1 shows the sent count, 3 the received count; any other value paints only a
	 * black screen.
	 */
	private int state;
	private String[] menu;
	private int gridCols;
	private int gridRows;
	private int friendlyTrapX;
	private int friendlyTrapY;
	private int enemyTrapX;
	private int enemyTrapY;
	/**
	 * Received text that no ';' has ended yet.
	 */
	private String pending;
	/**
	 * Reused token list of the message being handled.
	 */
	private Vector tokens;
	/**
	 * Message under construction, or null when none is in progress.
	 */
	private String outBuffer;
	private int selected;
	private String[] menuItems;
	private Vector messages;
	/**
	 * Index 0 counts sent data, index 1 received data.
	 */
	private int[] byteCounts;
	private BluetoothScanner scanner;
	SocketConnection[] connections;

	public FallbackCanvas() {
		super(false);
		this.state = 0;
		this.gridCols = 0;
		this.gridRows = 0;
		this.friendlyTrapX = 0;
		this.friendlyTrapY = 0;
		this.enemyTrapX = 0;
		this.enemyTrapY = 0;
		this.pending = null;
		this.tokens = new Vector();
		this.outBuffer = null;
		this.selected = 0;
		this.messages = null;
		this.byteCounts = new int[] { 0, 0 };
		this.scanner = null;
		this.menuItems = (new String[] { GameWorld.labelHostGame, GameWorld.labelJoinGame,
				GameWorld.labelBack });
		this.messages = new Vector();
		this.menu = this.menuItems;
		try {
			this.scanner = new BluetoothScanner(GameWorld.display);
		} catch (Exception e) {
			ErrorLogger.show(e.getMessage(), GameWorld.menuScreen);
			return;
		}
		// The UUID and the local friendly name are set before the canvas is shown; if either step
		// throws, an error alert goes over the menu screen and this canvas is never made current.
		this.scanner.setServiceUuid("20000000000010008000006057028C19");
		try {
			this.scanner.setServiceName(LocalDevice.getLocalDevice()
					.getFriendlyName());
		} catch (Exception e) {
			ErrorLogger.show(e.getMessage(), GameWorld.menuScreen);
			e.printStackTrace();
			return;
		}
		this.setFullScreenMode(true);
		GameWorld.display.setCurrent(this);
		this.repaint();
	}

	public final void paint(Graphics graphics) {
		// While input is blocked, nothing is drawn and the previous frame stays on screen.
		if (GameWorld.isInputBlocked()) {
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		switch (this.state) {
		case 0: {
			for (int i = 0; i < this.menu.length; i++) {
				GameWorld.drawText(this.menu[i], graphics, this.getWidth(), 5, 5 + i
						* GameWorld.lineHeight, (i == this.selected) ? 0 : 1, false,
						false);
			}
			break;
		}
		case 1: {
			GameWorld.drawText("Sending data ... (" + this.byteCounts[0] + " bytes)",
					graphics, this.getWidth(), 5, 5, 0, false, false);
			break;
		}
		case 3: {
			GameWorld.drawText("Receiving data ... (" + this.byteCounts[1] + " bytes)",
					graphics, this.getWidth(), 5, 5, 0, false, false);
			break;
		}
		}
	}

	private void goBack() {
		// Only the menu state leaves the canvas; in the other states back just repaints.
		switch (this.state) {
		case 0: {
			GameWorld.display.setCurrent(GameWorld.menuScreen);
			break;
		}
		}
		this.repaint();
	}

	protected final void keyPressed(int keyCode) {
		if (GameWorld.isInputBlocked()) {
			return;
		}
		if (keyCode == GameWorld.primaryBack || keyCode == GameWorld.secondaryBack) {
			this.goBack();
			return;
		}
		if (keyCode == GameWorld.primaryUp || keyCode == GameWorld.secondaryUp || keyCode == GameWorld.keyUpAlt) {
			// Selection wraps: with three items, up from 0 goes to 2 and down from 2 goes to 0.
			if (this.selected == 0) {
				this.selected = this.menu.length - 1;
			} else {
				--this.selected;
			}
		}
		if (keyCode == GameWorld.primaryDown || keyCode == GameWorld.secondaryDown || keyCode == GameWorld.keyDownAlt) {
			if (this.selected == this.menu.length - 1) {
				this.selected = 0;
			} else {
				++this.selected;
			}
		}
		if (keyCode == GameWorld.primaryFire || keyCode == GameWorld.secondaryFire || keyCode == GameWorld.keySelectAlt) {
			switch (this.state) {
			case 0: {
				switch (this.selected) {
				case 0: {
					// The counter is cleared before the thread starts, so the progress screen
					// begins at zero.
					this.byteCounts[0] = 0;
					new GameStartThread(this, this);
					break;
				}
				case 1: {
					this.byteCounts[1] = 0;
					this.messages.removeAllElements();
					new LoaderThread(this, 3, this);
					break;
				}
				case 2: {
					this.goBack();
					return;
				}
				}
				break;
			}
			}
		}
		this.repaint();
	}

	/**
	 * Tokens are joined with ':', so appending 5, 2 and 1 builds "5:2:1".
	 */
	private void appendToken(int value) {
		if (this.outBuffer == null) {
			this.outBuffer = String.valueOf(value);
		} else {
			this.outBuffer = this.outBuffer + ":" + String.valueOf(value);
		}
	}

	private void sendPending() {
		// The ';' is what the peer's onData cuts messages at; outBuffer is reset so the next
		// message starts fresh.
		this.outBuffer += ";";
		this.broadcast(this.outBuffer);
		this.outBuffer = null;
	}

	public final void sendMove(Unit unit) {
		// Type 5 with target 2: the receiving handleMessage maps target 1 to its own player and
		// anything else to its opponent, so these messages update the peer's opponent unit.
		this.appendToken(5);
		this.appendToken(2);
		this.appendToken(1);
		this.appendToken(unit.weaponType);
		this.sendPending();
	}

	public final void sendShot(Unit unit) {
		this.appendToken(5);
		this.appendToken(2);
		this.appendToken(2);
		this.appendToken(unit.shotId);
		this.sendPending();
	}

	public final void sendTurnEnd(Unit unit) {
		this.appendToken(5);
		this.appendToken(2);
		this.appendToken(3);
		this.sendPending();
		// A second message follows at once with the unit's cell and weapon, so the peer can
		// overwrite its copy.
		this.sendSnapshot(unit);
	}

	public final void sendChat(Unit unit) {
		this.appendToken(5);
		this.appendToken(2);
		this.appendToken(4);
		this.appendToken(unit.moveCount);
		this.sendPending();
	}

	public final void sendSnapshot(Unit unit) {
		this.appendToken(5);
		this.appendToken(2);
		this.appendToken(6);
		this.appendToken(unit.cellX);
		this.appendToken(unit.cellY);
		this.appendToken(unit.weaponType);
		this.sendPending();
	}

	/**
	 * Clears out, then splits on ':': "5:2:6:3:4:1" gives six tokens, "" gives none, and a
	 * trailing ':' adds no empty token.
	 */
	public static void splitTokens(String input, Vector out) {
		if (out != null)
			out.removeAllElements();

		String rest = input;
		while (!rest.equals("")) {
			int sep = rest.indexOf(":");
			if (sep == -1) {
				out.addElement(rest);
				break;
			}
			out.addElement(rest.substring(0, sep));
			rest = rest.substring(sep + 1);
		}
	}

	public static int tokenAt(int index, Vector tokens) {
		// Throws NumberFormatException when the token is not a decimal integer, and
		// ArrayIndexOutOfBoundsException when index is past the end.
		return Integer.parseInt((String) tokens.elementAt(index));
	}

	private void handleMessage(String s) {
		// An empty token list gives -1, which matches no case, so the message is ignored, as are
		// unknown types.
		int type = (this.tokens.size() == 0) ? -1 : Integer.parseInt((String) this.tokens.elementAt(0));
		switch (type) {
		case 1: {
			this.gridCols = tokenAt(1, this.tokens);
			this.gridRows = tokenAt(2, this.tokens);
			GameWorld.setBoardSize(this.gridCols, this.gridRows);
			break;
		}
		case 2: {
			// Each cell takes three values, ground, wall and obstacle, column by column: on a 2x2
			// board cell (1,0) reads tokens 7 to 9. It relies on the size from an earlier type 1
			// message.
			int tokenIndex = 1;
			for (int i = 0; i < this.gridCols; i++) {
				for (int j = 0; j < this.gridRows; j++) {
					GameWorld.groundLayer.setCell(i, j, tokenAt(tokenIndex++, this.tokens));
					GameWorld.wallLayer.setCell(i, j, tokenAt(tokenIndex++, this.tokens));
					GameWorld.obstacleLayer.setCell(i, j, tokenAt(tokenIndex++, this.tokens));
				}
			}
			break;
		}
		case 3: {
			this.friendlyTrapX = tokenAt(1, this.tokens);
			this.friendlyTrapY = tokenAt(2, this.tokens);
			Trap.create(this.friendlyTrapX, this.friendlyTrapY, true);
			GameWorld.setBoardVisible(true, false);
			// Replies with a status message carrying its own player's weapon type before the level
			// is set up and the loop starts.
			this.appendToken(5);
			this.appendToken(2);
			this.appendToken(0);
			this.appendToken(GameWorld.gameScreen.player.weaponType);
			this.sendPending();
			GameWorld.gameScreen.initLevel();
			GameWorld.gameScreen.startLoop();
			break;
		}
		case 4: {
			this.enemyTrapX = tokenAt(1, this.tokens);
			this.enemyTrapY = tokenAt(2, this.tokens);
			Trap.create(this.enemyTrapX, this.enemyTrapY, false);
			break;
		}
		case 5: {
			// Target 1 is the local player; any other value selects the opponent.
			Unit unit = (tokenAt(1, this.tokens) == 1) ? GameWorld.gameScreen.player : GameWorld.gameScreen.opponent;
			switch (tokenAt(2, this.tokens)) {
			case 1:
			case 2:
			case 3:
			case 4: {
				// The whole raw message is queued for the unit to act on later, while status and
				// snapshot messages are applied right away.
				unit.inbox.addElement(s);
				break;
			}
			case 0: {
				unit.setStatus(tokenAt(3, this.tokens));
				break;
			}
			case 6: {
				unit.cellX = tokenAt(3, this.tokens);
				unit.cellY = tokenAt(4, this.tokens);
				unit.weaponType = tokenAt(5, this.tokens);
			}
			}
			break;
		}
		}
	}

	/**
	 * Synchronized so that data from several threads cannot interleave on pending.
	 */
	public final synchronized void onData(String data) {
		this.byteCounts[1] += data.length() << 1;
		if (this.pending != null) {
			this.pending += data;
		} else {
			this.pending = data;
		}
		
		// Take one ';'-terminated message off the front of the buffer, then the next one, if any
		int sep;
		// Without a ';' sep is -1, so line is empty and substring(0) leaves pending whole until
		// more data arrives. Example: "1:4:3;4:0" yields line "1:4:3" and leaves "4:0".
		String line = (sep = this.pending.indexOf(";")) == -1 ? "" : this.pending.substring(0, sep);
		this.pending = this.pending.substring(sep + 1);

		if (line == "")
			return;
		System.out.println(line);
		splitTokens(line, this.tokens);
		this.handleMessage(line);
		// Calling again with empty data handles the next complete message already buffered, one
		// per call.
		if (this.pending.indexOf(";") != -1)
			this.onData("");
	}

	private boolean allClosed() {
		// Also true for an empty array.
		for (int i = 0; i < this.connections.length; i++) {
			if (!this.connections[i].isClosed()) {
				return false;
			}
		}
		return true;
	}

	private void broadcast(String msg) {
		// A failing connection is closed and skipped, and the loop stops once none is left open;
		// only successful writes add to the sent count.
		for (int i = 0; i < this.connections.length; i++) {
			try {
				this.connections[i].writeString(msg);
				this.byteCounts[0] += msg.length() << 1;
			} catch (IOException e) {
				this.connections[i].close();
				if (this.allClosed()) {
					break;
				}
			}
		}
	}

	/**
	 * Package-level static accessors give other classes access to the private message building,
	 * stage and connection array.
	 */
	static void write(FallbackCanvas view, int value) {
		view.appendToken(value);
	}

	static void flush(FallbackCanvas view) {
		view.sendPending();
	}

	static void setStage(FallbackCanvas view, int stage) {
		view.state = stage;
	}

	static BluetoothScanner getScanner(FallbackCanvas view) {
		return view.scanner;
	}

	static void setConnections(FallbackCanvas view, SocketConnection[] connections) {
		view.connections = connections;
	}

	static SocketConnection[] getConnections(FallbackCanvas view) {
		return view.connections;
	}
}
