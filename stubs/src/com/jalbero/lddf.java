// Stand-in for the vendor's protected-file library com.jalbero.lddf (desktop DLP file format).
package com.jalbero;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A protected file here is a 20-byte header, "LDDF" then secret level, creator user id, group id and
 * key length (u32 little-endian each), then the key it was made with, followed by the plain content.
 * Df removes the header in place when the key is in the loaded list.
 */
public class lddf {
    static final byte[] MAGIC = "LDDF".getBytes(StandardCharsets.US_ASCII);
    static final int HEADER = 20;
    /** Keys loaded by InitPwdLstDlp3; none until then. */
    static Set<String> keys = new HashSet<>();

    /**
     * Loads the key list: the main key (when not empty) and the company keys, a u16 LE count then
     * per key a u16 id and a 200-byte zero-padded key. 0 = loaded, -1 = a list it can't read (none loaded).
     */
    public static int InitPwdLstDlp3(int a, int b, int c, String mainKey, String extra, int d, int e, byte[] companyKeys) {
        keys = new HashSet<>();
        if (companyKeys == null || companyKeys.length < 2) return -1;
        int count = ByteBuffer.wrap(companyKeys, 0, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
        if (2 + count * 202 > companyKeys.length) return -1;
        Set<String> list = new HashSet<>();
        if (mainKey != null && !mainKey.isEmpty()) list.add(mainKey);
        for (int i = 0; i < count; i++) {
            int at = 2 + i * 202 + 2, end = at;
            while (end < at + 200 && companyKeys[end] != 0) end++;
            list.add(new String(companyKeys, at, end - at, StandardCharsets.UTF_8));
        }
        keys = list;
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

    /** 0 = decrypted in place, 2 = not a protected file, 3 = unreadable, 4 = its key is not loaded. */
    public static int Df(String path) {
        try {
            File file = new File(path);
            byte[] all = Files.readAllBytes(file.toPath());
            if (all.length < HEADER || !Arrays.equals(Arrays.copyOf(all, 4), MAGIC)) return 2;
            int keyLength = ByteBuffer.wrap(all, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (keyLength < 0 || HEADER + keyLength > all.length) return 3;
            if (!keys.contains(new String(all, HEADER, keyLength, StandardCharsets.UTF_8))) return 4;
            Files.write(file.toPath(), Arrays.copyOfRange(all, HEADER + keyLength, all.length));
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
