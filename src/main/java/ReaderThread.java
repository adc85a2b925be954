/*
 * Passes each string read from the canvas's first connection to onData until a read fails, then
 * closes that connection and ends; it starts itself on construction.
 */
import java.io.IOException;

final class ReaderThread extends Thread {
	public ReaderThread(FallbackCanvas canvasObject, int unused) {
		canvas = canvasObject;
		index = 0;
		this.start();
	}

	public final void run() {
		try {
			for (;;) {
				String string = canvas.connections[index].readString();
				canvas.onData(string);
			}
		} catch (IOException exception) {
			canvas.connections[index].close();
			return;
		}
	}

	private int index;
	private final FallbackCanvas canvas;
}
