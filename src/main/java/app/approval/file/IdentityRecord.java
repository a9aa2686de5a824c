package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * Reads fields from fixed offsets. data must hold at least 528 + 4 = 532 bytes, because checksum
 * ends at 531. With less, the constructor throws ArrayIndexOutOfBoundsException, and with null it
 * throws NullPointerException.
 */
public class IdentityRecord
    implements Serializable
{

    /**
     * Keeps the caller's array, not a copy. Each read is independent, so the order does not
     * matter, and calling one again re-reads the current bytes.
     */
    public IdentityRecord(byte abyte0[])
    {
        data = abyte0;
        readVersion();
        readNumber();
        readName();
        readAddress();
        readIssuer();
        readRemarks();
        readStartDate();
        readExpiry();
        readRecordId();
        readIssueCount();
        readExtra();
        readChecksum();
    }

    public void readIssuer()
    {
        byte abyte0[] = new byte[20];
        for(int i = 0; i < 20; i++)
            abyte0[i] = data[i + 173];

        issuer = TypeUtils.bytesToString(abyte0, "GBK");
    }

    /**
     * 52 bytes at 5..56, right after the 4-byte number at 1..4.
     */
    public void readName()
    {
        byte abyte0[] = new byte[52];
        for(int i = 0; i < 52; i++)
            abyte0[i] = data[i + 5];

        name = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readNumber()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 1];

        number = TypeUtils.bytesToInt(abyte0);
    }

    public void readAddress()
    {
        byte abyte0[] = new byte[116];
        for(int i = 0; i < 116; i++)
            abyte0[i] = data[i + 57];

        address = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readVersion()
    {
        version = data[0];
    }

    public void readChecksum()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 528];

        checksum = TypeUtils.bytesToInt(abyte0);
    }

    public void readRecordId()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 456];

        recordId = TypeUtils.bytesToInt(abyte0);
    }

    /**
     * 255 bytes at 193..447. The 4-byte values that follow start at 448, 452, 456 and 460.
     */
    public void readRemarks()
    {
        byte abyte0[] = new byte[255];
        for(int i = 0; i < 255; i++)
            abyte0[i] = data[i + 193];

        remarks = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readStartDate()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 448];

        startDate = TypeUtils.bytesToInt(abyte0);
    }

    public void readIssueCount()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 460];

        issueCount = TypeUtils.bytesToInt(abyte0);
    }

    public void readExtra()
    {
        byte abyte0[] = new byte[64];
        for(int i = 0; i < 64; i++)
            abyte0[i] = data[i + 464];

        extra = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readExpiry()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 452];

        expiry = TypeUtils.bytesToInt(abyte0);
    }

    public String getIssuer()
    {
        return issuer;
    }

    public String getAddress()
    {
        return address;
    }

    public long getRecordId()
    {
        return recordId;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public String getExtra()
    {
        return extra;
    }

    public long getExpiry()
    {
        return expiry;
    }

    private byte version;
    private long number;
    private String name;
    private String address;
    private String issuer;
    private String remarks;
    private long startDate;
    private long expiry;
    private long recordId;
    private long issueCount;
    private String extra;
    private long checksum;
    private byte data[];
}
