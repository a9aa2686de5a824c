/*
 * Plain holder for a total count and a list of FileEntry; the two are set separately, so total
 * need not equal the list size.
 */
package app.approval.file;

import java.util.List;

public class FileList {
    private long total;
    private List<FileEntry> entries;

    public List<FileEntry> getEntries() {
        return this.entries;
    }

    public long getTotal() {
        return this.total;
    }

    public void setEntries(List<FileEntry> entries) {
        this.entries = entries;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
