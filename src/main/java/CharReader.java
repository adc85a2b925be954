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
     * Overwrites n chars of the buffer from index 0 and returns the count attempted; a failed read
     * leaves that slot unchanged but still advances.
     */
    public final int readChars(StringBuffer stringBuffer,int n)
    {
        // Always 0.
        int n2 = n^n;
        for (int i = n; i > 0; --i)
        {
            try
            {
                stringBuffer.setCharAt(n2++,this.inputStream.readChar());
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        return n2;
    }
}
