/*
 * Holds one applied file's name and its size as text; neither changes after construction.
 */
package approval.ui;

/**
 * One file of the task's applied file list (name and size in bytes, as text).
 */
public class ApplyFileItem {
    private String fileName;
    private String fileSize;

    public ApplyFileItem(String fileName, String fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }
}
