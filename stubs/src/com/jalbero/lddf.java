// Stand-in for the vendor's protected-file library com.jalbero.lddf (desktop DLP file format).
package com.jalbero;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A protected file here is a 16-byte header, "LDDF" then secret level, creator user id and group id
 * (u32 little-endian each), followed by the plain content. Df removes the header in place.
 */
public class lddf {
    static final byte[] MAGIC = "LDDF".getBytes(StandardCharsets.US_ASCII);
    static final int HEADER = 16;

    /** Key list of the company; the stand-in format needs no key, so this only answers 0. */
    public static int InitPwdLstDlp3(int a, int b, int c, String mainKey, String extra, int d, int e, byte[] companyKeys) {
        return 0;
    }

    public static int GetSecretLevel(String path) {
        return field(path, 4);
    }

    public static int GetUserId(String path) {
        return field(path, 8);
    }

    public static int GetGroupId(String path) {
        return field(path, 12);
    }

    /** 0 = decrypted in place, 2 = not a protected file, 3 = unreadable. */
    public static int Df(String path) {
        try {
            File file = new File(path);
            byte[] all = Files.readAllBytes(file.toPath());
            if (all.length < HEADER || !Arrays.equals(Arrays.copyOf(all, 4), MAGIC)) return 2;
            Files.write(file.toPath(), Arrays.copyOfRange(all, HEADER, all.length));
            return 0;
        } catch (Exception e) {
            return 3;
        }
    }

    /** The header int at offset, or -1 when the file is missing or not protected. */
    static int field(String path, int offset) {
        byte[] head = new byte[HEADER];
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            if (f.read(head) < HEADER || !Arrays.equals(Arrays.copyOf(head, 4), MAGIC)) return -1;
        } catch (Exception e) {
            return -1;
        }
        return ByteBuffer.wrap(head, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }
}
