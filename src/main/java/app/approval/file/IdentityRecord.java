/*
 * Parses a fixed binary record at construction into a type byte, GBK strings and four-byte
 * integers. Each read method copies its slice of data and decodes it through TypeUtils. The reads
 * use fixed offsets and do not depend on one another, so their order in the constructor only
 * decides which one throws first on short input. number, applyGuid, issueCount, checksum and
 * approvalType are stored but have no getters.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

public class IdentityRecord
    implements Serializable
{

    public IdentityRecord(byte abyte0[])
    {
        data = abyte0;
        readApprovalType();
        readNumber();
        readApplyGuid();
        readApplyUserName();
        readApplyDate();
        readFileName();
        readFileSize();
        readMaxSrcLevel();
        readDestLevel();
        readIssueCount();
        readApprovalFlow();
        // The checksum is only read and stored; nothing in this class compares it with the other
        // fields.
        readChecksum();
    }

    public void readApplyDate()
    {
        byte abyte0[] = new byte[20];
        for(int i = 0; i < 20; i++)
            abyte0[i] = data[i + 173];

        applyDate = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readApplyGuid()
    {
        byte abyte0[] = new byte[52];
        for(int i = 0; i < 52; i++)
            abyte0[i] = data[i + 5];

        applyGuid = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readNumber()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 1];

        // The integer results are widened into long fields; TypeUtils.bytesToInt decides the byte
        // order and the sign.
        number = TypeUtils.bytesToInt(abyte0);
    }

    public void readApplyUserName()
    {
        byte abyte0[] = new byte[116];
        for(int i = 0; i < 116; i++)
            abyte0[i] = data[i + 57];

        applyUserName = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readApprovalType()
    {
        approvalType = data[0];
    }

    public void readChecksum()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 528];

        checksum = TypeUtils.bytesToInt(abyte0);
    }

    public void readDestLevel()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 456];

        destLevel = TypeUtils.bytesToInt(abyte0);
    }

    public void readFileName()
    {
        byte abyte0[] = new byte[255];
        for(int i = 0; i < 255; i++)
            abyte0[i] = data[i + 193];

        fileName = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readFileSize()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 448];

        fileSize = TypeUtils.bytesToInt(abyte0);
    }

    public void readIssueCount()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 460];

        issueCount = TypeUtils.bytesToInt(abyte0);
    }

    public void readApprovalFlow()
    {
        byte abyte0[] = new byte[64];
        for(int i = 0; i < 64; i++)
            abyte0[i] = data[i + 464];

        approvalFlow = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readMaxSrcLevel()
    {
        byte abyte0[] = new byte[4];
        for(int i = 0; i < 4; i++)
            abyte0[i] = data[i + 452];

        maxSrcLevel = TypeUtils.bytesToInt(abyte0);
    }

    public String getApplyDate()
    {
        return applyDate;
    }

    public String getApplyUserName()
    {
        return applyUserName;
    }

    public long getDestLevel()
    {
        return destLevel;
    }

    public String getFileName()
    {
        return fileName;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public String getApprovalFlow()
    {
        return approvalFlow;
    }

    public long getMaxSrcLevel()
    {
        return maxSrcLevel;
    }

    private byte approvalType;
    private long number;
    private String applyGuid;
    private String applyUserName;
    private String applyDate;
    private String fileName;
    private long fileSize;
    private long maxSrcLevel;
    private long destLevel;
    private long issueCount;
    private String approvalFlow;
    private long checksum;
    /**
     * Not transient, so serializing the record also writes the raw byte array alongside the parsed
     * fields.
     */
    private byte data[];
}
