import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text content from JAR-embedded resources.
 */
public final class ResourceReader {

    /** Engine instance used to obtain the MIDlet class for opening resources. */
    private Engine game = null;

    /**
     * Creates a new ResourceReader bound to the given engine.
     *
     * @param game the engine that owns this reader; must not be null
     */
    public ResourceReader(Engine game) {
        this.game = game;
    }


    /**
     * Reads a text resource from the JAR and returns its content without
     * the first character.
     *
     * <p>The resource is wrapped in a DataInputStream and CharReader and read
     * into a StringBuffer sized to half the available bytes (two bytes per
     * character).  The stream is then closed.</p>
     *
     * @param resourceName path to the text resource relative to the JAR root
     * @return the resource content without its first character; empty string
     *         if the resource cannot be read
     */
    public final String readText(String resourceName) {
        String content = "";
        try {
            InputStream is = GameWorld.openResource(this.game.getMidlet().getClass(), resourceName);
            DataInputStream dis = new DataInputStream(is);
            CharReader cr = new CharReader(dis);
            // Each UTF-16 char is two bytes, so half the available bytes are read as characters.
            // This relies on available() reporting the whole resource.
            int len = dis.available() / 2;
            StringBuffer raw = new StringBuffer();
            raw.setLength(len);
            cr.readChars(raw, len);
            content = raw.toString();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The first character is dropped, presumably a leading marker; nothing checks it. A failed
        // read gives "".
        return content.length() > 0 ? content.substring(1) : content;
    }
}
