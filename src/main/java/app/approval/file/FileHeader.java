/*
 * Decodes the header of a file as two GBK strings, sender from bytes 0..29 and receiver from
 * 30..69, both read once in the constructor.
 */
package app.approval.file;

import app.util.TypeUtils;

public class FileHeader {
    private String sender;
    private String receiver;
    private byte[] raw;

    /**
     * Data under 70 bytes throws ArrayIndexOutOfBoundsException from the copy loops.
     */
    public FileHeader(byte[] data) {
        this.raw = data;
        loadSender();
        loadReceiver();
    }

    public void loadReceiver() {
        byte[] bytes = new byte[40];

        for(int i = 0; i < 40; ++i) {
            bytes[i] = this.raw[30 + i];
        }

        this.receiver = TypeUtils.bytesToString(bytes, "GBK");
    }

    public void loadSender() {
        byte[] bytes = new byte[30];

        for(int i = 0; i < 30; ++i) {
            bytes[i] = this.raw[i];
        }

        this.sender = TypeUtils.bytesToString(bytes, "GBK");
    }

    public String getReceiver() {
        return this.receiver;
    }

    public String getSender() {
        return this.sender;
    }
}
