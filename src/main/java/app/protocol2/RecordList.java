/*
 * Splits a received byte array into a 16-byte header and a run of 506-byte records, each wrapped
 * in a ServerRecord. The header, read from bytes 6 to 21, supplies the count, offset and size that
 * parseRecords uses to find each record. setData repeats both steps on new bytes and refills the
 * same list.
 */
package app.protocol2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RecordList {
    private byte[] data;
    private RecordHeader header;
    private List<ServerRecord> records;

    public RecordList(byte[] data) {
        super();
        this.data = data;
        this.records = new ArrayList<ServerRecord>();
        this.records.clear();
        this.parseHeader();
        this.parseRecords();
    }

    /**
     * The data must hold at least 22 bytes, or this copy runs past its end.
     */
    private void parseHeader() {
        int i;
        byte[] bytes = new byte[16];
        for (i = 0; i < 16; ++i) {
            bytes[i] = this.data[i + 6];
        }

        this.header = new RecordHeader(bytes);
    }

    // Stops at the first record that would run past the end of the data
    private void parseRecords() {
        int i;
        for (i = 0; i < this.header.count(); ++i) {
            ByteBuffer buffer = ByteBuffer.allocate(506);
            ((Buffer) buffer).clear();
            // The offset counts from byte 6, and the long arithmetic keeps a large offset or size
            // from wrapping. Example: offset 16 and size 506 put record 1 at 16 + 6 + 506 = 528.
            long start = (long) this.header.offset() + 6 + (long) this.header.size() * i;
            if (start < 0 || this.data.length - start < buffer.capacity()) {
                break;
            }

            buffer.put(this.data, (int) start, buffer.capacity());
            this.records.add(new ServerRecord(buffer.array()));
        }
    }

    public void setData(byte[] data) {
        this.data = data;
        // The list is cleared here, so it holds only the records from the new data.
        this.records.clear();
        this.parseHeader();
        this.parseRecords();
    }

    public RecordHeader getHeader() {
        return this.header;
    }

    /**
     * Returns the live list, which setData clears and refills in place.
     */
    public List<ServerRecord> getRecords() {
        return this.records;
    }
}
