/*
 * Builds a fixed 192-byte record from eight byte-array fields. The constructor sizes each array to
 * its slot, so an unset field serializes as zeros. The String setters replace a field with encoded
 * text, and the long setters replace it with the output of TypeUtils.longToBytes. toBytes places
 * every field at a fixed offset, so the setters may run in any order first.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class CompactPacket
{

    public CompactPacket()
    {
        sessionId = new byte[4];
        name = new byte[20];
        title = new byte[36];
        remark = new byte[52];
        address = new byte[52];
        label = new byte[20];
        count = new byte[4];
        serial = new byte[4];
    }

    public byte[] toBytes()
    {
        // Slots: sessionId 0..3, name 4..23, title 24..59, remark 60..111, address 112..163, label
        // 164..183, count 184..187, serial 188..191.
        ByteBuffer bytebuffer = ByteBuffer.allocate(192);
        bytebuffer.put(sessionId);
        ((Buffer) bytebuffer).position(4);
        bytebuffer.put(name);
        ((Buffer) bytebuffer).position(24);
        bytebuffer.put(title);
        ((Buffer) bytebuffer).position(60);
        bytebuffer.put(remark);
        ((Buffer) bytebuffer).position(112);
        bytebuffer.put(address);
        ((Buffer) bytebuffer).position(164);
        bytebuffer.put(label);
        ((Buffer) bytebuffer).position(184);
        bytebuffer.put(count);
        ((Buffer) bytebuffer).position(188);
        bytebuffer.put(serial);
        ((Buffer) bytebuffer).flip();
        return bytebuffer.array();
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
            // Only name is GBK-encoded; the other text setters use the platform default charset,
            // which the catch falls back to here.
            name = s.getBytes("GBK");
        }
        catch(UnsupportedEncodingException e)
        {
            name = s.getBytes();
        }
    }

    public void setLabel(String s)
    {
        if(s == null)
        {
            return;
        } else
        {
            label = s.getBytes();
            return;
        }
    }

    public void setAddress(String s)
    {
        if(s == null)
            return;
        else
            address = s.getBytes();
    }

    public void setCount(long l)
    {
        count = TypeUtils.longToBytes(l);
    }

    public void setSerial(long l)
    {
        serial = TypeUtils.longToBytes(l);
    }

    public void setSessionId(long l)
    {
        sessionId = TypeUtils.longToBytes(l);
    }

    private byte sessionId[];
    private byte name[];
    private byte title[];
    private byte remark[];
    private byte address[];
    private byte label[];
    private byte count[];
    private byte serial[];
}
