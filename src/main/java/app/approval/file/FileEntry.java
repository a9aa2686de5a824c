/*
 * Plain holder pairing an entry name with a one-byte type; they start as null and zero.
 */
package app.approval.file;

public class FileEntry {
    private String name;
    private byte type;

    public byte getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
