/*
 * Guesses a text encoding from a byte stream. A byte-order mark picks "UTF-16", "Unicode" or
 * UTF-8. Without one, the whole stream is rewound and scanned for valid UTF-8 multi-byte
 * sequences, falling back to GBK. Bytes become bit sets whose index 0 is the most significant bit,
 * so counting leading ones gives the sequence length.
 */
package app.files;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.BitSet;

public class EncodingDetector {

  private static int byteBits = Byte.SIZE;

  public static String UTF8_NAME = "UTF-8";
  public static String UTF8_BOM_NAME = "UTF-8_BOM";
  public static String GBK_NAME = "GBK";

  private static boolean isValidUtf8Sequence(BufferedInputStream inputStream,
                                             BitSet bitSet) throws Exception {

    // A lead byte 0xE2 (11100010) has three leading ones, so two continuation bytes are read and
    // checked.
    int countMatches = countLeadingOnes(bitSet) - 1;
    byte[] bytes = new byte[countMatches];
    inputStream.read(bytes);
    for (int i = 0; i < bytes.length; i++) {
      byte b = bytes[i];
      if (!isUtf8Continuation(b)) {
        return false;
      }
    }

    return true;
  }

  private static boolean isUtf8Continuation(byte b) throws Exception {
    BitSet bitSet = toBitSet(b);
    // Continuation bytes have the form 10xxxxxx, so 0xA9 (10101001) passes; a negative byte still
    // works because only its low eight bits are tested.
    return bitSet.get(0) && !bitSet.get(1);
  }

  private static BitSet toBitSet(int value) {
    BitSet bits = new BitSet(byteBits);
    for (int i = 0; i < byteBits; i++) {
      if ((value >> (byteBits - i - 1) & 0x01) == 1) {
        bits.set(i);
      }
    }
    return bits;
  }

  private static int countLeadingOnes(BitSet bitSet) {
    int s = 0;
    for (int i = 0; i < byteBits; i++) {
      if (bitSet.get(i)) {
        s++;
      } else {
        return s;
      }
    }
    return s;
  }

  public static String detectEncoding(BufferedInputStream inputStream, boolean alwaysReturnUTF8) throws Exception {
    // Marks the start so isUtf8 can reset to byte zero after the three BOM bytes have been
    // consumed.
    inputStream.mark(0);

    byte[] bom = new byte[3];
    inputStream.read(bom);

    if (bom[0] == (byte) 0xFF && bom[1] == (byte) 0xFE) {
      return "UTF-16";
    } else if (bom[0] == (byte) 0xFE && bom[1] == (byte) 0xFF) {
      return "Unicode";
    } else if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF) {
      // With alwaysReturnUTF8 set, callers that pass the result to Charset.forName get a standard
      // charset name instead of UTF-8_BOM.
      return alwaysReturnUTF8 ? UTF8_NAME : UTF8_BOM_NAME;
    } else if (isUtf8(inputStream)) {
      return UTF8_NAME;
    } else {
      return GBK_NAME;
    }

  }

  public static String detectFileEncoding(String filePath, boolean alwaysReturnUTF8) throws Exception {
    try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath))) {
      return detectEncoding(inputStream, alwaysReturnUTF8);
    }
  }

  private static boolean isUtf8(BufferedInputStream inputStream) throws Exception {
    inputStream.reset();
    // the first value is checked even when the stream is already at its end
    int b = inputStream.read();
    do {
      BitSet bitSet = toBitSet(b);
      if (bitSet.get(0)) {
        if (!isValidUtf8Sequence(inputStream, bitSet)) {
          return false;
        }
      }
      b = inputStream.read();
    } while (b != -1);
    return true;
  }
}
