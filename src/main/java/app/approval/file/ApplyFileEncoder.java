/*
 * Packs one apply-file record into a fixed 409-byte block: a 4-byte length slot followed by 405
 * bytes of fields at fixed offsets. Setters convert values to bytes in advance (strings through
 * GBK or the platform charset, numbers through TypeUtils.longToBytes), and toBytes copies each
 * array into its slot. A field that is never set stays zero, because it starts as a zeroed array
 * and the buffer is zero-filled.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ApplyFileEncoder {
    private byte[] length = new byte[4];
    private final int dataLength = 405;
    private byte[] userName = new byte[20];
    private byte[] guid = new byte[36];
    private byte[] fileName = new byte[52];
    private byte approvalType;
    private byte[] downloadProgress = new byte[4];
    private byte[] dataServerId = new byte[4];
    private byte[] localPath = new byte[20];
    private byte[] ftpInfo = new byte[60];
    private byte[] downloadState = new byte[4];
    private byte[] content = new byte[200];
    private byte[] fileSize = new byte[4];

    public byte[] toBytes() {
        // Layout: length 0-3, userName 4-23, guid 24-59, fileName 60-111, approvalType 112,
        // downloadProgress 113-116, dataServerId 117-120, localPath 121-140, ftpInfo 141-200,
        // downloadState 201-204, content 205-404, fileSize 405-408.
        ByteBuffer bt = ByteBuffer.allocate(dataLength + 4);
        bt.put(this.length);

        // Every put is preceded by an explicit position, so a value shorter than its slot leaves
        // zero padding and the next field still starts at its fixed offset.
        bt.position(4);
        bt.put(this.userName);

        bt.position(24);
        bt.put(this.guid);

        bt.position(60);
        bt.put(this.fileName);

        bt.position(112);
        bt.put(this.approvalType);

        bt.position(113);
        bt.put(this.downloadProgress);

        bt.position(117);
        bt.put(this.dataServerId);

        bt.position(121);
        bt.put(this.localPath);

        bt.position(141);
        bt.put(this.ftpInfo);

        bt.position(201);
        bt.put(this.downloadState);

        bt.position(205);
        // content is cut to its 200-byte slot so a long text cannot run past the buffer end.
        bt.put(this.content, 0, Math.min(this.content.length, 200));

        bt.position(405);
        bt.put(this.fileSize);

        bt.flip();
        // array() returns the whole backing array regardless of flip, so the result is always 409
        // bytes.
        return bt.array();
    }

    public void setGuid(String guid) {
        // Null or empty input is ignored, which keeps the previous GUID bytes or the initial 36
        // zero bytes.
        if (guid == null || "".equals(guid))
            return;
        this.guid = guid.getBytes();
    }

    public void setContent(String content) {
        if (content == null)
            return;
        try {
            // An empty string yields a zero-length array, so toBytes writes nothing and the
            // content slot stays zero.
            this.content = content.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            this.content = content.getBytes();
        }
    }

    public void setFileName(String fileName) {
        if (fileName == null || "".equals(fileName))
            return;
        this.fileName = fileName.getBytes();
    }

    public void setUserName(String userName) {
        if (userName == null)
            return;
        try {
            this.userName = userName.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            this.userName = userName.getBytes();
        }
    }

    public void setFileSize(long fileSize) {
        this.fileSize = TypeUtils.longToBytes(fileSize);
    }

    public void setLength(long length) {
        this.length = TypeUtils.longToBytes(length);
    }

    public void setLocalPath(String localPath) {
        if (localPath == null)
            return;
        this.localPath = localPath.getBytes();
    }

    public void setDataServerId(long dataServerId) {
        this.dataServerId = TypeUtils.longToBytes(dataServerId);
    }

    public void setDownloadProgress(long downloadProgress) {
        this.downloadProgress = TypeUtils.longToBytes(downloadProgress);
    }

    public void setDownloadState(long downloadState) {
        this.downloadState = TypeUtils.longToBytes(downloadState);
    }

    public void setApprovalType(byte approvalType) {
        this.approvalType = approvalType;
    }

    public void setFtpInfo(String ftpInfo) {
        if (ftpInfo == null)
            return;
        this.ftpInfo = ftpInfo.getBytes();
    }
}
