/*
 * Serializable value holder for one applied-for file: who applied and when, its GUID, name, size
 * and data server id, FTP location, local path, and download state and progress. Accessors read
 * and write single fields, and toString prints all fifteen fields in declaration order.
 */
package app.approval.file;

import java.io.Serializable;

public class ApplyFileDetail implements Serializable {
    private byte approvalType;
    private String applyGuid;
    private int downloadState;
    private String applyUserName;
    private String applyDate;
    private String fileName;
    private long fileSize;
    /**
     * Exposed as getDataServerId and setDataServerId, in spite of the capitalised field name.
     */
    private long dataServerID;
    /**
     * The five ftp fields have no accessors in this class, so outside deserialization they keep
     * their defaults (null or 0) and appear only in toString.
     */
    private String ftpServerAddr;
    private int ftpServerPort;
    private String ftpUserName;
    private String ftpPassword;
    private String ftpFilePath;
    private String localFilePath;
    /**
     * Has a getter but no setter, so it stays 0 unless deserialization restores a value.
     */
    private int downloadProgress;

    public long getDataServerId() {
        return dataServerID;
    }

    public void setDataServerId(long dataServerID) {
        this.dataServerID = dataServerID;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getApplyGuid() {
        return applyGuid;
    }

    public void setApplyGuid(String applyGuid) {
        this.applyGuid = applyGuid;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    public byte getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(byte approvalType) {
        this.approvalType = approvalType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public String toString() {
        return "ApplyFileDetail{" +
                "approvalType=" + approvalType +
                ", applyGuid='" + applyGuid + '\'' +
                ", downloadState=" + downloadState +
                ", applyUserName='" + applyUserName + '\'' +
                ", applyDate='" + applyDate + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", dataServerID=" + dataServerID +
                ", ftpServerAddr='" + ftpServerAddr + '\'' +
                ", ftpServerPort=" + ftpServerPort +
                ", ftpUserName='" + ftpUserName + '\'' +
                ", ftpPassword='" + ftpPassword + '\'' +
                ", ftpFilePath='" + ftpFilePath + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                ", downloadProgress=" + downloadProgress +
                '}';
    }
}
