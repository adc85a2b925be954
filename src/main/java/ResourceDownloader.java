/*
 * Downloads one URL on its own thread into a byte array stored on the target ResourceLoader. It
 * advances the target's counter for each byte, adds the size to GameWorld.downloadedBytes and
 * wakes threads waiting on the owner's lock. On failure the target's data is set to null and the
 * streams are closed, with no notify.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class ResourceDownloader extends Thread {

    private String url;
    private ResourceLoader target;

	private HttpConnection connection;
	private InputStream input;
	private ByteArrayOutputStream buffer;

	private final ResourceLoader owner;

    public ResourceDownloader(ResourceLoader owner, String url, ResourceLoader target) {
		this.owner = owner;
        this.url = url;
        this.target = target;
    }

    public final void run() {
		int c;

        try {
            connection = (HttpConnection)Connector.open(url);

            input = connection.openInputStream();

            buffer = new ByteArrayOutputStream();

            // Reading one byte at a time lets the counter track progress byte by byte.
            while ((c = input.read()) != -1) {
				buffer.write(c);
				ResourceLoader.nextCounter(target);
            }

            target.data = buffer.toByteArray();

            input.close();
            connection.close();

            // Increment the downloaded bytes counter
            GameWorld.downloadedBytes += buffer.size();

            // notifyAll needs the owner's lock monitor to be held, and it runs only after
            // target.data has been set.
            synchronized (owner.lock) {
				owner.lock.notifyAll();
			}
        } catch (Exception e) {
            e.printStackTrace();
            target.data = null;
            try {
                if (input != null) input.close();
                if (connection != null) connection.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

		connection = null;
		input = null;
		buffer = null;
    }
}
