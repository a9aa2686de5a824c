/*
 * Decodes a fixed-layout approval record like ApprovalDecryptor does, with three more 4-byte
 * fields after the status bytes: timestamp, checksum and signature. The constructor runs every
 * parse method, each copying its bytes into a temporary array and converting them with TypeUtils
 * (GBK text or bytesToInt), and the getters only return the results. No read is guarded, so the
 * array must hold at least 778 bytes; a shorter one makes the constructor throw
 * ArrayIndexOutOfBoundsException, and a null one throws NullPointerException in the first parse.
 */
package app.approval.file;

import app.util.TypeUtils;

/**
 * 将审批包byte数组解析为各字段
 */
public class ApprovalFileDecoder {
    /**
     * 审批包原始byte数组
     */
    private byte[] rawBytes;
    /**
     * 申请时间
     */
    private String applyDate;
    /**
     * 申请人
     */
    private String applyUserName;
    /**
     * 开头4个字节的classId
     */
    private long classId;
    /**
     * 附件名称
     */
    private String fileName;
    /**
     * 申请详情
     */
    private String applyDetail;
    /**
     * 下载进度
     */
    private long downloadProgress;
    /**
     * 下载状态
     */
    private long downloadState;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 文件大小
     */
    private long fileSize;
    /**
     * 附件id
     */
    private long dataServerId;
    /**
     * 审批类型
     */
    private byte approvalType;
    /**
     * 审批状态
     */
    private byte approvalState;
    /**
     * (一个long)
     */
    private long timestamp;
    /**
     * (一个long)
     */
    private long checksum;

    /**
     * (一个long)
     */
    private long signature;

    /**
     * 字节数组赋值，开始解析
     *
     * @param rawBytes byte[]
     */
    public ApprovalFileDecoder(byte[] rawBytes) {
        this.rawBytes = rawBytes;

        // Offsets: classId 0-3, user 4-55, fileName 56-171, date 172-191, detail 192-492, path
        // 493-747, size 748-751, dataServerId 752-755, state 756-759, progress 760-763,
        // approvalState 764, approvalType 765, timestamp 766-769, checksum 770-773, signature
        // 774-777; the parses are independent, so the order only decides which missing offset
        // fails first.
        parseClassId();
        parseApplyUser();
        parseFileName();
        parseApplyDate();
        parseApplyDetail();
        parseFilePath();
        parseFileSize();
        parseDataServerId();
        parseDownloadState();
        parseDownloadProgress();
        parseApprovalState();
        parseApprovalType();
        // These last three calls read the trailing 12 bytes from 766 to 777; the signature ends at
        // 777, which sets the 778-byte minimum.
        parseTimestamp();
        parseChecksum();
        parseSignature();
    }

    public void parseApprovalType() {
        // Byte 765 is taken directly as a signed byte, with no TypeUtils conversion.
        approvalType = rawBytes[765];
    }

    public void parseDataServerId() {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = rawBytes[i + 752];
        }
        dataServerId = TypeUtils.bytesToInt(temp);
    }

    public void parseApprovalState() {
        approvalState = rawBytes[764];
    }

    public void parseTimestamp() {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = rawBytes[i + 766];
        }
        // No range or validity check is made; whatever bytesToInt returns is kept.
        timestamp = TypeUtils.bytesToInt(temp);
    }


    /**
     * 解析申请时间
     */
    public void parseApplyDate() {
        // 当前应该读取的值占的字节数-20
        byte[] temp = new byte[20];

        for (int i = 0; i < 20; i++) {
            temp[i] = rawBytes[i + 172];
        }
        applyDate = TypeUtils.bytesToString(temp, "GBK");

    }

    /**
     * 解析申请人
     */
    public void parseApplyUser() {

        byte[] temp = new byte[52];

        for (int i = 0; i < 52; i++) {
            temp[i] = rawBytes[i + 4];
        }
        applyUserName = TypeUtils.bytesToString(temp, "GBK");
    }

    /**
     * 解析开头4个字节的classId
     */
    public void parseClassId() {
        byte[] temp = new byte[4];

        for (int i = 0; i < 4; i++) {
            temp[i] = rawBytes[i];
        }
        classId = TypeUtils.bytesToInt(temp);
    }

    public void parseApplyDetail() {

        //占的字节数
        byte[] temp = new byte[301];
        for (int i = 0; i < 301; i++) {
            temp[i] = rawBytes[i + 192];
        }
        applyDetail = TypeUtils.bytesToString(temp, "GBK");
    }

    /**
     * 解析附件名称
     */
    public void parseFileName() {
        //占的字节数
        byte[] temp = new byte[116];
        for (int i = 0; i < 116; i++) {
            temp[i] = rawBytes[i + 56];
        }
        fileName = TypeUtils.bytesToString(temp, "GBK");
    }

    public void parseSignature() {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = rawBytes[i + 774];
        }
        // The signature is stored as read; nothing in this class verifies it.
        signature = TypeUtils.bytesToInt(temp);
    }

    /**
     * 解析下载状态
     */
    public void parseDownloadState() {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = rawBytes[i + 756];
        }
        downloadState = TypeUtils.bytesToInt(temp);

    }

    /**
     * 解析下载进度
     */
    public void parseDownloadProgress() {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = rawBytes[i + 760];
        }
        downloadProgress = TypeUtils.bytesToInt(temp);
    }

    public void parseChecksum() {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = rawBytes[i + 770];
        }
        // The checksum is only read and stored; nothing in this class compares it with the other
        // bytes.
        checksum = TypeUtils.bytesToInt(temp);
    }

    /**
     * 解析文件路径
     */
    public void parseFilePath() {
        byte[] temp = new byte[255];
        for (int i = 0; i < 255; i++) {
            // All 255 path bytes are read with no per-byte guard, and trailing zero bytes go to
            // bytesToString as they are.
            temp[i] = rawBytes[i + 493];
        }
        filePath = TypeUtils.bytesToString(temp, "GBK");

    }

    /**
     * 解析文件大小
     */
    public void parseFileSize() {
        byte[] temp = new byte[4];
        for (int i = 0; i < 4; i++) {
            temp[i] = rawBytes[i + 748];
        }
        fileSize = TypeUtils.bytesToInt(temp);
    }


    public String getApplyDate() {
        return applyDate;
    }

    public String getApplyUser() {
        return applyUserName;
    }

    public long getClassId() {
        return classId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getApplyDetail() {
        return applyDetail;
    }

    public long getSignature() {
        return signature;
    }

    public long getDownloadState() {
        return downloadState;
    }

    public long getDownloadProgress() {
        return downloadProgress;
    }

    public long getChecksum() {
        return checksum;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public byte getApprovalType() {
        return approvalType;
    }

    public long getDataServerId() {
        return dataServerId;
    }

    public byte getApprovalState() {
        return approvalState;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
