/*
 * Builds the 117-byte header of an approval record: length 0-3, GBK user name 4-23, guid 24-59,
 * file name 60-111, approval type 112 and download progress 113-116, the same leading layout the
 * record encoders use. Setters store byte arrays in advance, and toBytes copies each one to its
 * fixed offset in a zero-filled buffer.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 审批包头
 */
public class ApprovalHeaderEncoder {
    /**
     * 长度字段
     */
    private byte[] length = new byte[4];
    /**
     * 申请人用户名
     * GBK编码
     */
    private byte[] userName = new byte[20];
    /**
     * guid
     */
    private byte[] guid = new byte[36];
    /**
     * 文件名称
     */
    private byte[] fileName = new byte[52];
    /**
     * 审批类型
     */
    private byte approvalType;

    /**
     * 数据下载进度
     */
    private byte[] downloadProgress = new byte[4];

    /**
     * 填充所有字段
     *
     * @return byte[]
     */
    public byte[] toBytes() {

        // 所有字段的字节数总和,要按整体约定长度补零
        ByteBuffer bt = ByteBuffer.allocate(117);

        // ByteBuffer.allocate zero-fills, so any slot that is not set, or is set with a shorter
        // value, is padded with zeros.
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

        bt.flip();

        // The returned array is the full 117-byte backing array, whatever flip set.
        return bt.array();
    }

    public void setGuid(String guid) {
        if (guid == null || "".equals(guid))
            return;
        this.guid = guid.getBytes();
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


    public void setLength(long length) {
        this.length = TypeUtils.longToBytes(length);
    }


    public void setDownloadProgress(long downloadProgress) {
        this.downloadProgress = TypeUtils.longToBytes(downloadProgress);
    }


    public void setApprovalType(byte approvalType) {
        this.approvalType = approvalType;
    }

}
