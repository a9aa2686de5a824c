/*
 * Streams one archive entry: open limits an InflaterStream to the entry's packed byte range, read
 * pulls data from it and follows the entry into later parts through EntryFilter.advance, and write
 * copies output while updating a running checksum. start resets all state for a new output and
 * comes before open; open resets only the read-side counters.
 */
package archive.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import archive.header.ArchiveEntry;
import archive.core.ArchiveReader;
import archive.core.EntryFilter;
import archive.checksum.ChecksumUtil;
import archive.error.ArchiveException;
import archive.io.InflaterStream;

public class EntryStream
{
	private final ArchiveReader owner;
	private ArchiveEntry entry;
	private InputStream input;
	private OutputStream output;
	
	private long remaining;
	private boolean outputClosed;
	private boolean checksumDisabled;
	private char lastByte;
	private boolean pendingFlag, stateFlag, eof;
	private int counter, secondaryCounter, lastIndex;
	private long totalOffset, bytesWritten, bytesRead;
	private long readMark, baseOffset, checksum, crc, crcMark, position, startPosition;
	
	public EntryStream(ArchiveReader owner)
	{
		this.owner = owner;
	}
	
	public long getReadCrc()
	{
		return this.crc;
	}
	
	public ArchiveEntry getEntry()
	{
		return this.entry;
	}
	
	public long getWriteChecksum()
	{
		return this.checksum;
	}
	
	public void start(OutputStream output)
	{
		this.output = output;
		this.remaining = 0;
		this.outputClosed = false;
		this.checksumDisabled = false;
		this.pendingFlag = false;
		this.stateFlag = false;
		this.eof = false;
		this.counter = this.secondaryCounter = 0;
		this.totalOffset = this.bytesWritten = this.bytesRead = 0;
		this.readMark = this.baseOffset = 0;
		// -1 is the starting value for both running checksums.
		this.crc = this.checksum = this.crcMark = -1;
		this.lastIndex = -1;
		this.entry = null;
		this.lastByte = 0;
		this.startPosition = this.position = 0;
	}
	
	public void open(ArchiveEntry entry) throws IOException
	{
		// Packed data begins right after the header, and the stream is bounded to start through
		// start + packed size.
		long start = entry.getPosition() + entry.getHeaderSize();
		this.remaining = entry.getPackedSize();
		this.input = new InflaterStream(this.owner.getDataSource(), start, start + remaining);
		this.entry = entry;
		this.bytesRead = 0;
		this.readMark = 0;
		this.crc = -1;
	}
	
	public int read(byte[] buffer, int offset, int count) throws IOException, ArchiveException
	{
		int n, total = 0, read = 0;
		while (count > 0)
		{
			// Each read is capped at remaining: with count 100 and 40 bytes left, 40 are read.
			n = count > this.remaining ? (int) this.remaining : count;
			read = this.input.read(buffer, offset, n);
			if (read < 0)
				throw new EOFException();
			// The read CRC is kept only for entries that continue into another part.
			if (this.entry.hasContinuation())
				this.crc = ChecksumUtil.updateCrc((int) this.crc, buffer, offset, read);
			this.bytesRead += read;
			total += read;
			offset += read;
			count -= read;
			this.remaining -= read;
			this.owner.onBytesRead(read);
			// the entry continues in the next part, so keep reading from there
			if (this.remaining == 0 && this.entry.hasContinuation())
			{
				// If no next part can be opened, eof is set and -1 is returned, dropping any bytes
				// already counted in total.
				if (!EntryFilter.advance(this.owner, this))
				{
					this.eof = true;
					return -1;
				}
			}
			else
				break;
		}
		
		return read == -1 ? read : total;
	}
	
	public void write(byte[] buffer, int offset, int count) throws IOException
	{
		// After the output is closed, bytes are still counted and checksummed but not written.
		if (!this.outputClosed)
			this.output.write(buffer, offset, count);
		this.bytesWritten += count;
		if (!this.checksumDisabled)
		{
			// The owner decides whether the 16-bit or the full CRC is kept.
			if (this.owner.usesShortChecksum())
				this.checksum = ChecksumUtil.updateShortCrc((short) this.checksum, buffer, count);
			else
				this.checksum = ChecksumUtil.updateCrc((int) this.checksum, buffer, offset, count);
		}
	}
	
	public void setWriteChecksum(long checksum)
	{
		this.checksum = checksum;
	}
}
