/*
 * Adds no fields or methods; every read goes through RecordHeader's accessors on the same byte
 * layout.
 */
package app.protocol2;

/** Header of a table reply: the same count, offset and entry size as a list reply's header, the rest reserved. */
public class TableHeader extends RecordHeader {
    public TableHeader(byte[] data) {
        super(data);
    }
}
