/*
 * Gives each thread its own 64 KiB heap buffer, created on first use and then reused.
 */
package app.util;

import java.nio.ByteBuffer;

/** One reusable byte buffer per thread, handed out cleared. */
public class BufferPool {
    private static final ThreadLocal<ByteBuffer> BUFFERS = new ThreadLocal<ByteBuffer>() {
        @Override
        protected ByteBuffer initialValue() {
            return ByteBuffer.allocate(64 * 1024);
        }
    };

    public static ByteBuffer obtain() {
        ByteBuffer bb = BUFFERS.get();
        // clear() resets position and limit but keeps the old bytes; a second obtain() on the same
        // thread returns the same buffer.
        bb.clear();
        return bb;
    }
}
