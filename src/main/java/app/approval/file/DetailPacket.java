/*
 * Serializes a 409-byte record whose first 112 bytes use CompactPacket's offsets for sessionId,
 * name, title and remark. After those come a type byte, timestamp, serial, operator, description,
 * count, a 200-byte content slot and code. Fields start zeroed at their slot widths, and setters
 * overwrite them in any order before toBytes. type is a plain byte field and stays 0 unless set.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DetailPacket
{

    /**
     * Each array matches its slot width, so an untouched field contributes exactly that many zero
     * bytes.
     */
    public DetailPacket()
    {
        sessionId = new byte[4];
        name = new byte[20];
        title = new byte[36];
        remark = new byte[52];
        timestamp = new byte[4];
        serial = new byte[4];
        operator = new byte[20];
        description = new byte[60];
        count = new byte[4];
        content = new byte[200];
        code = new byte[4];
    }

    /**
     * An absolute position() after each put keeps every field at its fixed offset. Shorter arrays
     * leave zero padding, and longer ones are overwritten by the next field; content is cut to its
     * 200-byte slot, so a long reply cannot run past the end. The total is 405 + 4
     * = 409 bytes, and array() returns the whole backing array.
     */
    public byte[] toBytes()
    {
        ByteBuffer bytebuffer = ByteBuffer.allocate(409);
        bytebuffer.put(sessionId);
        ((Buffer) bytebuffer).position(4);
        bytebuffer.put(name);
        ((Buffer) bytebuffer).position(24);
        bytebuffer.put(title);
        ((Buffer) bytebuffer).position(60);
        bytebuffer.put(remark);
        ((Buffer) bytebuffer).position(112);
        // type takes the single byte at 112, so timestamp starts at 113, and timestamp, serial,
        // count and code all sit at odd offsets.
        bytebuffer.put(type);
        ((Buffer) bytebuffer).position(113);
        bytebuffer.put(timestamp);
        ((Buffer) bytebuffer).position(117);
        bytebuffer.put(serial);
        ((Buffer) bytebuffer).position(121);
        bytebuffer.put(operator);
        ((Buffer) bytebuffer).position(141);
        bytebuffer.put(description);
        ((Buffer) bytebuffer).position(201);
        bytebuffer.put(count);
        ((Buffer) bytebuffer).position(205);
        bytebuffer.put(content, 0, Math.min(content.length, 200));
        ((Buffer) bytebuffer).position(405);
        // code is the last field and the buffer ends at 409, so a code array longer than 4 bytes
        // throws BufferOverflowException.
        bytebuffer.put(code);
        ((Buffer) bytebuffer).flip();
        return bytebuffer.array();
    }

    public void setContent(String s)
    {
        if(s == null)
            return;
        try
        {
            // Content is GBK-encoded, and toBytes truncates it at 200 bytes, which can split a
            // two-byte character at the end of the slot.
            content = s.getBytes("GBK");
        }
        catch(UnsupportedEncodingException e)
        {
            content = s.getBytes();
        }
    }

    public void setRemark(String s)
    {
        // Null or empty input keeps the current remark, so this setter cannot clear the field back
        // to zeros.
        if(s == null || "".equals(s))
        {
            return;
        } else
        {
            remark = s.getBytes();
            return;
        }
    }

    public void setTitle(String s)
    {
        if(s == null || "".equals(s))
        {
            return;
        } else
        {
            title = s.getBytes();
            return;
        }
    }

    public void setName(String s)
    {
        if(s == null)
            return;
        try
        {
            name = s.getBytes("GBK");
        }
        catch(UnsupportedEncodingException e)
        {
            name = s.getBytes();
        }
    }

    public void setOperator(String s)
    {
        // operator and description use the platform default charset; text beyond 20 or 60 bytes
        // spills into the following slot when toBytes runs.
        if(s == null)
            return;
        else
            operator = s.getBytes();
    }

    public void setDescription(String s)
    {
        if(s == null)
            return;
        else
            description = s.getBytes();
    }

    public void setCode(long l)
    {
        code = TypeUtils.longToBytes(l);
    }

    public void setType(byte byte0)
    {
        type = byte0;
    }

    public void setCount(long l)
    {
        count = TypeUtils.longToBytes(l);
    }

    public void setSerial(long l)
    {
        serial = TypeUtils.longToBytes(l);
    }

    public void setTimestamp(long l)
    {
        timestamp = TypeUtils.longToBytes(l);
    }

    public void setSessionId(long l)
    {
        sessionId = TypeUtils.longToBytes(l);
    }

    private byte sessionId[];
    private byte name[];
    private byte title[];
    private byte remark[];
    private byte timestamp[];
    private byte serial[];
    private byte operator[];
    private byte description[];
    private byte count[];
    private byte content[];
    private byte code[];
    private byte type;
}
