/*
 * Reads BIFF record headers and little-endian values from a stream decrypted by the Decryptor of
 * the given EncryptionInfo, acting as an adapter over POI's ChunkedCipherInputStream. Callers read
 * a record's sid with readRecordSID and then its size with readDataSize; both take their bytes
 * through readPlain, and the size is passed on to the cipher stream. readRecordSID also sets
 * swapped, which steers the body reads that follow. When swapped is set, readByte, readShort,
 * readInt, readLong and readFully fetch raw bytes via readPlain and decode them here; otherwise
 * they use the cipher stream's own decrypting reads.
 */
package binary.io;

import org.apache.poi.hssf.record.BiffHeaderInput;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.crypt.ChunkedCipherInputStream;
import org.apache.poi.poifs.crypt.Decryptor;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.util.IOUtils;
import org.apache.poi.util.LittleEndian;
import org.apache.poi.util.LittleEndianInput;
import org.apache.poi.util.RecordFormatException;

import java.io.InputStream;
import java.io.PushbackInputStream;

public final class EndianInputStream implements BiffHeaderInput, LittleEndianInput {

    private final ChunkedCipherInputStream source;

    private final byte[] buffer = new byte[8];

    // Set by readRecordSID; while set, reads take their bytes through readPlain.
    private boolean swapped;

    /**
     * Any exception inside is rethrown as RecordFormatException, including a length that
     * IOUtils.safelyAllocate rejects against HSSFWorkbook.getMaxRecordLength. For a positive
     * osMagicLength, that many bytes are pushed back ahead of the input and then read out again
     * through the cipher stream with readFully, so the stream has moved past them before the first
     * record header. The chunk size of 1024 is set before getDataStream builds the stream.
     */
    public EndianInputStream(final InputStream inputStream, final int osMagicLength, EncryptionInfo factory_) throws RecordFormatException {

        final long memoryOverheadSize = osMagicLength;
        final EncryptionInfo factory = factory_;

        try {
            final byte[] osMagicNumber = IOUtils.safelyAllocate(memoryOverheadSize, HSSFWorkbook.getMaxRecordLength());
            final InputStream actualInputStream;
            if (osMagicLength != 0) {
                final PushbackInputStream pis = new PushbackInputStream(inputStream, osMagicLength);

                pis.unread(osMagicNumber);

                actualInputStream = pis;
            } else {
                actualInputStream = inputStream;
            }

            final Decryptor bufferedIS = factory.getDecryptor();
            bufferedIS.setChunkSize(1024);

            final ChunkedCipherInputStream chunkedStream = (ChunkedCipherInputStream)bufferedIS.getDataStream(actualInputStream, Integer.MAX_VALUE, 0);
            this.source = chunkedStream;

            if (osMagicLength > 0) {
                chunkedStream.readFully(osMagicNumber);
            }
        } catch (final Exception e) {
            throw new RecordFormatException(e);
        }
    }

    @Override
    public int readDataSize() {

        // The two bytes are read as an unsigned value from 0 to 65535; for example, bytes 0x10
        // 0x00 give 16.
        readPlain(buffer, /* offset */ 0, /* len */ 2);

        final int result = LittleEndian.getUShort(buffer, 0);
        this.source.setNextRecordSize(result);
        return result;
    }

    @Override
    public int readRecordSID() {

        readPlain(buffer, /* offset */ 0, /* len */ 2);

        final int val = LittleEndian.getUShort(buffer, 0);

        // This is recomputed for every sid, so the mode holds only until the next header: sid
        // 0x809 turns it on and a following sid 0x0006 turns it off.
        this.swapped = isEndianMarker(val);
        return val;
    }

    @Override
    public byte readByte() {
        if (swapped) {
            readPlain(buffer, /* offset */ 0, /* len */ 1);

            return buffer[0];
        }

        return source.readByte();
    }

    @Override
    public double readDouble() {
        final long val = this.readLong();

        double dVal = Double.longBitsToDouble(val);
        // Any NaN bit pattern is rejected with a RuntimeException instead of being returned.
        if (Double.isNaN(dVal)) {
            throw new RuntimeException("Did not expect to read NaN");
        }
        return dVal;
    }

    @Override
    public void readFully(byte[] arr) {
        this.readFully(arr, /* offset */ 0, arr.length);
    }

    @Override
    public int readInt() {

        if (swapped) {
            readPlain(buffer, /* offset */ 0, /* len */ 4);

            return LittleEndian.getInt(buffer);
        }

        return source.readInt();
    }

    @Override
    public long readLong() {

        if (swapped) {
            readPlain(buffer, /* offset */ 0, /* len */ 8);

            return LittleEndian.getLong(buffer);
        }

        return source.readLong();
    }


    @Override
    public short readShort() {

        if(swapped) {
            readPlain(buffer, /* offset */ 0, /* len */ 2);
            return LittleEndian.getShort(buffer);
        }

        return source.readShort();
    }

    @Override
    public void readFully(byte[] data_, int offset_, int len_) {
        final byte[] data = data_;
        final int offset = offset_;
        final int len = len_;

        if(swapped) {

            readPlain(data, offset, len);
        } else {
            source.readFully(data, offset, len);
        }
    }

    /**
     * Only these three sid values put the following reads into readPlain mode.
     */
    public static boolean isEndianMarker(final int maybeMarker) {
        return((maybeMarker == 0x2F/* / */) || (maybeMarker == 0xE1/* á */) || (maybeMarker == 0x809));
    }

    @Override
    public int available() {
        return source.available();
    }

    @Override
    public void readPlain(byte[] dst_, int offset_, int len_) {

        final byte[] dst = dst_;
        final int offset = offset_;
        final int len = len_;

        source.readPlain(dst, offset, len);
    }

    @Override
    public int readUShort() {
        // Masking turns a signed short such as -1 into 65535; readUByte does the same for bytes,
        // turning -1 into 255.
        return readShort() & 0xffff;
    }

    @Override
    public int readUByte() {
        return readByte() & 0xff;
    }
}
