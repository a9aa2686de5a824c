/*
 * Decodes a bit matrix into a result. It reads the matrix bytes, runs error correction on a
 * 20-byte header and then on an interleaved body, and builds the result from the corrected data
 * bytes. The low four bits of the first byte choose the body layout. correctInterleaved rewrites
 * data bytes in place, so later steps see the corrected values.
 */
package app.decoder;

import b1.d_2;

import b1.f_2;

import f1.e_2;

import java.util.Map;

public final class CodeDecoder {

    private final h1.c_2 corrector;

    public CodeDecoder() {
        corrector = new h1.c_2(h1.a_2.o);
    }

    private void correctInterleaved(byte[] bytes, int start, int blocks, int ecBytes, int pos)
            throws d_2 {
        int length = blocks + ecBytes;
        // pos 0 corrects every byte. pos 1 takes even offsets and pos 2 takes odd ones, halving
        // the block, so 84 data plus 40 check bytes become 62 codewords with 20 check each.
        int interleave = pos == 0 ? 1 : 2;
        int[] received = new int[length / interleave];
        for (int x = 0; x < length; x++) {
            if (pos == 0 || x % 2 == pos - 1) {
                received[x / interleave] = bytes[x + start] & 0xff;
            }
        }

        try {
            corrector.a(received, ecBytes / interleave);
        } catch (h1.d_2 ignored) {
            throw d_2.a();
        }

        for (int x = 0; x < blocks; x++) {
            if (pos == 0 || x % 2 == pos - 1) {
                bytes[x + start] = (byte) received[x / interleave];
            }
        }
    }

    public e_2 decode(f1.b_2 bits, Map<b1.e_2, ?> hints)
            throws f_2, d_2 {
        byte[] datas = new BitMatrixReader(bits).read();
        correctInterleaved(datas, 0, 10, 10, 0);
        // For example, a first byte of 0x35 gives 5, which selects 68 data bytes; values other
        // than 2 to 5 throw through f_2.a().
        int startIndex = datas[0] & 15;
        byte[] newData;
        switch (startIndex) {
            case 2:
            case 3:
            case 4: {
                correctInterleaved(datas, 20, 84, 40, 1);
                correctInterleaved(datas, 20, 84, 40, 2);
                newData = new byte[94];
            }
            break;
            case 5: {
                correctInterleaved(datas, 20, 68, 56, 1);
                correctInterleaved(datas, 20, 68, 56, 2);
                newData = new byte[78];
            }
            break;
            default:
                throw f_2.a();
        }
        System.arraycopy(datas, 0, newData, 0, 10);
        System.arraycopy(datas, 20, newData, 10, newData.length - 10);
        e_2 decoderResult = ResultBuilder.build(newData, startIndex);
        return decoderResult;
    }
}
