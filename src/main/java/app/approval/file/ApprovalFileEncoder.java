/*
 * Packs an approval record into a fixed 413-byte block: a 4-byte length slot, 405 bytes of fields,
 * and a 4-byte flag slot at the end. Setters prepare byte arrays in advance (strings through GBK
 * or the platform charset, numbers through TypeUtils.longToBytes), and toBytes copies each array
 * to its fixed offset, so fields that are never set stay zero.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ApprovalFileEncoder {
    private byte[] length = new byte[4];
    private final int dataLength = 409;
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
    private byte[] flag = new byte[4];


    public byte[] toBytes() {
        // dataLength 409 plus the 4-byte length gives 413 bytes: length 0-3, userName 4-23, guid
        // 24-59, fileName 60-111, approvalType 112, progress 113-116, dataServerId 117-120,
        // localPath 121-140, ftpInfo 141-200, state 201-204, content 205-404, fileSize 405-408,
        // flag 409-412.
        ByteBuffer bt = ByteBuffer.allocate(dataLength + 4);
        bt.put(this.length);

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
        // Content is capped at its 200-byte slot: a 250-byte GBK string keeps only its first 200
        // bytes, while a shorter one leaves zeros up to offset 404.
        bt.put(this.content, 0, Math.min(this.content.length, 200));

        bt.position(405);
        bt.put(this.fileSize);

        bt.position(409);
        bt.put(this.flag);

        bt.flip();
        // array() returns the full backing array, so the result is 413 bytes whatever limit flip
        // sets.
        return bt.array();
    }

    public void setGuid(String guid) {
        if (guid == null || "".equals(guid))
            return;
        this.guid = guid.getBytes();
    }

    public void setContent(String content) {
        if (content == null)
            return;
        try {
            this.content = content.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            this.content = content.getBytes();
        }
    }

    public void setFileName(String fileName) {
        // Null or empty names are ignored, which keeps the prior bytes or the initial zeroed
        // 52-byte array.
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

    public void setFlag(long flag) {
        this.flag = TypeUtils.longToBytes(flag);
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
