/*
 * Decodes a shorter variant of IdentityRecord's binary record. It shares the leading fields, then
 * replaces the file name, size and level fields with use-period strings and an issue date. Each
 * read method copies a fixed slice of data and decodes it with TypeUtils, so the reads are
 * independent and their order does not change the result. Strings go through bytesToString with
 * GBK, and four-byte values go through bytesToInt into long fields.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.Serializable;

/**
 * The first 193 bytes match IdentityRecord, from approvalType through applyDate. After that come
 * useStartTime 193..212, useEndTime 213..232, issueDate 233..236, approvalFlow 237..300 and
 * checkValue 301..304. data needs at least 305 bytes, or the constructor throws
 * ArrayIndexOutOfBoundsException.
 */
public class IdentityRecordLite
    implements Serializable
{

    public IdentityRecordLite(byte abyte0[])
    {
        // data is stored by reference, so the public read methods can be called again to re-decode
        // after the array changes.
        data = abyte0;
        readApprovalType();
        readNumber();
        readApplyGuid();
        readApplyUserName();
        readApplyDate();
        readUseStartTime();
        readUseEndTime();
        readIssueDate();
        readApprovalFlow();
        readCheckValue();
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

    public void readCheckValue()
    {
        // checkValue is only stored; it has no getter, and nothing here checks it against the
        // other fields.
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

        // issueDate is a four-byte integer rather than a 20-byte string like applyDate and the use
        // times, and it has no getter.
        issueDate = TypeUtils.bytesToInt(abyte0);
    }

    /**
     * 64 bytes starting at 237. IdentityRecord instead reads 255 bytes from 193, because the two
     * layouts differ after applyDate.
     */
    public void readApprovalFlow()
    {
        // IdentityRecord places its approvalFlow at 464, after its file fields, so the same field
        // name maps to different offsets in the two records.
        byte abyte0[] = new byte[64];
        for(int i = 0; i < 64; i++)
            abyte0[i] = data[i + 237];

        approvalFlow = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readUseEndTime()
    {
        byte abyte0[] = new byte[20];
        for(int i = 0; i < 20; i++)
            abyte0[i] = data[i + 213];

        useEndTime = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public void readUseStartTime()
    {
        byte abyte0[] = new byte[20];
        for(int i = 0; i < 20; i++)
            abyte0[i] = data[i + 193];

        useStartTime = TypeUtils.bytesToString(abyte0, "GBK");
    }

    public String getApplyDate()
    {
        return applyDate;
    }

    public String getApplyUserName()
    {
        return applyUserName;
    }

    public String getApprovalFlow()
    {
        return approvalFlow;
    }

    public String getUseEndTime()
    {
        return useEndTime;
    }

    public String getUseStartTime()
    {
        return useStartTime;
    }

    private byte approvalType;
    private long number;
    private String applyGuid;
    private String applyUserName;
    private String applyDate;
    private String useStartTime;
    private String useEndTime;
    private long issueDate;
    private String approvalFlow;
    private long checkValue;
    /**
     * Not transient, so Java serialization writes the raw bytes along with the decoded fields.
     */
    private byte data[];
}
