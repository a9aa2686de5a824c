/*
 * Decodes an approval record from a byte array into fields at fixed offsets; all parsing happens
 * in the constructor, and the getters only return stored values. Text fields are GBK strings from
 * TypeUtils.bytesToString, numeric fields are 4-byte groups from TypeUtils.bytesToInt, and the two
 * status bytes are read directly. The first five fields are read without guards and need at least
 * 493 bytes; later fields catch read errors, so a shorter array leaves them at 0, or leaves the
 * path partly filled, instead of failing.
 */
package app.approval.file;

import app.util.DebugLog;
import app.util.TypeUtils;

/**
 * 将审批包byte数组解析为各字段
 */
public class ApprovalDecryptor {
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
     * 字节数组赋值，开始解析
     *
     * @param classByteArray byte[]
     */
    public ApprovalDecryptor(byte[] classByteArray) {
        // A null array fails with a NullPointerException at the length log below, before any
        // parsing.
        this.rawBytes = classByteArray;
        DebugLog.logDebugTag("---ApprovalDecryption", "classByteArray.length:" + classByteArray.length);

        // Each parse method reads only its own fixed offsets, so the call order changes no result;
        // layout: classId 0-3, user 4-55, fileName 56-171, date 172-191, detail 192-492, path
        // 493-747, size 748-751, dataServerId 752-755, state 756-759, progress 760-763,
        // approvalState 764, approvalType 765.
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
        // Fills 301 bytes from offset 192 to 492; this is the last unguarded read and sets the
        // 493-byte minimum.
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

    /**
     * 解析下载状态
     */
    public void parseDownloadState() {
        try {
            byte[] temp = new byte[4];
            for (int i = 0; i < 4; i++) {
                temp[i] = rawBytes[i + 756];
            }
            // Any failure, such as an array shorter than 760 bytes, is printed and leaves
            // downloadState at 0.
            downloadState = TypeUtils.bytesToInt(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析下载进度
     */
    public void parseDownloadProgress() {
        try {
            byte[] temp = new byte[4];
            for (int i = 0; i < 4; i++) {
                temp[i] = rawBytes[i + 760];
            }
            downloadProgress = TypeUtils.bytesToInt(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析文件路径，越界时停止读取
     */
    public void parseFilePath() {
        byte[] temp = new byte[255];

        for (int i = 0; i < 255; i++) {
            try {
                // Unlike the other fields, the path is guarded byte by byte: reading stops at the
                // array end and the rest of temp stays zero, so a 600-byte input yields the 107
                // bytes from 493 to 599.
                temp[i] = rawBytes[i + 493];
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        filePath = TypeUtils.bytesToString(temp, "GBK");
    }

    /**
     * 解析文件大小
     */
    public void parseFileSize() {
        try {
            byte[] temp = new byte[4];
            for (int i = 0; i < 4; i++) {
                temp[i] = rawBytes[i + 748];
            }
            // Needs at least 752 bytes; with fewer, the exception is printed and fileSize stays 0.
            fileSize = TypeUtils.bytesToInt(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 审批类型
     */
    public void parseApprovalType() {
        try {
            // Byte 765 comes right after approvalState at 764; an array of 765 bytes or fewer
            // leaves the type at 0.
            approvalType = rawBytes[765];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析附件id
     */
    public void parseDataServerId() {
        try {
            byte[] temp = new byte[4];
            for (int i = 0; i < 4; i++) {
                temp[i] = rawBytes[i + 752];
            }
            dataServerId = TypeUtils.bytesToInt(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 审批状态
     */
    public void parseApprovalState() {
        try {
            approvalState = rawBytes[764];
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    public long getDownloadState() {
        return downloadState;
    }

    public long getDownloadProgress() {
        return downloadProgress;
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
}
