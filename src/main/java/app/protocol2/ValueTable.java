/*
 * Reads a 50-byte table header from bytes 6 to 55, then one two-byte value for each entry. The
 * header's count, offset and size step through the data, and only the first two bytes of each
 * entry are read.
 */
package app.protocol2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.util.TypeUtils;

public class ValueTable {
    private byte[] data;
    private TableHeader table;
    private List<Integer> values;

    public ValueTable(byte[] data) {
        super();
        this.data = data;
        this.values = new ArrayList<Integer>();
        this.parseTable();
        this.parseValues();
    }

    private void parseTable() {
        int headerLength = 50;
        byte[] bytes = new byte[headerLength];
        int i;
        for (i = 0; i < headerLength; ++i) {
            bytes[i] = this.data[i + 6];
        }

        this.table = new TableHeader(bytes);
    }

    // Each entry starts with a two-byte value
    private void parseValues() {
        this.values.clear();
        ByteBuffer buffer = ByteBuffer.allocate(2);
        int i;
        for (i = 0; i < this.table.count(); ++i) {
            ((Buffer) buffer).clear();
            // Example: offset 100 and size 8 put entry 2 at 100 + 6 + 16 = 122. With 123 bytes of
            // data, 122 exceeds 121, so the loop stops because only one byte remains.
            long start = (long) this.table.offset() + 6 + (long) this.table.size() * i;
            if (start < 0 || start > this.data.length - 2) {
                break;
            }

            buffer.put(this.data, (int) start, 2);
            this.values.add(TypeUtils.bytesToShort(buffer.array()));
        }
    }

    public TableHeader getTable() {
        return this.table;
    }

    public List<Integer> getValues() {
        return this.values;
    }
}
