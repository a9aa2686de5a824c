package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * The first 193 bytes match IdentityRecord, from version through issuer. After that come nation
 * 193..212, office 213..232, issueDate 233..236, remarks 237..300 and checkValue 301..304. data
 * needs at least 305 bytes, or the constructor throws ArrayIndexOutOfBoundsException.
 */
public class IdentityRecordLite
    implements Serializable
{

    /**
     * Keeps the caller's array, not a copy. Each read is independent, so the order does not
     * matter.
     */
    public IdentityRecordLite(byte abyte0[])
    {
        data = abyte0;
        readVersion();
        readNumber();
        readName();
        readAddress();
        readIssuer();
        readNation();
        readOffice();
        readIssueDate();
        readRemarks();
        readCheckValue();
    }

    public void readIssuer()
    {
        byte abyte0[] = new byte[20];
        for(int i = 0; i < 20; i++)
            abyte0[i] = data[i + 173];

        issuer = TypeUtils.bytesToString(abyte0, "GBK");
    }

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

    public void readCheckValue()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 301];

        checkValue = TypeUtils.bytesToInt(abyte0);
    }

    public void readIssueDate()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 233];

        issueDate = TypeUtils.bytesToInt(abyte0);
    }

    /**
     * 64 bytes starting at 237. IdentityRecord instead reads 255 bytes from 193, because the two
     * layouts differ after issuer.
     */
    public void readRemarks()
    {
        byte abyte0[] = new byte[64];
        for(int i = 0; i < 64; i++)
            abyte0[i] = data[i + 237];

        remarks = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readOffice()
    {
        byte abyte0[] = new byte[20];
        for(int i = 0; i < 20; i++)
            abyte0[i] = data[i + 213];

        office = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readNation()
    {
        byte abyte0[] = new byte[20];
        for(int i = 0; i < 20; i++)
            abyte0[i] = data[i + 193];

        nation = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public String getIssuer()
    {
        return issuer;
    }

    public String getAddress()
    {
        return address;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public String getOffice()
    {
        return office;
    }

    public String getNation()
    {
        return nation;
    }

    private byte version;
    private long number;
    private String name;
    private String address;
    private String issuer;
    private String nation;
    private String office;
    private long issueDate;
    private String remarks;
    private long checkValue;
    private byte data[];
}
