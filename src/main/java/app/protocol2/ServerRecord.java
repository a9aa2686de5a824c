/*
 * Decodes one 506-byte record into numbers and strings held at fixed offsets: kind at 0, version
 * at 2, address type at 4, address at 6, label at 12, title at 76, summary at 140, path at 396,
 * port at 402, level at 404 and comment from 406 to 505. The constructor runs the readers in a
 * fixed order. The address type must be read before the address and the path, because both format
 * their six bytes by that type. A shorter array is kept but never parsed, so its strings stay null
 * and its numbers stay 0.
 */
package app.protocol2;

import android.annotation.SuppressLint;

import app.util.TypeUtils;

@SuppressLint(value = {"NewApi"})
public class ServerRecord {
    // Holds the dotted text from bytes 6 to 11. It is empty when the address type is neither 0 nor
    // 1, and null when raw was too short to parse.
    private String address;
    private int addressType;
    private String comment;
    private String label;
    private int level;
    private int kind;
    private String path;
    private int port;
    // Every reader indexes into this array.
    private byte[] raw;
    private String summary;
    private String title;
    private int version;

    // Keeps a reference to raw, not a copy. The 506-byte check covers every fixed-offset read
    // below.
    public ServerRecord(byte[] raw) {
        super();
        this.raw = raw;
        if (raw.length >= 506) {
            this.readKind();
            this.readVersion();
            this.readAddressType();
            this.readAddress();
            this.readLabel();
            this.readTitle();
            this.readSummary();
            this.readPath();
            this.readPort();
            this.readLevel();
            this.readComment();
        }
    }

    private void readTitle() {
        int i;
        byte[] bytes = new byte[64];
        for (i = 0; i < 64; ++i) {
            bytes[i] = this.raw[i + 76];
        }
        this.title = TypeUtils.bytesToString(bytes, "UTF-8");
    }

    // Unlike the title, summary and comment, which go through bytesToString with UTF-8, the
    // label's 64 bytes are decoded by bytesToUtf16.
    private void readLabel() {
        int i;
        byte[] bytes = new byte[64];
        for (i = 0; i < 64; ++i) {
            bytes[i] = this.raw[i + 12];
        }

        this.label = TypeUtils.bytesToUtf16(bytes);
    }

    private void readComment() {
        int i;
        byte[] bytes = new byte[100];
        for (i = 0; i < 100; ++i) {
            bytes[i] = this.raw[i + 406];
        }

        // The comment fills the last 100 bytes, so it ends exactly at the 506-byte length that
        // RecordList copies for each record.
        this.comment = TypeUtils.bytesToString(bytes, "UTF-8");
    }

    private void readVersion() {
        int i;
        byte[] bytes = new byte[2];
        for (i = 0; i < 2; ++i) {
            bytes[i] = this.raw[i + 2];
        }

        this.version = TypeUtils.bytesToShort(bytes);
    }

    // Unsigned bytes joined with dots: four when addressType is 0, six when it is 1
    private void readAddress() {
        int index;
        int i;
        byte[] bytes = new byte[6];
        for (i = 0; i < 6; ++i) {
            bytes[i] = this.raw[i + 6];
        }
        StringBuffer text = new StringBuffer();
        if (this.addressType == 0) {
            index = 0;
            while (index < 4) {
                // The first value is written without a dot, and every later value is preceded by
                // one.
                if (text.length() < 1) {
                    if (bytes[index] < 0) {
                        text.append(bytes[index] + 256);
                        ++index;
                        continue;
                    }

                    text.append(((int) bytes[index]));
                    ++index;
                    continue;
                }

                text.append(".");
                if (bytes[index] < 0) {
                    text.append(bytes[index] + 256);
                    ++index;
                    continue;
                }

                text.append(((int) bytes[index]));
                ++index;
            }
        } else if (this.addressType == 1) {
            index = 0;
            while (index < 6) {
                if (text.length() < 1) {
                    if (bytes[index] < 0) {
                        text.append(bytes[index] + 256);
                        ++index;
                        continue;
                    }

                    text.append(((int) bytes[index]));
                    ++index;
                    continue;
                }

                text.append(".");
                if (bytes[index] < 0) {
                    text.append(bytes[index] + 256);
                    ++index;
                    continue;
                }

                text.append(((int) bytes[index]));
                ++index;
            }
        }

        this.address = text.toString();
    }

    private void readAddressType() {
        int i;
        byte[] bytes = new byte[2];
        for (i = 0; i < 2; ++i) {
            bytes[i] = this.raw[i + 4];
        }

        this.addressType = TypeUtils.bytesToShort(bytes);
    }

    private void readLevel() {
        int i;
        byte[] bytes = new byte[2];
        for (i = 0; i < 2; ++i) {
            bytes[i] = this.raw[i + 404];
        }

        this.level = TypeUtils.bytesToShort(bytes);
    }

    private void readKind() {
        int i;
        byte[] bytes = new byte[2];
        for (i = 0; i < 2; ++i) {
            bytes[i] = this.raw[i];
        }

        this.kind = TypeUtils.bytesToShort(bytes);
    }

    private void readSummary() {
        int i;
        byte[] bytes = new byte[256];
        for (i = 0; i < 256; ++i) {
            bytes[i] = this.raw[i + 140];
        }

        this.summary = TypeUtils.bytesToString(bytes, "UTF-8");
    }

    // Same dotted format as readAddress, read from offset 396
    private void readPath() {
        int index;
        int i;
        byte[] bytes = new byte[6];
        for (i = 0; i < 6; ++i) {
            bytes[i] = this.raw[i + 396];
        }

        StringBuffer text = new StringBuffer();
        // This branches on the type read from bytes 4 and 5, the same one that shaped the address.
        // The path therefore takes the same form: four or six dotted values, or empty.
        if (this.addressType == 0) {
            index = 0;
            while (index < 4) {
                if (text.length() < 1) {
                    if (bytes[index] < 0) {
                        text.append(bytes[index] + 256);
                        ++index;
                        continue;
                    }

                    text.append(((int) bytes[index]));
                    ++index;
                    continue;
                }

                text.append(".");
                if (bytes[index] < 0) {
                    text.append(bytes[index] + 256);
                    ++index;
                    continue;
                }

                text.append(((int) bytes[index]));
                ++index;
            }
        } else if (this.addressType == 1) {
            index = 0;
            while (index < 6) {
                if (text.length() < 1) {
                    if (bytes[index] < 0) {
                        text.append(bytes[index] + 256);
                        ++index;
                        continue;
                    }

                    text.append(((int) bytes[index]));
                    ++index;
                    continue;
                }

                text.append(".");
                if (bytes[index] < 0) {
                    text.append(bytes[index] + 256);
                    ++index;
                    continue;
                }

                text.append(((int) bytes[index]));
                ++index;
            }
        }

        this.path = text.toString();
    }

    // Port and level sit between the path and the comment, at bytes 402 to 403 and 404 to 405.
    // Each is two bytes passed through bytesToShort.
    private void readPort() {
        int i;
        byte[] bytes = new byte[2];
        for (i = 0; i < 2; ++i) {
            bytes[i] = this.raw[i + 402];
        }

        this.port = TypeUtils.bytesToShort(bytes);
    }

    public String getAddress() {
        return this.address;
    }

    public int getKind() {
        return this.kind;
    }

    public String getPath() {
        return this.path;
    }

    public int getPort() {
        return this.port;
    }
}
