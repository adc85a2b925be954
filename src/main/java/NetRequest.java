/*
 * Fetches a URL over HTTP on its own thread, which the constructor starts. Callers poll done and
 * then read response, which stays null if anything fails. The URL length and every byte read are
 * added to GameWorld.downloadedBytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetRequest implements Runnable {

	public NetRequest(String url) {
		this.url = url;
		(new Thread(this)).start();
	}

	public final void run() {
		done = false;
		try {
			HttpConnection hc = (HttpConnection) Connector.open(this.url);
			InputStream is = hc.openInputStream();
			ByteArrayOutputStream bin = new ByteArrayOutputStream();
			GameWorld.downloadedBytes += this.url.toCharArray().length;
			System.out.println("networkConnector: sent = " + this.url);
			if (hc == null || is == null) {
				throw new Exception();
			}
			int data;
			// Reads one byte at a time until end of stream; toString then decodes the body with
			// the platform default encoding.
			for (; (data = is.read()) != -1; GameWorld.downloadedBytes++) {
				bin.write(data);
			}
			this.response = bin.toString();
			is.close();
			bin.close();
			hc.close();
		} catch (Exception e) {
			System.out.println("networkConnector: fail");
		}
		this.done = true;
	}

	private String url;
	public String response;

	public boolean done;
}
