/*
 * Serializes a 246-byte record of five fields. The first is a four-byte sessionId from
 * ByteUtils.longToBytesBigEndian. Then come name, content, remark and owner text slots of 50, 64,
 * 64 and 64 bytes, starting at 4, 54, 118 and 182. Unset fields stay zeroed because the
 * constructor sizes each array to its slot.
 */
package app.approval.file;

import app.command.ByteUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ShortPacket
{

    public ShortPacket()
    {
        sessionId = new byte[4];
        name = new byte[50];
        content = new byte[64];
        remark = new byte[64];
        owner = new byte[64];
    }

    public byte[] toBytes()
    {
        ByteBuffer bytebuffer = ByteBuffer.allocate(246);
        bytebuffer.put(sessionId);
        ((Buffer) bytebuffer).position(4);
        bytebuffer.put(name);
        ((Buffer) bytebuffer).position(54);
        // content is not capped, so UTF-8 text over 64 bytes spills into remark's slot, and more
        // than 192 bytes throws BufferOverflowException.
        bytebuffer.put(content);
        ((Buffer) bytebuffer).position(118);
        bytebuffer.put(remark);
        ((Buffer) bytebuffer).position(182);
        // Only owner is capped, since it is the last field and ends exactly at 246.
        bytebuffer.put(owner, 0, Math.min(owner.length, 64));
        ((Buffer) bytebuffer).flip();
        return bytebuffer.array();
    }

    public void setName(String s)
    {
        // Null or empty input keeps the previous bytes; only setContent accepts an empty string.
        if(s == null || "".equals(s))
        {
            return;
        } else
        {
            name = s.getBytes();
            return;
        }
    }

    public void setOwner(String s)
    {
        if(s == null || "".equals(s))
        {
            return;
        } else
        {
            owner = s.getBytes();
            return;
        }
    }

    public void setRemark(String s)
    {
        if(s == null || "".equals(s))
        {
            return;
        } else
        {
            remark = s.getBytes();
            return;
        }
    }

    public void setContent(String s)
    {
        if(s == null)
            return;
        try
        {
            content = s.getBytes("utf-8");
        }
        catch(UnsupportedEncodingException e)
        {
            content = s.getBytes();
        }
    }

    public void setSessionId(long l)
    {
        sessionId = ByteUtils.longToBytesBigEndian(l);
    }

    private byte sessionId[];
    private byte name[];
    private byte content[];
    private byte remark[];
    private byte owner[];
}
