/*
 * Writes typed fields into a Parcel, each prefixed by a header carrying a field id and the
 * payload's byte length. Fixed-size values use a single packed int holding id and length, while
 * variable payloads get a marker int plus a length int that is filled in once the payload has been
 * written. An enclosing object is opened with beginObjectHeader and closed by passing its returned
 * position to endHeader, with the field writes in between. Nullable values are skipped, or written
 * as a zero-length header when writeIfNull is set.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter {

    /**
     * At position 100 this writes the marker at 100 and a zero length at 104, returning 108, where
     * the payload starts.
     */
    private static int writeHeader(Parcel dest, int id) {
        dest.writeInt(0xFFFF0000 | id);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    /**
     * start must come from writeHeader with the payload written since: for start 108 and end 140
     * it writes 32 at 104, then moves back to 140 so later writes append.
     */
    private static void fillHeaderLength(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }

    /**
     * Closes a header opened by beginObjectHeader, recording the size of everything written since.
     */
    public static void endHeader(Parcel dest, int start) {
        fillHeaderLength(dest, start);
    }

    /**
     * Fixed-size fields go through writeSizedHeader with their known byte count, so no backfilling
     * is needed.
     */
    public static void writeFloat(Parcel out, int parcelableId, float value) {
        writeSizedHeader(out, parcelableId, 4);
        out.writeFloat(value);
    }

    public static void writeLong(Parcel out, int parcelableId, long value) {
        writeSizedHeader(out, parcelableId, 8);
        out.writeLong(value);
    }

    public static void writeBundle(Parcel out, int parcelableId, Bundle value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        out.writeBundle(value);
        fillHeaderLength(out, start);
    }

    public static void writeBinder(Parcel out, int parcelableId, IBinder value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        out.writeStrongBinder(value);
        fillHeaderLength(out, start);
    }

    public static void writeParcel(Parcel out, int parcelableId, Parcel value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        // Copies all of value's data from offset 0, independent of value's current position.
        out.appendFrom(value, 0, value.dataSize());
        fillHeaderLength(out, start);
    }

    public static void writeParcelable(Parcel out, int parcelableId, Parcelable value, int flags, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        value.writeToParcel(out, flags);
        fillHeaderLength(out, start);
    }

    /**
     * A non-null Long is written exactly like writeLong.
     */
    public static void writeLongObject(Parcel out, int parcelableId, Long value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        writeSizedHeader(out, parcelableId, 8);
        out.writeLong(value);
    }

    public static void writeString(Parcel out, int parcelableId, String value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        out.writeString(value);
        fillHeaderLength(out, start);
    }

    public static void writeIntegerList(Parcel out, int parcelableId, List<Integer> value, boolean writeIfNull) {

        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        // Layout: element count, then each element as an int; elements must be non-null because
        // each is unboxed.
        int start = writeHeader(out, parcelableId);
        int count = value.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            out.writeInt(value.get(i));
        }
        fillHeaderLength(out, start);
    }

    public static void writeBoolean(Parcel out, int parcelableId, boolean value) {
        writeSizedHeader(out, parcelableId, 4);
        // Stored as a 4-byte int, 1 for true and 0 for false.
        out.writeInt((value) ? 1 : 0);
    }

    public static void writeByteArray(Parcel out, int parcelableId, byte[] value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        out.writeByteArray(value);
        fillHeaderLength(out, start);
    }

    public static void writeIntArray(Parcel out, int parcelableId, int[] value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        out.writeIntArray(value);
        fillHeaderLength(out, start);
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel out, int parcelableId, T[] value, int flags,
                                                                   boolean writeIfNull) {

        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        // Layout: element count, then per element either 0 for null or a length-prefixed nested
        // parcelable written with the given flags.
        int start = writeHeader(out, parcelableId);
        int count = value.length;
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            T elem = value[i];
            if (elem == null) {
                out.writeInt(0);
            } else {
                writeNestedParcelable(out, elem, flags);
            }
        }
        fillHeaderLength(out, start);
    }

    public static void writeStringArray(Parcel out, int parcelableId, String[] value, boolean writeIfNull) {

        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        out.writeStringArray(value);
        fillHeaderLength(out, start);
    }

    private static <T extends Parcelable> void writeNestedParcelable(Parcel p, T parcelable, int flags) {
        // The placeholder at dataSizePos is overwritten with the element's byte size: with the int
        // at 196, data from 200 to 224 records 24 and leaves the position at 224.
        int dataSizePos = p.dataPosition();
        p.writeInt(1);
        int dataStartPos = p.dataPosition();
        parcelable.writeToParcel(p, flags);
        int dataEndPos = p.dataPosition();
        p.setDataPosition(dataSizePos);
        p.writeInt(dataEndPos - dataStartPos);
        p.setDataPosition(dataEndPos);
    }

    public static int beginObjectHeader(Parcel out) {
        // Opens an enclosing object under a fixed id; the returned position must be handed to
        // endHeader after its fields are written.
        return writeHeader(out, 0x4F45);
    }

    private static void writeSizedHeader(Parcel out, int id, int length) {
        // Sizes below 0xffff fit beside the id in one int, so id 7 with length 4 packs as
        // 0x00040007; larger sizes use the marker form with a separate length int. The id must fit
        // in the low 16 bits.
        if (length >= 0xffff) {
            out.writeInt(0xffff0000 | id);
            out.writeInt(length);
        } else {
            out.writeInt(id | (length << 16));
        }
    }

    public static void writeStringList(Parcel out, int parcelableId, List<String> value, boolean writeIfNull) {
        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        int start = writeHeader(out, parcelableId);
        out.writeStringList(value);
        fillHeaderLength(out, start);
    }

    public static void writeInt(Parcel out, int parcelableId, int value) {
        writeSizedHeader(out, parcelableId, 4);
        out.writeInt(value);
    }

    public static <T extends Parcelable> void writeParcelableList(Parcel out, int parcelableId, List<T> value,
                                                                  boolean writeIfNull) {

        if (value == null) {
            if (writeIfNull)
                writeSizedHeader(out, parcelableId, 0);
            return;
        }
        // Same layout as writeParcelableArray, except every element is written with flags 0.
        int start = writeHeader(out, parcelableId);
        int count = value.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            T elem = value.get(i);
            if (elem == null) {
                out.writeInt(0);
            } else {
                writeNestedParcelable(out, elem, 0);
            }
        }
        fillHeaderLength(out, start);
    }
}
