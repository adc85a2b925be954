import java.io.DataInputStream;
import java.io.IOException;

final class CharReader
{
    private DataInputStream inputStream;
    CharReader(DataInputStream inputStream)
    {
        this.inputStream=inputStream;
    }
    /**
     * Overwrites length chars of the buffer from index 0 and returns the count attempted; a failed read
     * leaves that slot unchanged but still advances.
     */
    public final int readChars(StringBuffer stringBuffer,int length)
    {
        int count = 0;
        for (int i = length; i > 0; --i)
        {
            try
            {
                stringBuffer.setCharAt(count++,this.inputStream.readChar());
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        return count;
    }
}
