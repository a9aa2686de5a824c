/*
 * Serializes a report record in two fixed layouts. toBytes builds 760 bytes and toExtendedBytes
 * builds 761; they are identical except that the extended form inserts extraFlag at 728 and moves
 * signature from 728 to 729. The first 405 bytes follow DetailPacket's layout. After them come
 * three flag bytes, code, owner, label, status, extra, a 200-byte body slot, six more flag bytes,
 * total, mode, subMode and signature. Setters can run in any order before either serializer, and
 * the same object can be serialized both ways.
 */
package app.approval.file;

import app.util.TypeUtils;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ReportPacket
{

    public ReportPacket()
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
        owner = new byte[20];
        label = new byte[20];
        status = new byte[32];
        extra = new byte[32];
        body = new byte[200];
        total = new byte[4];
        signature = new byte[32];
    }

    public void setName(String s)
    {
        if(s == null)
            return;
        try
        {
            // Name is GBK-encoded and falls back to the platform default charset on
            // UnsupportedEncodingException. Text setters such as title, remark and owner use that
            // default charset directly.
            name = s.getBytes("GBK");
        }
        catch(UnsupportedEncodingException e)
        {
            name = s.getBytes();
        }
    }

    /**
     * An absolute position() follows each put, so every field starts at its fixed offset whatever
     * the length of the array before it. A shorter array leaves zero bytes from allocate(). A
     * longer one runs into the next slot and is overwritten by that field's put; content and the
     * hint body are cut to their 200-byte slots, so a long text cannot run past the end.
     */
    public byte[] toBytes()
    {
        // Offsets after content: flagA 405, flagB 406, flagC 407, code 408..411, owner 412..431,
        // label 432..451, status 452..483, extra 484..515, body 516..715, flagD..flagI 716..721,
        // total 722..725, mode 726, subMode 727, signature 728..759.
        ByteBuffer bytebuffer = ByteBuffer.allocate(760);
        bytebuffer.put(sessionId);
        ((Buffer) bytebuffer).position(4);
        bytebuffer.put(name);
        ((Buffer) bytebuffer).position(24);
        bytebuffer.put(title);
        ((Buffer) bytebuffer).position(60);
        bytebuffer.put(remark);
        ((Buffer) bytebuffer).position(112);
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
        // The Math.min bound makes content end at 405 or earlier, so even long GBK text cannot
        // reach the flag bytes.
        bytebuffer.put(content, 0, Math.min(content.length, 200));
        ((Buffer) bytebuffer).position(405);
        bytebuffer.put(flagA);
        ((Buffer) bytebuffer).position(406);
        bytebuffer.put(flagB);
        ((Buffer) bytebuffer).position(407);
        bytebuffer.put(flagC);
        ((Buffer) bytebuffer).position(408);
        bytebuffer.put(code);
        ((Buffer) bytebuffer).position(412);
        bytebuffer.put(owner);
        ((Buffer) bytebuffer).position(432);
        bytebuffer.put(label);
        ((Buffer) bytebuffer).position(452);
        bytebuffer.put(status);
        ((Buffer) bytebuffer).position(484);
        bytebuffer.put(extra);
        ((Buffer) bytebuffer).position(516);
        // body is cut at 200 bytes, which can split a multi-byte UTF-8 sequence at the end of the
        // slot.
        bytebuffer.put(body, 0, Math.min(body.length, 200));
        ((Buffer) bytebuffer).position(716);
        bytebuffer.put(flagD);
        ((Buffer) bytebuffer).position(717);
        bytebuffer.put(flagE);
        ((Buffer) bytebuffer).position(718);
        bytebuffer.put(flagF);
        ((Buffer) bytebuffer).position(719);
        bytebuffer.put(flagG);
        ((Buffer) bytebuffer).position(720);
        bytebuffer.put(flagH);
        ((Buffer) bytebuffer).position(721);
        bytebuffer.put(flagI);
        ((Buffer) bytebuffer).position(722);
        bytebuffer.put(total);
        ((Buffer) bytebuffer).position(726);
        bytebuffer.put(mode);
        ((Buffer) bytebuffer).position(727);
        bytebuffer.put(subMode);
        ((Buffer) bytebuffer).position(728);
        // signature fills exactly the last 32 bytes, so a signature that encodes to more than 32
        // bytes throws BufferOverflowException here.
        bytebuffer.put(signature);
        ((Buffer) bytebuffer).flip();
        // flip has no effect on the result, because array() returns the full 760-byte backing
        // array.
        return bytebuffer.array();
    }

    public byte[] toExtendedBytes()
    {
        // One byte longer than toBytes to make room for extraFlag; every field before 728 is
        // written exactly as toBytes writes it.
        ByteBuffer bytebuffer = ByteBuffer.allocate(761);
        bytebuffer.put(sessionId);
        ((Buffer) bytebuffer).position(4);
        bytebuffer.put(name);
        ((Buffer) bytebuffer).position(24);
        bytebuffer.put(title);
        ((Buffer) bytebuffer).position(60);
        bytebuffer.put(remark);
        ((Buffer) bytebuffer).position(112);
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
        bytebuffer.put(flagA);
        ((Buffer) bytebuffer).position(406);
        bytebuffer.put(flagB);
        ((Buffer) bytebuffer).position(407);
        bytebuffer.put(flagC);
        ((Buffer) bytebuffer).position(408);
        bytebuffer.put(code);
        ((Buffer) bytebuffer).position(412);
        bytebuffer.put(owner);
        ((Buffer) bytebuffer).position(432);
        bytebuffer.put(label);
        ((Buffer) bytebuffer).position(452);
        bytebuffer.put(status);
        ((Buffer) bytebuffer).position(484);
        bytebuffer.put(extra);
        ((Buffer) bytebuffer).position(516);
        bytebuffer.put(body, 0, Math.min(body.length, 200));
        ((Buffer) bytebuffer).position(716);
        bytebuffer.put(flagD);
        ((Buffer) bytebuffer).position(717);
        bytebuffer.put(flagE);
        ((Buffer) bytebuffer).position(718);
        bytebuffer.put(flagF);
        ((Buffer) bytebuffer).position(719);
        bytebuffer.put(flagG);
        ((Buffer) bytebuffer).position(720);
        bytebuffer.put(flagH);
        ((Buffer) bytebuffer).position(721);
        bytebuffer.put(flagI);
        ((Buffer) bytebuffer).position(722);
        bytebuffer.put(total);
        ((Buffer) bytebuffer).position(726);
        bytebuffer.put(mode);
        ((Buffer) bytebuffer).position(727);
        bytebuffer.put(subMode);
        ((Buffer) bytebuffer).position(728);
        // extraFlag takes 728, so signature moves to 729..760, and a reader of this form must find
        // it one byte later than in toBytes.
        bytebuffer.put(extraFlag);
        ((Buffer) bytebuffer).position(729);
        bytebuffer.put(signature);
        ((Buffer) bytebuffer).flip();
        return bytebuffer.array();
    }

    public void setDescription(String s)
    {
        if(s == null)
            return;
        else
            description = s.getBytes();
    }

    public void setContent(String s)
    {
        if(s == null)
            return;
        try
        {
            // content is GBK-encoded while body is UTF-8, so the same text gives different byte
            // counts in the two 200-byte slots. For example, a common Chinese character takes two
            // bytes in GBK and three in UTF-8.
            content = s.getBytes("GBK");
        }
        catch(UnsupportedEncodingException e)
        {
            content = s.getBytes();
        }
    }

    public void setRemark(String s)
    {
        // Null or empty input leaves remark unchanged, and title works the same way. The other
        // text setters ignore only null, so an empty string sets an empty array. toBytes then
        // writes nothing into that slot, which keeps the zeros from allocate unless the preceding
        // field spilled into it.
        if(s == null || "".equals(s))
        {
            return;
        } else
        {
            remark = s.getBytes();
            return;
        }
    }

    public void setBody(String s)
    {
        if(s == null)
            return;
        try
        {
            body = s.getBytes("UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            body = s.getBytes();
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

    /**
     * mode and subMode are single bytes at 726 and 727 in both layouts.
     */
    public void setMode(byte mode)
    {
        this.mode = mode;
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

    public void setSubMode(byte subMode)
    {
        this.subMode = subMode;
    }

    public void setOwner(String s)
    {
        if(s == null)
            return;
        else
            owner = s.getBytes();
    }

    public void setCode(long l)
    {
        // code, sessionId, count, serial, timestamp and total take whatever TypeUtils.longToBytes
        // returns into four-byte slots. A longer array spills into the next field; for total, that
        // means into mode, subMode and the start of the signature area.
        code = TypeUtils.longToBytes(l);
    }

    public void setSessionId(long l)
    {
        sessionId = TypeUtils.longToBytes(l);
    }

    public void setFlagD(byte byte0)
    {
        flagD = byte0;
    }

    public void setFlagE(byte byte0)
    {
        flagE = byte0;
    }

    public void setFlagF(byte byte0)
    {
        flagF = byte0;
    }

    public void setOperator(String s)
    {
        if(s == null)
            return;
        else
            operator = s.getBytes();
    }

    public void setTotal(long l)
    {
        total = TypeUtils.longToBytes(l);
    }

    public void setType(byte byte0)
    {
        type = byte0;
    }

    public void setFlagH(byte byte0)
    {
        flagH = byte0;
    }

    public void setFlagI(byte byte0)
    {
        flagI = byte0;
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

    /**
     * extraFlag is written only by toExtendedBytes; toBytes ignores it.
     */
    public void setExtraFlag(byte byte0)
    {
        extraFlag = byte0;
    }

    public void setFlagG(byte byte0)
    {
        flagG = byte0;
    }

    public void setFlagB(byte byte0)
    {
        flagB = byte0;
    }

    public void setFlagA(byte byte0)
    {
        flagA = byte0;
    }

    public void setFlagC(byte byte0)
    {
        flagC = byte0;
    }

    /**
     * status and extra each have 32-byte slots. Overlong text spills into the following slot, and
     * any spill longer than the next field's own bytes stays in the output.
     */
    public void setStatus(String s)
    {
        if(s == null)
        {
            return;
        } else
        {
            status = s.getBytes();
            return;
        }
    }

    public void setSignature(String s)
    {
        if(s == null)
        {
            return;
        } else
        {
            // Encoded with the platform default charset and not truncated, unlike content and
            // body.
            signature = s.getBytes();
            return;
        }
    }

    public void setExtra(String s)
    {
        if(s == null)
        {
            return;
        } else
        {
            extra = s.getBytes();
            return;
        }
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
    private byte owner[];
    private byte label[];
    private byte status[];
    private byte extra[];
    private byte body[];
    private byte total[];
    private byte signature[];
    private byte type;
    private byte mode;
    private byte subMode;
    private byte extraFlag;
    private byte flagA;
    private byte flagB;
    private byte flagC;
    private byte flagD;
    private byte flagE;
    private byte flagF;
    private byte flagG;
    private byte flagH;
    private byte flagI;
}
