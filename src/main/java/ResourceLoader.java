/*
 * Fetches a resource by URL within a time limit. The private constructor starts a
 * ResourceDownloader and waits on lock for at most the given milliseconds, and loadBytes returns
 * whatever data holds afterwards. loadLines turns those bytes into lines of two-byte chars.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ResourceLoader
{
    public Object lock;
    private int counter;
    public byte[] data;
    public static int nextCounter(ResourceLoader loader) {
    	// Returns the value before incrementing: the first call gives 0, the next 1.
    	return loader.counter++;
    }
    private ResourceLoader(String url, int millis) throws InterruptedException {
    	this.counter = 0;
    	this.data = null;
        this.lock = new Object();
        // Holding lock while starting the downloader means a notify it sends under the same lock
        // cannot land before wait has begun.
        synchronized (this.lock) {
            final ResourceDownloader downloader = new ResourceDownloader(this, url, this);
            downloader.start();
            this.lock.wait(millis);
        }
    }
    public static byte[] loadBytes(String url, int millis) {
        try {
            // data starts null and is returned as it stands, so a timeout with nothing stored
            // yields null.
            return new ResourceLoader(url, millis).data;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    public static String[] loadLines(String url, int millis) {
        final byte[] loadBytes = loadBytes(url, millis);
        if (loadBytes == null || loadBytes.length == 0) {
            return null;
        }
        String substring = "";
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(loadBytes);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            String raw = "";
            // Reads available()/2 chars, so an odd trailing byte is ignored.
            for (int i = dataInputStream.available() / 2; i > 0; --i) {
                raw = String.valueOf(raw) + dataInputStream.readChar();
            }
            dataInputStream.close();
            byteArrayInputStream.close();
            if (raw.length() > 0) {
                // The first character is dropped, and empty text yields null.
                substring = raw.substring(1);
            }
            else {
                substring = null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (substring == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(substring);
        // Count the line breaks after the first character to size the result
        int n2 = -1;
        int indexOf = 0;
        // Counts line feeds found from index 1 on; the array gets one slot per counted line feed.
        while ((indexOf = sb.toString().indexOf(10, indexOf + 1)) != -1) {
            n2++;
        }
        final String[] array = new String[n2 + 1];
        int lineIndex = -1;
        while ((n2 = sb.toString().indexOf(10)) != -1) {
            // Each line ends before the character that precedes its line feed, and text after the
            // last line feed is not stored.
            final StringBuffer sb2 = new StringBuffer(sb.toString().substring(0, n2 - 1));
            sb.delete(0, n2 + 1);
            array[++lineIndex] = sb2.toString();
        }
        return array;
    }
}
