/*
 * Wraps a stream connection, opened from a URL or handed in, in data streams: each message goes
 * out as one UTF string and is flushed at once, and is read back whole. close sets the closed flag
 * before it shuts the streams and the connection.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/** A Bluetooth serial-port link of the two-player game, carrying its messages as UTF strings. */
final class SocketConnection {

    private final StreamConnection connection;
    private final DataInputStream in;
    private final DataOutputStream out;
    private boolean closed;

    SocketConnection(String url, String localName, String remoteName) throws IOException {
        this((StreamConnection) Connector.open(url), localName, remoteName);
    }

    SocketConnection(StreamConnection connection, String localName, String remoteName) throws IOException {
        this.connection = connection;
        in = connection.openDataInputStream();
        out = connection.openDataOutputStream();
    }

    void writeString(String s) throws IOException {
        // Flushing after each string sends the message now instead of leaving it in the stream's
        // buffer.
        out.writeUTF(s);
        out.flush();
    }

    String readString() throws IOException {
        // Blocks until a whole string has come; readUTF throws EOFException if the stream ends
        // first.
        return in.readUTF();
    }

    boolean isClosed() {
        return closed;
    }

    void close() {
        // The flag is set before closing, so isClosed reports true even when a close below throws.
        closed = true;
        try {
            in.close();
            out.close();
            connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
