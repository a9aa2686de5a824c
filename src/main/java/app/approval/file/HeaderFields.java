/*
 * Decodes four two-byte values at construction through TypeUtils.bytesToShort: version at 0, type
 * at 2, flags at 4 and count at 6. data needs at least 8 bytes, or the constructor throws
 * ArrayIndexOutOfBoundsException.
 */
package app.approval.file;

import app.util.TypeUtils;

public class HeaderFields
{

    public HeaderFields(byte abyte0[])
    {
        // The array is kept by reference, not copied, so calling a read method again after the
        // caller changes it picks up the new bytes.
        data = abyte0;
        readVersion();
        readType();
        readFlags();
        readCount();
    }

    public void readType()
    {
        byte abyte0[] = new byte[2];
        for(int i = 0; i < 2; i++)
            abyte0[i] = data[i + 2];

        type = TypeUtils.bytesToShort(abyte0);
    }

    public void readFlags()
    {
        byte abyte0[] = new byte[2];
        for(int i = 0; i < 2; i++)
            abyte0[i] = data[i + 4];

        flags = TypeUtils.bytesToShort(abyte0);
    }

    public void readCount()
    {
        byte abyte0[] = new byte[2];
        for(int i = 0; i < 2; i++)
            abyte0[i] = data[i + 6];

        count = TypeUtils.bytesToShort(abyte0);
    }

    public void readVersion()
    {
        byte abyte0[] = new byte[2];
        for(int i = 0; i < 2; i++)
            abyte0[i] = data[i];

        version = TypeUtils.bytesToShort(abyte0);
    }

    public int getFlags()
    {
        return flags;
    }

    public int getCount()
    {
        return count;
    }

    public int getVersion()
    {
        return version;
    }

    private int version;
    private int type;
    private int flags;
    private int count;
    private byte data[];
}
